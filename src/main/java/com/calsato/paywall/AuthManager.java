package com.calsato.paywall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.middlewear.Callback;
import com.calsato.post.model.PostItem;
import com.calsato.tools.Util;

import io.piano.android.api.PianoClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sign-in and subscription access for prime posts, through the subscription host's client. The
 * tokens live in the preferences file "oauth" (key "accessToken" is also written by MainActivity
 * on a sign-in activity result); an empty access token means signed out. Callbacks run on the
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

    public void init() {
        client = new PianoClient(CalsatoApplication.getContext());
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
     * Signs in (creating the account first when asked) and stores the tokens; the callback hears
     * whether a user is signed in. Right after a purchase the open paywall closes as purchased.
     */
    public void launchAuthView(boolean createAccount, boolean afterPurchase, final Callback<Boolean> callback) {
        if (afterPurchase && paywallDialog != null) {
            purchasedOnPaywall = true;
            Util.safeDismiss(CalsatoApplication.getGlobalActivity(), paywallDialog);
        }
        client.signIn(createAccount, new PianoClient.ResultListener<PianoClient.Tokens>() {
            @Override
            public void onResult(PianoClient.Tokens tokens) {
                setAccessToken(tokens.accessToken);
                setRefreshToken(tokens.refreshToken);
                onMain(callback, !tokens.accessToken.equals(""));
            }
        });
    }

    /** Shows the paywall for the post; the callback hears, when it closes, whether a subscription was bought. */
    public void launchPaywallView(PostItem postItem, final Callback<Boolean> callback) {
        Activity activity = CalsatoApplication.getGlobalActivity();
        paywallDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        PaywallLayout paywallLayout = (PaywallLayout) LayoutInflater.from(activity).inflate(R.layout.paywall_layout, null, false);
        paywallLayout.setPostItem(postItem);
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
