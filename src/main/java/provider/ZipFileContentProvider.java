/*
 * Serves read-only entry contents of the main expansion file through openFile, while the other
 * provider operations do nothing. The zip is located through APKExpansionSupport on the first
 * request and kept in a field for later ones. Each entry is copied to a temporary cache file, and
 * a read-only descriptor of that copy goes back to the caller.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import download.zipfile.APKExpansionSupport;
import download.zipfile.ZipResourceFile;
import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import dtt.doulaLaborCoach.Fragments.SettingsFragment;

/**
 * Serves the entries of the app's expansion file, read-only, as
 * content://&lt;authority&gt;/&lt;entry name&gt;.
 */
public class ZipFileContentProvider extends ContentProvider {
    /**
     * Stays null until a main expansion file is found, so while none exists every request searches
     * again.
     */
    private ZipResourceFile mExpansionFile;

    /**
     * The authority part of the URIs this provider serves.
     */
    public String getAuthority() {
        return "dtt.doulaLaborCoach.provider.ZipFileContentProvider";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode but "r", such as "w", is refused with FileNotFoundException.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Read-only: " + uri);
        }
        try {
            // Opened once, on the first request.
            if (mExpansionFile == null) {
                // Patch version 0 makes only the main file count, and null comes back when it is
                // not there.
                mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(getContext(),
                        DownloaderActivity.initialAPKVersionCode, 0);
            }
            InputStream entry = mExpansionFile == null ? null : mExpansionFile.getInputStream(uri.getPath().substring(1));
            if (entry == null) {
                throw new FileNotFoundException("No entry: " + uri);
            }
            // The entry is handed over as a file of its own in the cache, which goes once it is open.
            File copy = File.createTempFile("entry", null, getContext().getCacheDir());
            SettingsFragment.copy(entry, copy);
            entry.close();
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
            copy.delete();
            return descriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
