package dtt.doulaLaborCoach.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class TypeFaceUtil {

    /**
     * Replaces one of the system's default typefaces, for example "SERIF", with a font from the
     * assets, so that every view using that family shows the asset font.
     */
    public static void overrideFont(Context context, String systemFontName, String assetPath) {
        // Reading the asset happens first, so a missing asset fails before either typeface is
        // touched.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), assetPath);
        // Newer systems look families up by name ("serif") in a map; older ones read the field.
        try {
            // A private field reached by reflection. The map's key is the lowercased name, for
            // example "SERIF" becomes "serif".
            Field fontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            fontMap.setAccessible(true);
            ((Map<String, Typeface>) fontMap.get(null)).put(systemFontName.toLowerCase(), customFont);
        } catch (Exception e) {
            Log.e("TypeFaceUtil", "No font map for " + systemFontName, e);
        }
        // Both ways are tried, and either may fail alone with only a log entry. Here the field
        // name must match systemFontName exactly as given.
        try {
            Field field = Typeface.class.getDeclaredField(systemFontName);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            Log.e("TypeFaceUtil", "Can not set " + assetPath + " instead of " + systemFontName, e);
        }
    }
}
