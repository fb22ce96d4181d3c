/*
 * Checks the COMPLEET purchase overview in SubActivity: the prices it shows, which rows count as
 * locked or owned, and what the support button does online and offline. Ownership comes from the
 * items in TestDevice.billing and from the RATE_STATUS preference. openOverview adds the owned
 * items, obtains the Biller singleton and drains the main looper before building the screen, so
 * the screen reads what the biller has loaded. Buy requests are gathered in the list from
 * TestDevice.recordBuyRequests, and dialog titles are read with AboutTest.dialogTitle.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Components.GraphDialog;
import dtt.doulaLaborCoach.Utils.Biller;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    private SharedPreferences mPrefs;
    private List<String> mAsked;

    @Before
    public void setUp() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; tests seed and read preferences through this handle.
        mPrefs = TestDevice.setUp().getSharedPreferences("PREFERENCE_FILE", 0);
        TestDevice.installPackage("en");
        // Collects the SKU of every buy request, so a test can tell which items were asked for and
        // in what order.
        mAsked = TestDevice.recordBuyRequests();
    }

    private SubActivity openOverview(String... owned) {
        for (String sku : owned) {
            TestDevice.billing.addOwnedItem(sku);
        }
        // Items are added first, then the biller is obtained and the looper idled, so any work it
        // posted finishes before the screen is built.
        Biller.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(SubActivity.class,
                new Intent().putExtra("KEY_SUBACTIVITY", BaseActivity.FRAGMENT.COMPLEET)).setup().get();
    }

    private static int image(SubActivity sub, int id) {
        // Compares the resource id the drawable was created from, not its pixels, so a test names
        // the exact image it expects.
        return shadowOf(((ImageButton) sub.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsThePricesAndLockedRowsOpenTheirOffers() {
        SubActivity sub = openOverview();
        // The total price is shown wrapped in parentheses; the single-item rows show theirs bare.
        assertEquals("(" + sub.getString(R.string.app_price_complete_fake_price) + ")",
                ((TextView) sub.findViewById(R.id.doula_complete_fragment_textview_total_price)).getText().toString());
        assertEquals(sub.getString(R.string.app_price_graph_fake_price),
                ((TextView) sub.findViewById(R.id.doula_complete_fragment_textview_stats_price)).getText().toString());
        // Nothing is owned, so the four locked rows all show the same default puff price string.
        for (int price : new int[]{R.id.doula_complete_fragment_textview_puff_price, R.id.doula_complete_fragment_textview_bg_price,
                R.id.doula_complete_fragment_textview_custom_audio_price, R.id.doula_complete_fragment_textview_theta_price}) {
            assertEquals(sub.getString(R.string.app_price_puff_fake_price), ((TextView) sub.findViewById(price)).getText().toString());
        }

        // Pairs each row with the title of the offer dialog its click opens; for example, the puff
        // row opens the dialog titled warning_puff_title.
        int[][] rows = {
                {R.id.doula_complete_fragment_row_puff, R.string.warning_puff_title},
                {R.id.doula_complete_fragment_row_bg, R.string.warning_bgmusic_title},
                {R.id.doula_complete_fragment_row_custom_audio, R.string.custom_audio_bk_header},
                {R.id.doula_complete_fragment_row_theta, R.string.warning_in_app_title}};
        for (int[] row : rows) {
            sub.findViewById(row[0]).performClick();
            assertEquals(sub.getString(row[1]), AboutTest.dialogTitle());
        }
        sub.findViewById(R.id.doula_complete_fragment_row_stats).performClick();
        // The statistics row opens the GraphDialog instead of a titled offer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GraphDialog);
    }

    @Test
    public void ownedOrUnlockedRowsShowTheirImageAndDoNothing() {
        // RATE_STATUS alone unlocks the puff row, without a puff purchase.
        mPrefs.edit().putBoolean("RATE_STATUS", true).commit();
        SubActivity sub = openOverview("thetaaudio");
        assertEquals(R.drawable.voice_puff_btn, image(sub, R.id.complete_puff));
        assertEquals(R.drawable.theta_blue, image(sub, R.id.complete_theta));
        // Owning "thetaaudio" and having rated leave statistics locked.
        assertEquals(R.drawable.locked, image(sub, R.id.complete_stats));
        assertTrue(!sub.findViewById(R.id.doula_complete_fragment_row_puff).hasOnClickListeners());
        assertTrue(!sub.findViewById(R.id.doula_complete_fragment_row_theta).hasOnClickListeners());
        // Unlocked rows lose their click listener; the still-locked statistics row keeps one.
        assertTrue(sub.findViewById(R.id.doula_complete_fragment_row_stats).hasOnClickListeners());
    }

    @Test
    public void completePurchaseOwnsEveryRowAndHidesSupport() {
        // Owning only "complete" is enough for every row, including the wave row, to show its own
        // image.
        SubActivity sub = openOverview("complete");
        assertEquals(R.drawable.voice_puff_btn, image(sub, R.id.complete_puff));
        assertEquals(R.drawable.graph_btn, image(sub, R.id.complete_stats));
        assertEquals(R.drawable.bird_btn, image(sub, R.id.complete_wave));
        assertEquals(R.drawable.custom_audio_btn, image(sub, R.id.complete_custom_audio));
        assertEquals(R.drawable.theta_blue, image(sub, R.id.complete_theta));
        assertEquals(View.GONE, sub.findViewById(R.id.layout_support_us).getVisibility());
    }

    @Test
    public void supportButtonBuysTheCompletePackageWhenOnline() {
        SubActivity sub = openOverview();
        sub.findViewById(R.id.doula_complete_fragment_button_support).performClick();
        // Online, one click asks the store for exactly the "complete" SKU.
        assertEquals(List.of("complete"), mAsked);

        AboutTest.goOffline();
        sub.findViewById(R.id.doula_complete_fragment_button_support).performClick();
        // Offline, the click adds no request and shows the no-internet dialog; no activity is
        // started.
        assertEquals(List.of("complete"), mAsked);
        assertEquals(sub.getString(R.string.dialog_no_internet_title), AboutTest.dialogTitle());
        assertNull(shadowOf(sub).getNextStartedActivity());
    }
}
