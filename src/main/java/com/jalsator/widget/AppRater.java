/*
 * Decides through a FrequencyManager stored under the "apprater" name whether to prompt for a
 * rating, and shows a dialog when it answers yes. Each check overload passes its thresholds to the
 * matching FrequencyManager check and calls showDialog only when that check returns true. The
 * dialog buttons report the user's answer back to the same FrequencyManager, so later checks see
 * the choice: rating or no-thanks ignores forever, and later ignores for now.
 */
package com.jalsator.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnovan.app.R;
import com.jalsator.intents.AppStoreIntent;
import com.jalsator.utils.AppInfo;
import com.jalsator.utils.FrequencyManager;

public class AppRater {

    /**
     * The no-thanks button is added only while this is true.
     */
    public boolean dontShowAgainButtonVisible = true;
    protected FrequencyManager m_prefs;

    public AppRater(Context p_context) {
        m_prefs = new FrequencyManager(p_context, "apprater");
    }

    /**
     * Uses whatever thresholds the no-argument FrequencyManager check applies.
     */
    public void check(Context p_context) {

        if(m_prefs.check()) {
            showDialog(p_context);
        }
    }

    public void check(Context p_context, int p_daysUntilPrompt, int p_launchesUntilPrompt, int p_daysForRemind, int p_launchesForRemind) {
        if(m_prefs.check(p_daysUntilPrompt, p_launchesUntilPrompt, p_daysForRemind, p_launchesForRemind)) {
            showDialog(p_context);
        }
    }

    public void check(Context p_context, int p_daysUntilPrompt, int p_launchesUntilPrompt) {
        if(m_prefs.check(p_daysUntilPrompt, p_launchesUntilPrompt)) {
            showDialog(p_context);
        }
    }

    public static void rateNow(Context p_context) {
        AppStoreIntent.createAndStart(p_context);
    }

    @SuppressLint("NewApi")
    public void showDialog(final Context p_context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(p_context);
        final AppInfo appInfo = AppInfo.getInfo(p_context);

        // The localized title is a format string, and the app name from AppInfo fills its
        // placeholder.
        builder.setTitle(String.format(p_context.getString(R.string.rating_title), appInfo.name()));
        builder.setMessage(p_context.getString(R.string.rating_message));
        // Opens the store and then ignores forever, so a user who chose to rate is not asked again
        // through this FrequencyManager.
        builder.setPositiveButton(p_context.getString(R.string.rating_rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                rateNow(p_context);
                m_prefs.ignoreForever();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(p_context.getString(R.string.rating_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                m_prefs.ignoreForNow();
                dialog.dismiss();
            }
        });

        // Without this button the user can only rate or postpone.
        if (dontShowAgainButtonVisible) {
            builder.setNegativeButton(p_context.getString(R.string.rating_no_thanks), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    m_prefs.ignoreForever();
                    dialog.dismiss();
                }
            });
        }

        // The cast to Activity lets the dialog be skipped while the activity is finishing. A
        // context that is not an Activity throws ClassCastException, which the empty catch
        // absorbs, so no dialog appears and nothing is reported.
        try {
            if (!((Activity) p_context).isFinishing()) {
                builder.show();
            }
        }
        catch(Exception e) {

        }
    }
}
