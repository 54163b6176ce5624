/*
 * Drives MainActivity under Robolectric against the local StubServer to check how prime posts are
 * gated when reached by tapping a post, by following a link, or after signing in from the drawer.
 * Helpers start the activity, find shown dialogs by a view id they contain, and complete the
 * sign-in activity the app starts for result by building it from that intent and returning its
 * result. Billing pays only when a test calls paidBilling before start(), which registers
 * PaidBilling for Robolectric's bindService. recordReceipts likewise replaces the application's
 * AuthManager before start() so every receipt passed to createExternalUser is recorded. Tests also
 * set tokens through AuthManager's static accessors and cut the network through the
 * ConnectivityManager shadow.
 */
package com.calsato;

import static com.calsato.Screens.cell;
import static com.calsato.Screens.list;
import static com.calsato.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.calsato.components.middlewear.Callback;
import com.calsato.landingpage.LandingPagePager;
import com.calsato.main.MainActivityBaseView;
import com.calsato.paywall.AuthManager;

import io.piano.android.api.SignInActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StubServer;

/**
 * Prime posts, the paywall, subscriptions and sign-in, with the billing and sign-in stand-ins
 * unpaid; only the tests below that hand in PaidBilling pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalsatoApplication.class)
public class CalsatoPaywallTest {
    /**
     * PRIME is the slug the link test appends to the site URL, and PRIME_TITLE is the headline
     * that both the paywall and the opened post show for it.
     */
    private static final String PRIME = "chipmaker-unveils-cooler-server-chip-2026-11";
    private static final String PRIME_TITLE = "Chipmaker Unveils a Server Chip That Runs Cooler";
    /**
     * Product ids that own() writes into purchase data; the receipt tests check that the recorded
     * receipt contains the matching one.
     */
    private static final String MONTHLY = "production_monthly_prime_subscription";
    private static final String YEARLY = "production_yearly_prime_subscription_2";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Filled by the override in recordReceipts with one "termId receipt" string per
     * createExternalUser call; tests wait for its size to reach 1 rather than reading it at once.
     */
    private final List<String> receipts = new ArrayList<>();

    @Before
    public void server() {
        // Runs before every test, because start() and the post dialogs wait for data this server
        // answers.
        StubServer.start();
    }

    private void start() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the link test can deliver a new intent later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tests tap posts and drawer rows right after start(), so this waits until the prime tag
        // set is non-empty and the drawer list has an adapter.
        StubServer.await("the prime tags", () -> !MainActivityBaseView.primeTags.isEmpty()
                && ((ListView) activity.findViewById(R.id.drawer_vertical_list)).getAdapter() != null);
    }

    /** A Play billing service that takes payment, handed in through Robolectric's bindService. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Purchase JSON strings in the order own() added them; getPurchases reports a copy of this
         * list.
         */
        final ArrayList<String> owned = new ArrayList<>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing OK response, so the app treats billing as supported.
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            ArrayList<String> signatures = new ArrayList<>();
            // Adds one placeholder signature per purchase so both lists have the same length and
            // pair up by index.
            owned.forEach(purchase -> signatures.add("signed"));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // The buy intent only has to be launchable; the paid test reads the request code the
            // activity recorded when it sent it.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        void own(String sku) {
            // For example, own(YEARLY) adds
            // {"productId":"production_yearly_prime_subscription_2","purchaseToken":"token-production_yearly_prime_subscription_2"}.
            owned.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}");
        }
    }

    private PaidBilling paidBilling() {
        PaidBilling billing = new PaidBilling();
        // Any bind to this component now receives billing; tests call this before start() so the
        // activity's bind gets this object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    /** Keeps the receipts the app hands to the subscription host. */
    private void recordReceipts() {
        CalsatoApplication app = (CalsatoApplication) RuntimeEnvironment.getApplication();
        // Installed before start() so the activity uses this instance; the override records the
        // receipt and then calls super, so the sign-in flow still continues.
        app.authManager = new AuthManager() {
            @Override
            public void createExternalUser(String termId, String receipt, Callback<String> callback, boolean flag) {
                receipts.add(termId + " " + receipt);
                super.createExternalUser(termId, receipt, callback, flag);
            }
        };
        app.authManager.init();
    }

    /** Taps a post of the Tech page (position 3 is the prime one). */
    private void tapTechPost(int position) {
        ((LandingPagePager) activity.findViewById(R.id.landing_page_pager)).setCurrentItem(2, false);
        // Switches the pager to index 2 without animation, then clicks the cell at position in the
        // list of page "sai". Idling the main looper runs the work the click posted.
        cell(list(page(activity, "sai")), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog shown(int id) {
        // Returns the first dialog that is still showing and contains the id, so dialogs dismissed
        // in earlier steps are skipped; returns null when none match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    private Dialog paywall() {
        // Waits for a showing dialog holding the sign-in text, which only the paywall has, then
        // looks it up again to return it.
        StubServer.await("the paywall", () -> shown(R.id.paywall_sign_in_text) != null);
        return shown(R.id.paywall_sign_in_text);
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the view exists and is a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void awaitPost(String title) {
        // Also matches the title, so a different post still showing from an earlier tap does not
        // end the wait.
        StubServer.await("the post " + title, () -> shown(R.id.text_post_view_title) != null
                && text(shown(R.id.text_post_view_title), R.id.text_post_view_title).equals(title));
    }

    /** The host's sign-in screen the app started: signs in with its button, or backs out. */
    private void finishSignIn(boolean signIn) {
        // Waits for an activity started for result, takes it off the queue and checks that it
        // carries AuthManager's sign-in request code.
        StubServer.await("the sign-in screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AuthManager.AUTH_ACCEPT_REQUEST_CODE, started.requestCode);
        // Builds the sign-in screen from the exact intent the app sent, so extras such as
        // createAccount reach it.
        Activity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        if (signIn) {
            // Clicks every Button directly inside the first child of the content view; which of
            // them signs in is left to the screen.
            ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < form.getChildCount(); i++) {
                if (form.getChildAt(i) instanceof Button) {
                    form.getChildAt(i).performClick();
                }
            }
        } else {
            // Backing out leaves whatever result the screen sets on back; the drawer test expects
            // the app to report a cancelled sign-in.
            screen.onBackPressed();
        }
        // Hands the screen's result code and data back to the main activity under the same request
        // code, as the system does when a started screen finishes.
        shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String storedToken() {
        // Reads the persisted token straight from the "oauth" preferences and returns "" when none
        // is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("oauth", Context.MODE_PRIVATE).getString("accessToken", "");
    }

    private static String failureMessage() {
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        // Only the newest alert counts, and only while it is showing; otherwise this returns null,
        // so an old dismissed alert cannot satisfy an assertion.
        return failure != null && failure.isShowing() ? shadowOf(failure).getMessage().toString() : null;
    }

    @Test
    public void signedOutAndUnpaidAPrimePostShowsThePaywallAndClosingItShowsTheSubscriptionFailure() {
        // A post that is not prime opens with no paywall, while the prime post at position 3 shows
        // the paywall in place of the post.
        start();
        // a post that is not prime opens at once
        tapTechPost(0);
        awaitPost("A Laptop Battery That Lasts a Week Passes Its First Field Test");
        assertNull(shown(R.id.paywall_sign_in_text));
        shown(R.id.text_post_view_title).dismiss();

        tapTechPost(3);
        Dialog paywall = paywall();
        assertEquals(PRIME_TITLE, text(paywall, R.id.paywall_headline_text));
        String[] features = activity.getResources().getStringArray(R.array.prime_feature_options);
        // The third feature row shows the third string of prime_feature_options.
        assertEquals(features[2], ((TextView) paywall.findViewById(R.id.prime_feature_3).findViewById(R.id.prime_feature_text)).getText().toString());
        assertNull(shown(R.id.text_post_view_title));

        // Learn more opens a web dialog at the server's prime page, and dismissCentralDialog
        // closes it before the test backs out of the paywall.
        paywall.findViewById(R.id.learn_more_about_prime_text).performClick();
        WebView learnMore = (WebView) shown(R.id.external_dialog_webview).findViewById(R.id.external_dialog_webview);
        assertEquals("http://127.0.0.1:18080/web/prime", shadowOf(learnMore).getLastLoadedUrl());
        activity.getMainActivityBaseView().dismissCentralDialog();

        // Backing out of the paywall shows the subscription failure alert and leaves the post
        // unopened.
        paywall.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You don't have an active subscription.", failureMessage());
        assertNull(shown(R.id.text_post_view_title));
    }

    @Test
    public void buyingFromTheUnpaidStandInEndsWithoutAPurchaseAndThePostStaysClosed() {
        // With nothing paying for billing, the monthly button toasts a false purchase result,
        // sends no buy intent, and leaves the paywall up with the post closed.
        start();
        tapTechPost(3);
        Dialog paywall = paywall();
        paywall.findViewById(R.id.monthly_term_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bought monthly subscription: false", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(paywall.isShowing());
        assertNull(shown(R.id.text_post_view_title));
    }

    @Test
    public void aPurchasePaidInTheTestSignsInTransfersTheReceiptAndOpensThePost() {
        // PaidBilling and the receipt recorder are both installed before start(), so the activity
        // binds to one and uses the other.
        PaidBilling billing = paidBilling();
        recordReceipts();
        start();
        tapTechPost(3);
        Dialog paywall = paywall();
        paywall.findViewById(R.id.yearly_term_button).performClick();
        // The yearly button sends the buy intent under request code 10001, the code the result
        // below is delivered with.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // The purchase is owned before RESULT_OK arrives, so the app's purchase lookup after
        // payment finds it.
        billing.own(YEARLY);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment successful!", ShadowToast.getTextOfLatestToast());
        // After payment the app starts sign-in with createAccount set to true.
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult().intent.getBooleanExtra("createAccount", false));
        finishSignIn(true);
        assertFalse(paywall.isShowing());
        awaitPost(PRIME_TITLE);
        StubServer.await("the receipt", () -> receipts.size() == 1);
        // The receipt starts with the yearly term id and a JSON object keyed INAPP_PURCHASE_DATA,
        // and contains the yearly product id.
        assertTrue(receipts.get(0).startsWith(AuthManager.PIANO_YEARLY_TERM_ID + " {\"INAPP_PURCHASE_DATA\":"));
        assertTrue(receipts.get(0).contains(YEARLY));
        assertTrue(AuthManager.getAccountCreatedFirstLogin());
    }

    @Test
    public void aSubscriptionPlayAlreadyHoldsSignsInAndOpensThePrimePost() {
        // Play already holds the monthly subscription, so the tap goes straight to sign-in without
        // a paywall, and the receipt goes out under the monthly term id.
        paidBilling().own(MONTHLY);
        recordReceipts();
        start();
        tapTechPost(3);
        finishSignIn(true);
        awaitPost(PRIME_TITLE);
        assertNull(shown(R.id.paywall_sign_in_text));
        StubServer.await("the receipt", () -> receipts.size() == 1);
        assertTrue(receipts.get(0).startsWith(AuthManager.PIANO_MONTHLY_TERM_ID + " "));
    }

    @Test
    public void aSignedInReaderWithoutASubscriptionLosesTheTokenAndMeetsThePaywallButOfflineTheTokenOpensThePost() {
        // With the token "expired" the prime post still meets the paywall, and dismissing it
        // leaves the access token empty.
        AuthManager.setAccessToken("expired");
        start();
        tapTechPost(3);
        paywall().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AuthManager.getAccessToken());

        // With no active network, the stored token alone opens the prime post and no paywall
        // shows.
        AuthManager.setAccessToken("kept");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapTechPost(3);
        awaitPost(PRIME_TITLE);
        assertNull(shown(R.id.paywall_sign_in_text));
    }

    @Test
    public void withoutPlayBillingAPrimePostStillMeetsThePaywall() {
        // Declaring the billing bind action unbindable means the app cannot reach billing; the
        // prime post is still gated.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        start();
        tapTechPost(3);
        assertNotNull(paywall());
        assertNull(shown(R.id.text_post_view_title));
    }

    @Test
    public void aPrimePostLinkedToMeetsThePaywallWhereSigningInChecksTheSubscription() {
        start();
        // Delivers a view intent for the post's web URL to the running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dailyreader.example/" + PRIME)));
        Dialog paywall = paywall();
        assertNull(shown(R.id.text_post_view_title));
        // Signing in from the paywall checks the subscription: the paywall closes, a toast reports
        // that none is active, and the post stays closed.
        paywall.findViewById(R.id.paywall_sign_in_text).performClick();
        finishSignIn(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paywall.isShowing());
        assertEquals("You don't have active subscription.", ShadowToast.getTextOfLatestToast());
        assertNull(shown(R.id.text_post_view_title));

        // the token stays stored, and the drawer's sign-in row, built before, offers to log out
        activity.findViewById(R.id.drawer_icon_frame).performClick();
        // Idles one second so the drawer's posted work has run before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_vertical_list);
        // getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
        // reaches adapter position 2, the sign-in row.
        View row = drawer.getChildAt(2 - drawer.getFirstVisiblePosition());
        assertEquals(activity.getString(R.string.log_out_copy), ((TextView) row.findViewById(R.id.vertical_item_text)).getText().toString());
    }

    private View signInRow() {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_vertical_list);
        // Builds a fresh view for position 2 from the adapter, so its text reflects the current
        // sign-in state.
        return drawer.getAdapter().getView(2, null, drawer);
    }

    @Test
    public void signingInFromTheDrawerStoresTheTokenButTheStandInAccountHoldsNoSubscription() {
        start();
        // The first attempt backs out of the screen and gets the cancel toast.
        signInRow().performClick();
        finishSignIn(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User cancelled logging in", ShadowToast.getTextOfLatestToast());

        signInRow().performClick();
        finishSignIn(true);
        // Signing in stores the screen's token; the subscription check that follows shows the
        // failure alert and clears both tokens.
        assertEquals("standin-access-token", storedToken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You don't have an active subscription.", failureMessage());
        assertEquals("", AuthManager.getAccessToken());
        assertEquals("", AuthManager.getRefreshToken());
    }

    @Test
    public void signingOutFromTheDrawerClearsTheTokens() {
        AuthManager.setAccessToken("signed-in");
        AuthManager.setRefreshToken("refresh");
        start();
        View row = signInRow();
        assertEquals(activity.getString(R.string.log_out_copy), ((TextView) row.findViewById(R.id.vertical_item_text)).getText().toString());
        row.performClick();
        // Confirming the log-out alert clears the stored and refresh tokens, and the same row view
        // then reads log in, so the row is updated in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", storedToken());
        assertEquals("", AuthManager.getRefreshToken());
        assertEquals(activity.getString(R.string.log_in_copy), ((TextView) row.findViewById(R.id.vertical_item_text)).getText().toString());
    }

    @Test
    public void theTokenIsCheckedAgainEveryIntervalWhileOnline() {
        List<String> checked = new ArrayList<>();
        ((CalsatoApplication) RuntimeEnvironment.getApplication()).authManager = new AuthManager() {
            @Override
            public void checkIfAccessTokenIsValid(String accessToken, Callback<AtomicBoolean> callback) {
                checked.add(accessToken);
            }
        };
        AuthManager.setAccessToken("signed-in");
        start();
        // One recheck interval of main-looper time yields exactly one check, made with the stored
        // token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AuthManager.OAUTH_RECHECK_TIME));
        assertEquals(List.of("signed-in"), checked);

        // With the network gone, another full interval adds no check.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AuthManager.OAUTH_RECHECK_TIME));
        assertEquals(1, checked.size());
    }
}
