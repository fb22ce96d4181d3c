package dtt.doulaLaborCoach.Utils;

import android.os.Build;

public class DeviceUtil {

    /**
     * The maker and model, for example "Google Pixel 7"; the model alone when it already starts
     * with the maker's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case is ignored: maker "abc" with model "ABC 1" gives just "ABC 1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
