/*
 * Checks how the app moves between screens under Robolectric: the drawer, the main-screen buttons,
 * the back and skip buttons, and a screen requested through the static
 * BaseActivity.mFragmentNavigation while an activity is paused. pick drives the drawer the way a
 * user does. startedScreen reads which screen the next SubActivity intent carries. sub builds a
 * SubActivity already showing one screen. Started activities are taken from the activity's shadow
 * queue, so each check consumes the intent it reads, and a later null means nothing more was
 * started.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Components.GraphDialog;
import dtt.doulaLaborCoach.Fragments.DisclaimerFragment;
import dtt.doulaLaborCoach.Fragments.GraphFragment;
import dtt.doulaLaborCoach.Fragments.InfoFragment;
import dtt.doulaLaborCoach.Fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the device state TestDevice.setUpOpenedBefore prepares.
        TestDevice.setUpOpenedBefore();
    }

    /**
     * Opens the drawer with the menu button, then picks the item, as a user does.
     */
    static void pick(Activity activity, int itemId) {
        activity.findViewById(R.id.menu_button).performClick();
        // Frames are advanced so the drawer can finish opening before it is checked.
        TestDevice.frames(activity, 1000);
        // Failing here points at the menu button, rather than at a later item pick that silently
        // does nothing on a closed drawer.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Removes the next started activity from the shadow queue and requires it to target
     * SubActivity. Returns the screen stored under "KEY_SUBACTIVITY", which is the same extra sub
     * writes.
     */
    private static Object startedScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getSerializableExtra("KEY_SUBACTIVITY");
    }

    /**
     * setup() runs the activity through create, start and resume, so the screen named in the
     * intent is already in its container when this returns.
     */
    private static SubActivity sub(BaseActivity.FRAGMENT screen) {
        Intent intent = new Intent().putExtra("KEY_SUBACTIVITY", screen);
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    @Test
    public void drawerItemOpensItsScreenOnceTheDrawerHasClosed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, R.id.settings_menu_id);
        // Uses peek, not get, so the queue is left as it is; nothing may be started while the
        // drawer is still closing.
        assertNull(shadowOf(main).peekNextStartedActivity());
        TestDevice.frames(main, 1000);
        // The settings screen is started only after the frames have let the drawer close.
        assertEquals(BaseActivity.FRAGMENT.SETTINGS, startedScreen(main));

        // Opening and closing the drawer by hand later starts nothing.
        main.findViewById(R.id.menu_button).performClick();
        TestDevice.frames(main, 1000);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
        TestDevice.frames(main, 1000);
        // The SETTINGS intent was already consumed above, so null here means the manual open and
        // close started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void screenAskedForWhileAwayOpensOnReturn() {
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class,
                new Intent().putExtra("KEY_SUBACTIVITY", BaseActivity.FRAGMENT.SETTINGS)).setup();
        // With "graph" owned, the graph screen can open instead of the locked statistics dialog.
        TestDevice.billing.addOwnedItem("graph");
        controller.pause();
        // As the invite dialogs ask after the fifth invite.
        BaseActivity.mFragmentNavigation = BaseActivity.FRAGMENT.GRAPH;
        controller.resume();
        // Idling the main looper runs the fragment work posted during resume before the container
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.sub_activity_container) instanceof GraphFragment);
    }

    @Test
    public void lockedStatisticsShowTheStatsDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, R.id.stats_menu_id);
        TestDevice.frames(main, 1000);
        // Nothing is owned here, so picking statistics shows the GraphDialog rather than starting
        // a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GraphDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mainScreenButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fragment_info_imagebutton).performClick();
        assertEquals(BaseActivity.FRAGMENT.INFO, startedScreen(main));
        main.findViewById(R.id.main_fragment_setting_imagebutton).performClick();
        assertEquals(BaseActivity.FRAGMENT.SETTINGS, startedScreen(main));
        main.findViewById(R.id.main_fragment_graph_imagebutton).performClick();
        // Without the "graph" item the graph button shows the locked dialog, as the drawer does.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GraphDialog);

        TestDevice.billing.addOwnedItem("graph");
        // A fresh MainActivity is built after the item is added, so its graph button reflects the
        // new ownership.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fragment_graph_imagebutton).performClick();
        assertEquals(BaseActivity.FRAGMENT.GRAPH, startedScreen(main));
    }

    @Test
    public void subActivityDrawerReplacesTheScreenAndMainReturns() {
        SubActivity sub = sub(BaseActivity.FRAGMENT.SETTINGS);
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.sub_activity_container) instanceof SettingsFragment);

        // Inside SubActivity a drawer pick swaps the fragment in place instead of starting another
        // activity.
        pick(sub, R.id.about_menu_id);
        TestDevice.frames(sub, 1000);
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.sub_activity_container) instanceof InfoFragment);
        assertFalse(sub.isFinishing());

        pick(sub, R.id.main_menu_id);
        TestDevice.frames(sub, 1000);
        // Picking the main screen finishes the SubActivity, which returns the user to
        // MainActivity.
        assertTrue(sub.isFinishing());
    }

    @Test
    public void backPopsTheBackStackThenFinishesAndSkipFinishes() {
        SubActivity sub = sub(BaseActivity.FRAGMENT.INFO);
        // The disclaimer is reached from the info screen, so it sits on the back stack above
        // InfoFragment.
        sub.findViewById(R.id.doula_medical_disclaimer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.sub_activity_container) instanceof DisclaimerFragment);

        sub.back(sub.getSubBackButton());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.sub_activity_container) instanceof InfoFragment);
        assertFalse(sub.isFinishing());
        // The first back press only popped the disclaimer; this second press, with an empty back
        // stack, finishes the activity.
        sub.back(sub.getSubBackButton());
        assertTrue(sub.isFinishing());

        SubActivity other = sub(BaseActivity.FRAGMENT.COMPLEET);
        // On the COMPLEET screen the skip button finishes the activity.
        other.skip(other.getSubSkipButton());
        assertTrue(other.isFinishing());
    }
}
