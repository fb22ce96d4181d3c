/*
 * Walks through the app's screens one by one. Each pass records the current activity, lets three
 * seconds of main-thread time pass, waits until another activity has been started, and moves on to
 * it. show numbers each screen with mScreen, prints its fragments and visible texts, and saves a
 * PNG of its window, and does the same for a dialog that is still showing. The walk stops when
 * TestDevice.next gives no further activity.
 */
package dtt.doulaLaborCoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app from its launcher on the Robolectric device, as a user starts it on a
 * fresh install, and follows each screen it opens. For each screen it prints the activity, its
 * fragments and the visible texts, and writes a screenshot to target/screens/.
 * Run with: mvn -q test -Dtest=AppStart [-Dlanguage=nl]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int mScreen;

    @Test
    public void start() throws Exception {
        String language = System.getProperty("language", "en");
        // Adds the language as a resource qualifier, for example +nl, before the device is set up
        // and the app launched.
        RuntimeEnvironment.setQualifiers("+" + language);
        TestDevice.setUp();

        Activity activity = TestDevice.launch().get();
        while (activity != null) {
            show(activity);
            // The splash waits three seconds; a download runs on Volley's threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            final Activity current = activity;
            // peek leaves the started intent queued rather than taking it.
            TestDevice.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            activity = TestDevice.next(current);
        }
    }

    private void show(Activity activity) throws Exception {
        // Runs pending main-thread work so the screen is laid out before it is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen " + (++mScreen) + ": " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("   fragment: " + fragment.getClass().getSimpleName());
            }
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "   ");
        screenshot(decor, mScreen + "-" + activity.getClass().getSimpleName());
        // The latest dialog may belong to an earlier screen, and the isShowing check skips one
        // that has been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + dialog.getClass().getSimpleName());
            printTexts(dialog.getWindow().getDecorView(), "     ");
            screenshot(dialog.getWindow().getDecorView(), mScreen + "-dialog");
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the texts of a screen print as one flat list.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View view, String name) throws Exception {
        // A view that was never laid out has no size, and a bitmap cannot be made 0 pixels wide.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, for example
        // target/screens/1-<activity>.png for the first screen.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
