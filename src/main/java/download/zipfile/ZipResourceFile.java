package download.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The entries of one or more zip files read as one: an entry of a file added later (a patch file)
 * stands in for the entry of the same name in an earlier one.
 */
public class ZipResourceFile {

    /**
     * One readable entry: its name and the open zip file it is read from.
     */
    public static final class ZipEntryRO {
        public final String mFileName;
        final ZipFile mZipFile;

        ZipEntryRO(ZipFile zipFile, String fileName) {
            mZipFile = zipFile;
            mFileName = fileName;
        }
    }

    /**
     * Keyed by entry name. Putting an existing key replaces the entry but keeps its place, so the
     * order is that of the first file that brought each name.
     */
    private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        // The ZipFile stays open after this method, because entries are read from it later.
        ZipFile zipFile = new ZipFile(zipFileName);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Only files are kept; directory entries have nothing to read.
            if (!entry.isDirectory()) {
                mEntries.put(entry.getName(), new ZipEntryRO(zipFile, entry.getName()));
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries.values().toArray(new ZipEntryRO[0]);
    }

    /**
     * The content of an entry, or null when there is no entry of that name.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = mEntries.get(assetPath);
        // The name is looked up again in whichever file last supplied it, so a patch entry wins.
        return entry == null ? null : entry.mZipFile.getInputStream(entry.mZipFile.getEntry(assetPath));
    }
}
