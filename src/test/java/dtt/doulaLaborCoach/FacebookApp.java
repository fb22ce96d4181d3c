package dtt.doulaLaborCoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.internal.NativeProtocol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The Facebook app on the test device, as far as the Facebook SDK talks to it: it tells the SDK
 * which protocol versions it speaks and takes the SDK's dialogs. The device is a debuggable
 * emulator build, on which the SDK accepts a Facebook app that is not signed by Facebook.
 */
public class FacebookApp extends ContentProvider {
    private static final String PACKAGE = "com.facebook.katana";
    private static final String AUTHORITY = PACKAGE + ".provider.PlatformProvider";
    /**
     * Every query answers with these rows, oldest first; install() polls the SDK with the first
     * one.
     */
    private static final int[] VERSIONS = {20121101, 20130502, 20130618, 20131107, 20140204, 20140324, 20140701,
            20141001, 20141028, 20141107, 20141218, 20160327, 20170417};

    public static void install() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = PACKAGE;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = PACKAGE;
        // Registers the package so that the SDK's package lookups find a Facebook app on the
        // device.
        shadowOf(app.getPackageManager()).installPackage(facebook);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FacebookApp.class.getName();
        // Maps AUTHORITY to this class in the package manager; setupContentProvider then creates
        // the instance that answers the SDK's version query.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        Robolectric.setupContentProvider(FacebookApp.class, AUTHORITY);

        // Gives the package an activity for the platform action, so the SDK's dialog intents
        // resolve to the Facebook package.
        ComponentName platform = new ComponentName(PACKAGE, "com.facebook.katana.ProxyAuth");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(platform);
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(platform, filter);

        // The SDK learns the versions when it starts; the app was installed before that.
        NativeProtocol.updateAllAvailableProtocolVersionsAsync();
        // Polls up to 200 times 10 ms, about two seconds, until the async refresh has read the
        // versions. If it never does, this returns without failing and the later assertions fail
        // instead.
        for (int i = 0; i < 200 && NativeProtocol.getLatestAvailableProtocolVersionForService(VERSIONS[0]) <= 0; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * What the Facebook app hands back when the user has finished the dialog the SDK opened.
     */
    public static Intent finished(Intent dialog, String completionGesture) {
        Bundle results = new Bundle();
        results.putBoolean("didComplete", true);
        results.putString("completionGesture", completionGesture);
        Intent result = new Intent();
        // Echoes the dialog's extras back, so the result carries whatever the SDK put in to match
        // it to its call.
        result.putExtras(dialog.getExtras());
        result.putExtra("com.facebook.platform.protocol.RESULT_ARGS", results);
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the uri, projection, selection and sort order, and always returns every version
        // in one "version" column.
        MatrixCursor versions = new MatrixCursor(new String[]{"version"});
        for (int version : VERSIONS) {
            versions.addRow(new Object[]{version});
        }
        return versions;
    }

    /**
     * Read-only provider: inserts, deletes and updates change nothing.
     */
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
