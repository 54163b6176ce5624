/*
 * Hosts the main screen and routes its events: new intents go either to a web view dialog for
 * links containing "/sc/" or to the base view's deeplink handling, and pauses and resumes are
 * broadcast on the EventBus. onActivityResult finishes a billing purchase by transferring the
 * receipt and reopening the last clicked post, either after an auth view or after a refresh-token
 * login, and stores an access token returned from the auth screen. A self-rescheduling runnable on
 * the application's global handler checks the access token periodically until onDestroy removes
 * it.
 */
package com.calsato;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.OnPauseEvent;
import com.calsato.components.middlewear.OnResumeEvent;
import com.calsato.main.MainActivityBaseView;
import com.calsato.network.NetworkManager;
import com.calsato.paywall.AuthManager;
import com.calsato.paywall.billing.BillingManager;
import com.calsato.post.PostListAdapter;
import com.calsato.savedarticles.SavedArticlesLayout;
import com.calsato.tools.Util;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * The next access token check; onDestroy removes it, ending the chain.
     */
    private Runnable oAuthRecheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        SavedArticlesLayout.loadSavedArticles();

        // Starts the periodic access token check; the delay is in milliseconds, as postDelayed
        // uses it.
        reValidateOAuth(AuthManager.OAUTH_RECHECK_TIME);
    }

    public MainActivityBaseView getMainActivityBaseView() {
        return (MainActivityBaseView) findViewById(R.id.main_activity_root_layout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getData is checked first so getDataString is not called on an intent without data.
        if(intent.getData() != null && intent.getDataString().contains("/sc/")) {
            // Launch relevant views
            Util.toast("Got sponsored content.  Launching " + intent.getDataString());
            handleSponsoredContentLink(intent.getDataString());
        } else {
            getMainActivityBaseView().handleDeeplink(MainActivity.this, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Billing is initialised on every start; onDestroy calls destroy on the same singleton.
        BillingManager.getInstance().initBilling(this, false);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().post(new OnPauseEvent());

        super.onPause();
    }

    @Override
    protected void onResume() {
        EventBus.getDefault().post(new OnResumeEvent());

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The base view returns true when it did not consume the press and default handling, such
        // as finishing, should run.
        if (getMainActivityBaseView().onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void handleSponsoredContentLink(String link) {
        Dialog d = new Dialog(this);
        WebView webview = new WebView(this);

        d.setContentView(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.loadUrl(link);
        Util.safeShow(this, d);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Billing purchase flow result
        if (requestCode == 10001) {
            // onEndFlow runs for every result of this request, including a cancelled one.
            BillingManager.getInstance().onEndFlow();

            if (resultCode == RESULT_OK) {
                Util.toast("Payment successful!");

                // Analytics
                String postName = PostListAdapter.lastClickedPostItem != null ? PostListAdapter.lastClickedPostItem.getTitle() : "";
                AnalyticsManager.getInstance().track(new PageViewTrack(AnalyticsManager.ANALYTICS_PAYWALL_SUCCESSFUL_CONVERSION + " - post - " + postName));

                // check the designated reaction
                if (PostListAdapter.paymentThenAuth) {
                    // Cleared before the auth view opens and set back to true only after it
                    // reports success, when the receipt is moved to the account and the post is
                    // reopened.
                    AuthManager.setAccountCreatedFirstLogin(false);

                    CalsatoApplication.getAuthManager().launchAuthView(true, true, new Callback<Boolean>() {
                        @Override
                        public void onExecute(Boolean response) {
                            if (response) {
                                BillingManager.getInstance().transferReceipt();
                                AuthManager.setAccountCreatedFirstLogin(true);
                                getMainActivityBaseView().spawnPostDialog("", PostListAdapter.lastClickedPostItem);
                            }
                        }
                    });
                } else {
                    // The login response is not inspected; the follow-up is posted to the global
                    // handler, which the application's onCreate binds to the main looper, so the
                    // views are touched on the main thread.
                    CalsatoApplication.getAuthManager().loginUsingRefreshToken(AuthManager.getRefreshToken(), new Callback<String>() {
                        @Override
                        public void onExecute(String response) {
                            CalsatoApplication.getGlobalHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // std expected flow
                                    BillingManager.getInstance().transferReceipt();
                                    getMainActivityBaseView().spawnPostDialog("", PostListAdapter.lastClickedPostItem);
                                }
                            });
                        }
                    });
                }
            }
        } else if (requestCode == AuthManager.AUTH_ACCEPT_REQUEST_CODE) {
            if (RESULT_OK == resultCode) {
                // data is read only on RESULT_OK; the token is saved under "accessToken" in the
                // private "oauth" preferences.
                String accessToken = data.getStringExtra("accessToken");
                SharedPreferences sharedPreferences = getSharedPreferences("oauth",  Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("accessToken", accessToken).apply();
            } else {
                Util.toast("User cancelled logging in");
            }
            // Listeners get the result Intent on success and null otherwise, so they must handle
            // null.
            CalsatoApplication.getApplication().triggerListeners(CalsatoApplication.AUTHENTICATION_LISTENER, RESULT_OK == resultCode ? data : null);
        }
    }

    public void reValidateOAuth(final int oAuthCheckTime) {
        // Each run checks the token only when the network is available, ignores the check's
        // result, then calls this method again, which replaces oAuthRecheck with a new runnable
        // posted with the same delay.
        oAuthRecheck = new Runnable() {
            @Override
            public void run() {
                if(NetworkManager.isNetworkAvailable()) {
                    CalsatoApplication.getAuthManager().checkIfAccessTokenIsValid(AuthManager.getAccessToken(), new Callback<AtomicBoolean>() {
                        @Override
                        public void onExecute(AtomicBoolean valid) {

                        }
                    });
                }
                reValidateOAuth(oAuthCheckTime);
            }
        };
        CalsatoApplication.getGlobalHandler().postDelayed(oAuthRecheck, oAuthCheckTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BillingManager.getInstance().destroy();
        // The global handler outlives this activity, so the pending check is removed here; because
        // each rescheduling assigns oAuthRecheck before posting, this targets the latest posted
        // runnable.
        CalsatoApplication.getGlobalHandler().removeCallbacks(oAuthRecheck);
    }

}
