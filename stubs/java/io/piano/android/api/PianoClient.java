/*
 * Stand-in for the client of the Piano subscription host (not served by any registry): its sign-in
 * screen (SignInActivity), token refresh, access checks and receipt conversion, as calsato's
 * AuthManager asks for them. A plain host: any sign-in succeeds for one stand-in account, and that
 * account holds no paid subscription, so no access check passes and no receipt becomes a
 * subscription. Answers come back at once, on the calling thread.
 */
package io.piano.android.api;

import android.content.Context;
import android.content.Intent;

public class PianoClient {
    static final String ACCOUNT = "reader@calsato.example";
    static final String ACCESS_TOKEN = "standin-access-token";
    static final String REFRESH_TOKEN = "standin-refresh-token";

    public interface ResultListener<T> {
        void onResult(T result);
    }

    public PianoClient(Context context) {
    }

    /** The host's sign-in screen, to be started for a result (extras "accessToken", "refreshToken"). */
    public Intent signInIntent(Context context, boolean createAccount) {
        return new Intent(context, SignInActivity.class).putExtra(SignInActivity.EXTRA_CREATE_ACCOUNT, createAccount);
    }

    /** Answers a new access token, or "" for a refresh token the host does not know. */
    public void refreshAccessToken(String refreshToken, ResultListener<String> listener) {
        listener.onResult(REFRESH_TOKEN.equals(refreshToken) ? ACCESS_TOKEN : "");
    }

    /** Whether the token's account holds an active subscription: never, here. */
    public void checkAccess(String accessToken, ResultListener<Boolean> listener) {
        listener.onResult(false);
    }

    /** Turns a store receipt into a subscription of the term: the stand-in takes none ("" answered). */
    public void createConversion(String termId, String receipt, String accessToken, ResultListener<String> listener) {
        listener.onResult("");
    }
}
