/*
 * Stand-in for the Piano subscription host's sign-in screen (see PianoClient): a plain screen for
 * the host's one stand-in account. Its button ("Sign in", or "Create account" when an account is
 * to be made first) answers RESULT_OK with the account's tokens in the extras "accessToken" and
 * "refreshToken"; back answers RESULT_CANCELED. The account holds no paid subscription.
 */
package io.piano.android.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    static final String EXTRA_CREATE_ACCOUNT = "createAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean createAccount = getIntent().getBooleanExtra(EXTRA_CREATE_ACCOUNT, false);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.WHITE);
        screen.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(createAccount ? "Create your account" : "Sign in to your account");
        title.setTextColor(Color.BLACK);
        title.setTextSize(22);
        screen.addView(title);

        TextView account = new TextView(this);
        account.setText("Stand-in account: " + PianoClient.ACCOUNT);
        account.setTextColor(Color.DKGRAY);
        account.setPadding(0, padding / 2, 0, padding / 2);
        screen.addView(account);

        Button signIn = new Button(this);
        signIn.setText(createAccount ? "Create account" : "Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("accessToken", PianoClient.ACCESS_TOKEN)
                        .putExtra("refreshToken", PianoClient.REFRESH_TOKEN));
                finish();
            }
        });
        screen.addView(signIn);

        setContentView(screen);
    }
}
