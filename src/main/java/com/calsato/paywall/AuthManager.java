package com.calsato.paywall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.middlewear.Callback;
import com.calsato.components.middlewear.Listener;
import com.calsato.post.model.PostItem;
import com.calsato.tools.Util;

import io.piano.android.api.PianoClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sign-in and subscription access for prime posts, through the subscription host's client. The
 * tokens live in the preferences file "oauth"; an empty access token means signed out. Sign-in is
 * the host's screen, started for a result: MainActivity stores the access token it answers and
 * passes the result on through CalsatoApplication.AUTHENTICATION_LISTENER. Callbacks run on the
 * main thread.
 */
public class AuthManager {
    public static final String TAG = AuthManager.class.getCanonicalName();
    /** Interval of MainActivity's token re-check, in milliseconds. */
    public static final int OAUTH_RECHECK_TIME = 15 * 60 * 1000;
    /** Request code of a sign-in activity whose result carries the extra "accessToken". */
    public static final int AUTH_ACCEPT_REQUEST_CODE = 10002;
    /** The subscription host's terms a store receipt is converted into, by store SKU. */
    public static final String PIANO_MONTHLY_TERM_ID = "TM_MONTHLY_PRIME";
    public static final String PIANO_YEARLY_TERM_ID = "TM_YEARLY_PRIME";
    public static final String PIANO_BI_YEARLY_TERM_ID = "TM_BI_YEARLY_PRIME";

    private static final String PREFERENCES = "oauth";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String ACCOUNT_CREATED_FIRST_LOGIN = "accountCreatedFirstLogin";

    PianoClient client;
    Dialog paywallDialog;
    boolean purchasedOnPaywall;
    Callback<Boolean> signInCallback;
    boolean signInAfterPurchase;

    public void init() {
        client = new PianoClient(CalsatoApplication.getContext());
        // The sign-in screen's result as MainActivity passes it on: its intent, or null when cancelled.
        CalsatoApplication.getApplication().registerListener(CalsatoApplication.AUTHENTICATION_LISTENER, new Listener<Intent>() {
            @Override
            public void onUpdated(Intent result) {
                onSignInResult(result);
            }
        });
    }

    private static SharedPreferences preferences() {
        return CalsatoApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getAccessToken() {
        return preferences().getString(ACCESS_TOKEN, "");
    }

    public static void setAccessToken(String accessToken) {
        preferences().edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public static String getRefreshToken() {
        return preferences().getString(REFRESH_TOKEN, "");
    }

    public static void setRefreshToken(String refreshToken) {
        preferences().edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }

    public static boolean getAccountCreatedFirstLogin() {
        return preferences().getBoolean(ACCOUNT_CREATED_FIRST_LOGIN, false);
    }

    public static void setAccountCreatedFirstLogin(boolean created) {
        preferences().edit().putBoolean(ACCOUNT_CREATED_FIRST_LOGIN, created).apply();
    }

    public static void displaySubscriptionFailureDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("You don't have an active subscription.")
                .setPositiveButton("OK", null)
                .show();
    }

    public static void toastDebug(String message) {
        Log.d(TAG, message);
    }

    /** True when the token signs in an account whose subscription is active. */
    public void checkIfAccessTokenIsValid(String accessToken, final Callback<AtomicBoolean> callback) {
        if (accessToken == null || accessToken.equals("")) {
            onMain(callback, new AtomicBoolean(false));
            return;
        }
        client.checkAccess(accessToken, new PianoClient.ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean active) {
                onMain(callback, new AtomicBoolean(active));
            }
        });
    }

    /**
     * Opens the host's sign-in screen (account creation first when asked); the callback hears, when
     * it closes, whether a user is signed in. Right after a purchase the open paywall then closes
     * as purchased.
     */
    public void launchAuthView(boolean createAccount, boolean afterPurchase, final Callback<Boolean> callback) {
        signInCallback = callback;
        signInAfterPurchase = afterPurchase;
        Activity activity = CalsatoApplication.getGlobalActivity();
        activity.startActivityForResult(client.signInIntent(activity, createAccount), AUTH_ACCEPT_REQUEST_CODE);
    }

    void onSignInResult(Intent result) {
        Callback<Boolean> callback = signInCallback;
        signInCallback = null;
        if (result != null) {
            setRefreshToken(result.getStringExtra(REFRESH_TOKEN));
        }
        if (signInAfterPurchase) {
            closePaywallAsPurchased();
        }
        if (callback != null) {
            callback.onExecute(result != null && !getAccessToken().equals(""));
        }
    }

    /** Closes the open paywall, if any, as one that gave access. */
    private void closePaywallAsPurchased() {
        if (paywallDialog != null) {
            purchasedOnPaywall = true;
            Util.safeDismiss(CalsatoApplication.getGlobalActivity(), paywallDialog);
        }
    }

    /**
     * Shows the paywall for the post; the callback hears, when it closes, whether a subscription
     * was bought there (or a member signed in there).
     */
    public void launchPaywallView(PostItem postItem, final Callback<Boolean> callback) {
        Activity activity = CalsatoApplication.getGlobalActivity();
        paywallDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        PaywallLayout paywallLayout = (PaywallLayout) LayoutInflater.from(activity).inflate(R.layout.paywall_layout, null, false);
        paywallLayout.setPostItem(postItem);
        // "Already a member? Sign in": signing in closes the paywall as one that may have given
        // access, so its callback checks the token again.
        paywallLayout.findViewById(R.id.paywall_sign_in_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAuthView(false, false, new Callback<Boolean>() {
                    @Override
                    public void onExecute(Boolean signedIn) {
                        if (signedIn) {
                            closePaywallAsPurchased();
                        }
                    }
                });
            }
        });
        paywallDialog.setContentView(paywallLayout);
        purchasedOnPaywall = false;
        paywallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                paywallDialog = null;
                callback.onExecute(purchasedOnPaywall);
            }
        });
        Util.safeShow(activity, paywallDialog);
    }

    /** Gets a new access token for the refresh token and stores it; the callback hears the token ("" when refused). */
    public void loginUsingRefreshToken(String refreshToken, final Callback<String> callback) {
        client.refreshAccessToken(refreshToken, new PianoClient.ResultListener<String>() {
            @Override
            public void onResult(String accessToken) {
                setAccessToken(accessToken);
                onMain(callback, accessToken);
            }
        });
    }

    /**
     * Hands a store receipt to the subscription host for the term, for the signed-in user; the
     * callback hears the host's answer. The one caller passes true for the last argument, whose
     * meaning the code does not show, so it changes nothing here.
     */
    public void createExternalUser(String termId, String receipt, final Callback<String> callback, boolean flag) {
        client.createConversion(termId, receipt, getAccessToken(), new PianoClient.ResultListener<String>() {
            @Override
            public void onResult(String answer) {
                onMain(callback, answer);
            }
        });
    }

    private static <T> void onMain(final Callback<T> callback, final T value) {
        CalsatoApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onExecute(value);
            }
        });
    }
}
