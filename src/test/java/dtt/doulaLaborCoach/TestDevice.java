package dtt.doulaLaborCoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;
import com.facebook.FacebookSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dtt.doulaLaborCoach.Activities.DownloaderActivity;
import hosts.DownloadHostsStandIn;

/**
 * The host's part of Robolectric as this app's device, shared by the tests and the start: what a
 * phone gives the app that Robolectric does not give by itself.
 */
public final class TestDevice {
    /**
     * The service bindBilling last bound, kept so a test can reach it, for example to call
     * addOwnedItem.
     */
    public static InAppBillingStandIn billing;

    private TestDevice() {
    }

    /**
     * A fresh install on a phone with the Play store, a network and the download hosts.
     */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startNewProcess();

        // Permissions from the manifest are granted at install.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        // The phone has no Google advertising ID service, so the Facebook SDK does not wait for it.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        // The Play store's billing service answers Biller's bind.
        bindBilling(new InAppBillingStandIn());

        // Every audio file plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // External storage holds the app's files under Android/data/<package>/files, as on a phone.
        File storage = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        File appDir = new File(storage, "Android/data/" + app.getPackageName());
        appDir.mkdirs();
        // The link makes a path built from the storage root, as packageAudio builds it, reach the
        // directory getExternalFilesDir gives. The directory is new, so the link never exists yet.
        Files.createSymbolicLink(new File(appDir, "files").toPath(), app.getExternalFilesDir(null).toPath());

        // The relative path resolves against the working directory. Requests for /files/en.zip are
        // served from stubs/files/en.zip.
        DownloadHostsStandIn.install(new File("stubs"));
        return app;
    }

    /**
     * The billing service that Biller's bind reaches from now on.
     */
    public static void bindBilling(InAppBillingStandIn service) {
        billing = service;
        // Only a bind whose intent matches this action and package reaches the service.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    /**
     * Binds a billing service that notes each item a buy button asks for; the list it gives fills
     * as they are asked.
     */
    public static List<String> recordBuyRequests() {
        final List<String> asked = new ArrayList<>();
        bindBilling(new InAppBillingStandIn() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                asked.add(sku);
                return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
        });
        // The list is live: it grows as buttons are pressed after this returns.
        return asked;
    }

    /**
     * The app as a user has it after its first day: the English package downloaded and the app
     * opened once, so the next start shows the main screen. Gives the app's preferences.
     */
    public static SharedPreferences setUpOpenedBefore() throws Exception {
        // setUp comes first because installPackage unzips into the fresh external files directory
        // it prepares.
        SharedPreferences prefs = setUp().getSharedPreferences("PREFERENCE_FILE", 0);
        prefs.edit().putInt("AMOUNT_OPENED", 1).commit();
        installPackage("en");
        return prefs;
    }

    /**
     * Each test starts the app as a new process would: without the singletons of an earlier run.
     */
    private static void startNewProcess() throws Exception {
        // Each pair is a class and a static reference field that is set to null. If a class or
        // field is renamed, setUp fails with an exception instead of silently keeping old state.
        String[][] statics = {
                {"dtt.doulaLaborCoach.Utils.Biller", "sBiller"},
                {"dtt.doulaLaborCoach.Managers.SoundManager", "mInstance"},
                {"dtt.doulaLaborCoach.Utils.Storage", "sStorage"},
                {"dtt.doulaLaborCoach.Activities.BaseActivity", "mFragmentNavigation"},
                {"dtt.doulaLaborCoach.Fragments.MainFragment", "mSelectedState"},
        };
        for (String[] field : statics) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The Facebook SDK starts again with this process's application.
        Field facebookStarted = FacebookSdk.class.getDeclaredField("sdkInitialized");
        facebookStarted.setAccessible(true);
        facebookStarted.set(null, false);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The language package as a download leaves it in the app's files.
     */
    public static void installPackage(String language) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // For example, "en" unzips stubs/files/en.zip.
        DownloaderActivity.unzip(new File("stubs/files/" + language + ".zip"), app.getExternalFilesDir(null));
        app.getSharedPreferences("PREFERENCE_FILE", 0).edit().putString("CURRENT_LANGUAGE", language).commit();
    }

    /**
     * The data source of a file of the language packages, as the app plays it.
     */
    public static DataSource packageAudio(String path) {
        // The package name is fixed here. It must match the application's package, or the path
        // misses the link made in setUp.
        return DataSource.toDataSource(Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/dtt.doulaLaborCoach/files/" + path);
    }

    /**
     * The value of a static field the tests cannot reach otherwise, such as a shared player.
     */
    public static Object staticField(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Starts the activity as the launcher does.
     */
    public static ActivityController<Activity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the next line then
        // throws NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(launcher, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity that the given one started, created and resumed as the system would; null when
     * it started none.
     */
    public static Activity next(Activity current) throws ClassNotFoundException {
        // Each call takes the next queued intent, so a second call gives the activity started
        // after that one.
        Intent intent = shadowOf(current).getNextStartedActivity();
        // Intents without a component, such as implicit ones, also give null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<Activity> started = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /**
     * Hands the activity the result of an activity it started, as the system does when that one
     * finishes (the Play store's purchase screen, a Facebook dialog).
     */
    public static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        // Called by reflection because onActivityResult is protected.
        Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, requestCode, resultCode, data);
    }

    /**
     * Lets time pass on the screen as a phone draws its frames, so that animations such as the
     * drawer's sliding run.
     */
    public static void frames(Activity activity, int millis) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Time advances in frames of 16 ms, so it is rounded up to whole frames. For example,
        // millis 100 gives 7 frames, 112 ms. Zero or less draws none.
        for (int i = 0; i < millis; i += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        // Runs what is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background threads (Volley) work.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This tries at most 200 rounds of 25 ms of real time, about 5 s. It returns without
        // failing if the condition never holds, so the caller must assert it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Runs callbacks posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
