package download.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Finds the app's expansion files where a device keeps them:
 * &lt;external storage&gt;/Android/obb/&lt;package&gt;/main.&lt;version&gt;.&lt;package&gt;.obb, and the
 * patch file of the same form.
 */
public class APKExpansionSupport {

    /**
     * The main file and, when patchVersion is above 0, the patch file, read as one; null when
     * neither is there.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zipResourceFile = null;
        int[] versions = {mainVersion, patchVersion};
        String[] kinds = {"main", "patch"};
        // Main comes before patch. If both exist, the main file is the base and the patch file's
        // entries replace the main file's entries of the same name.
        for (int i = 0; i < versions.length; i++) {
            File file = new File(obbDir, kinds[i] + "." + versions[i] + "." + packageName + ".obb");
            // A version of 0 or below means that file is not looked for. If the main file is
            // missing but a patch file exists, the patch file becomes the base on its own.
            if (versions[i] > 0 && file.isFile()) {
                if (zipResourceFile == null) {
                    zipResourceFile = new ZipResourceFile(file.getPath());
                } else {
                    zipResourceFile.addPatchFile(file.getPath());
                }
            }
        }
        return zipResourceFile;
    }
}
