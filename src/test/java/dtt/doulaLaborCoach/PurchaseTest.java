/*
 * Checks the in-app purchase flow on MainActivity. It covers how the Biller saves owned statuses
 * and prices in SharedPreferences, the offer dialogs and their buttons, the offline check, and the
 * free-puff paths through a store review, feedback mail or a Facebook share. It also covers the
 * rate prompt cycle and the five Facebook invites that unlock the sounds. openMain builds the main
 * screen, then obtains the biller and drains the looper. purchaseResult builds the purchase data
 * the store returns, and TestDevice.deliverResult hands that result back to the activity.
 * FacebookApp plays the Facebook app for the share and invite tests.
 */
package dtt.doulaLaborCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Components.CustomDialog;
import dtt.doulaLaborCoach.Utils.Biller;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private SharedPreferences mPrefs;
    private List<String> mAsked;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The returned preferences are the ones the app writes its statuses, prices and counters
        // to.
        mPrefs = TestDevice.setUpOpenedBefore();
        mAsked = TestDevice.recordBuyRequests();
    }

    /**
     * mMain is replaced on each call, so after a second call the test works with the newest
     * activity.
     */
    private void openMain() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Biller.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    static Intent purchaseResult(String productId) {
        // For example, purchaseResult("puff") yields the extra {"productId":"puff"}; the id is
        // placed into the JSON as given.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
    }

    @Test
    public void connectedBillerSavesOwnedStatusesAndKeepsDefaultPrices() {
        TestDevice.billing.addOwnedItem("complete");
        openMain();
        assertTrue(mPrefs.getBoolean("STATUS_COMPLETE", false));
        // The default passed is true, so a false result proves the biller wrote false for items
        // not owned.
        assertFalse(mPrefs.getBoolean("STATUS_PUFF", true));
        assertFalse(mPrefs.getBoolean("STATUS_GRAPH", true));
        assertEquals(mMain.getString(R.string.app_price_puff_fake_price), mPrefs.getString("PRICE_PUFF", ""));
        // The total is returned already wrapped in parentheses, as the overview screen shows it.
        assertEquals("(" + mMain.getString(R.string.app_price_complete_fake_price) + ")",
                Biller.getInstance().getCompleteSkuPrice());
    }

    @Test
    public void unpaidStoreGivesNoBuyIntentSoNothingIsBought() {
        openMain();
        Biller.getInstance().purchase(mMain, "puff");
        // The request is still recorded, but with no buy intent from the store nothing is started
        // for a result and the puff stays locked.
        assertEquals(List.of("puff"), mAsked);
        assertNull(shadowOf(mMain).getNextStartedActivityForResult());
        assertFalse(Biller.getInstance().getPuffSkuStatus());
    }

    @Test
    public void confirmedPurchaseResultSetsStatusAndClosesTheOffer() throws Exception {
        openMain();
        mMain.showPuffDialog(true);
        Dialog offer = ShadowDialog.getLatestDialog();

        // A result the store does not confirm changes nothing.
        TestDevice.deliverResult(mMain, 1001, Activity.RESULT_OK, purchaseResult("puff"));
        // The store does not list "puff" as owned yet, so the same result data is ignored.
        assertFalse(mPrefs.getBoolean("STATUS_PUFF", false));
        assertTrue(offer.isShowing());

        TestDevice.billing.addOwnedItem("puff");
        // Once the store lists the item, the same result is accepted, the status is saved and the
        // open offer is dismissed.
        TestDevice.deliverResult(mMain, 1001, Activity.RESULT_OK, purchaseResult("puff"));
        assertTrue(mPrefs.getBoolean("STATUS_PUFF", false));
        assertFalse(offer.isShowing());
    }

    @Test
    public void offersCarryTheirPriceAndBuyTheirItem() {
        openMain();
        // The top button reads as the buy word, one space and the price, for example "<buy>
        // <price>".
        String buy = mMain.getString(R.string.warning_in_app_purchase) + " ";
        String price = mMain.getString(R.string.app_price_puff_fake_price);
        Runnable[] offers = {
                () -> mMain.showPuffDialog(true), () -> mMain.showBGMuzicDialog(true),
                () -> mMain.showOwnAudioDialog(true), () -> mMain.shownThetaAudioDialog(true)};
        // Each offer's top button is clicked in turn, so the expected request order below follows
        // the order of this array.
        for (Runnable offer : offers) {
            offer.run();
            Button top = button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button);
            assertEquals(buy + price, top.getText().toString());
            top.performClick();
        }
        assertEquals(List.of("puff", "bgsound", "customaudio", "thetaaudio"), mAsked);

        // Arabic chosen: the splash sets its locale, then the main screen opens.
        mMain.setLocale("ar");
        openMain();
        mMain.showPuffDialog(true);
        // The Arabic text puts the price after its own phrase and ends with a trailing space,
        // unlike the other languages.
        assertEquals(mMain.getString(R.string.warning_in_app_purchase_ar_2) + " " + price + " ",
                button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).getText().toString());
    }

    @Test
    public void puffAndSoundsOffersCheckTheConnectionFirst() {
        openMain();
        AboutTest.goOffline();
        mMain.showPuffDialog(true);
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).performClick();
        assertEquals(mMain.getString(R.string.dialog_no_internet_title), AboutTest.dialogTitle());
        mMain.showBGMuzicDialog(true);
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).performClick();
        assertEquals(mMain.getString(R.string.dialog_no_internet_title), AboutTest.dialogTitle());
        // Both offers check the connection before any buy request, so the list stays empty.
        assertTrue(mAsked.isEmpty());
    }

    @Test
    public void offerInCloseModeLeadsToTheOverview() {
        openMain();
        mMain.showPuffDialog(true);
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button).performClick();
        // With true, the offer's bottom button opens the COMPLEET overview.
        assertEquals(BaseActivity.FRAGMENT.COMPLEET,
                shadowOf(mMain).getNextStartedActivity().getSerializableExtra("KEY_SUBACTIVITY"));

        mMain.showPuffDialog(false);
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button).performClick();
        // With false, the same button only closes the dialog and starts nothing.
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void freePuffByReviewingInTheStore() {
        openMain();
        mMain.showPuffDialog(true);
        // The second bottom button leads to the feedback dialog, the way to a free puff.
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button_2).performClick();
        assertEquals(mMain.getString(R.string.feedback_header_text), AboutTest.dialogTitle());
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.feedback_review_now),
                button(review, R.id.dialog_custom_top_option_button).getText().toString());
        // Choosing to review now saves RATE_STATUS and opens the app's store page.
        button(review, R.id.dialog_custom_top_option_button).performClick();

        assertTrue(mPrefs.getBoolean("RATE_STATUS", false));
        assertEquals("market://details?id=dtt.doulaLaborCoach",
                shadowOf(mMain).getNextStartedActivity().getDataString());
    }

    @Test
    public void freePuffByMailingFeedback() {
        openMain();
        mMain.showPuffDialog(true);
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button_2).performClick();
        // The bottom button of the feedback dialog takes the mail path instead of the review.
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button).performClick();
        assertEquals(mMain.getString(R.string.feedback_email_your_feedback),
                button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).getText().toString());
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).performClick();

        assertTrue(mPrefs.getBoolean("RATE_STATUS", false));
        // The mail intent is wrapped inside the started intent under EXTRA_INTENT, so the test
        // unwraps it before checking the address.
        Intent mail = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@support.example", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries the device maker and Android release, so the feedback names the
        // device it came from.
        assertTrue(text, text.contains("Device: " + android.os.Build.MANUFACTURER)
                && text.contains("Android version: " + android.os.Build.VERSION.RELEASE));
    }

    @Test
    public void ratePromptRemindsLaterOnEvenOpensUntilAnswered() {
        // Starting from a stored count of 2, this open is even and shows the rate prompt.
        mPrefs.edit().putInt("AMOUNT_OPENED_APP_SPLASH", 2).commit();
        openMain();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.warning_rate_title), AboutTest.dialogTitle());
        // The bottom button means "remind me later" and sets REMIND_ME.
        button(rate, R.id.dialog_custom_bottom_option_button).performClick();
        assertTrue(mPrefs.getBoolean("REMIND_ME", false));

        // The third open is odd: no prompt; the fourth shows it again.
        ShadowDialog.reset();
        openMain();
        assertNull(ShadowDialog.getLatestDialog());
        openMain();
        // On the fourth open the prompt returns; its second bottom button answers "no" and clears
        // REMIND_ME.
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button_2).performClick();
        assertFalse(mPrefs.getBoolean("REMIND_ME", true));

        // Answered "no": no prompt on later even opens.
        ShadowDialog.reset();
        openMain();
        // After a "no", neither the odd nor the even open that follows shows the prompt.
        openMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptYesOpensTheStore() {
        mPrefs.edit().putInt("AMOUNT_OPENED_APP_SPLASH", 2).commit();
        openMain();
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_top_option_button).performClick();
        assertEquals("market://details?id=dtt.doulaLaborCoach",
                shadowOf(mMain).getNextStartedActivity().getDataString());
        // The default passed is true, so false means the "yes" path wrote FACEBOOK_SHARED as
        // false.
        assertFalse(mPrefs.getBoolean("FACEBOOK_SHARED", true));
    }

    @Test
    public void successfulFacebookShareUnlocksPuff() throws Exception {
        // The Facebook app must be installed before the share is set up, so the SDK can find it
        // and target it.
        FacebookApp.install();
        openMain();
        mMain.setupFacebookShareIntent();
        ShadowActivity.IntentForResult share = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", share.intent.getPackage());
        TestDevice.deliverResult(mMain, share.requestCode, Activity.RESULT_OK, FacebookApp.finished(share.intent, "cancel"));
        // A finished dialog whose completion gesture is "cancel" does not unlock the puff.
        assertFalse(mPrefs.getBoolean("RATE_STATUS", false));

        mMain.setupFacebookShareIntent();
        share = shadowOf(mMain).getNextStartedActivityForResult();
        TestDevice.deliverResult(mMain, share.requestCode, Activity.RESULT_OK, FacebookApp.finished(share.intent, "post"));
        // Only the "post" gesture sets RATE_STATUS.
        assertTrue(mPrefs.getBoolean("RATE_STATUS", false));
    }

    @Test
    public void fiveFacebookInvitesUnlockTheSounds() throws Exception {
        FacebookApp.install();
        openMain();
        mMain.showBGMuzicDialog(true);
        // In the background-sound offer the second bottom button opens the Facebook invite dialog.
        button(ShadowDialog.getLatestDialog(), R.id.dialog_custom_bottom_option_button_2).performClick();
        CustomDialog share = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.facebook_dialog_title),
                ((TextView) share.findViewById(R.id.whatsAppTitle)).getText().toString());

        // An invite the user cancels in the Facebook app counts nothing.
        button(share, R.id.whatsApp0).performClick();
        ShadowActivity.IntentForResult invite = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", invite.intent.getPackage());
        // The request names the SDK's app-invites action, which shows the intent comes from the
        // invite path and not from a share.
        assertEquals("com.facebook.platform.action.request.APPINVITES_DIALOG",
                invite.intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        TestDevice.deliverResult(mMain, invite.requestCode, Activity.RESULT_OK, FacebookApp.finished(invite.intent, "cancel"));
        assertEquals(0, mPrefs.getInt("FACEBOOK_COUNTER", 0));

        for (int i = 0; i < 5; i++) {
            // The buttons whatsApp0 to whatsApp4 are looked up by name, one for each invite.
            button(share, mMain.getResources().getIdentifier("whatsApp" + i, "id", mMain.getPackageName())).performClick();
            invite = shadowOf(mMain).getNextStartedActivityForResult();
            TestDevice.deliverResult(mMain, invite.requestCode, Activity.RESULT_OK, FacebookApp.finished(invite.intent, "post"));
            // Each posted invite adds one to FACEBOOK_COUNTER and shows the image with the same
            // index.
            assertEquals(i + 1, mPrefs.getInt("FACEBOOK_COUNTER", 0));
            assertEquals(View.VISIBLE, share.findViewById(mMain.getResources()
                    .getIdentifier("image" + i, "id", mMain.getPackageName())).getVisibility());
            // The sounds unlock only on the fifth invite, at i == 4.
            assertEquals(i == 4, mPrefs.getBoolean("FACEBOOK_STATUS", false));
        }
        // After the fifth invite the dialog is closed.
        assertFalse(share.isShowing());
    }
}
