/*
 * RecyclerView adapter for the settings screen. Each SettingsItem's title picks what its row does
 * and also serves as its key in the default SharedPreferences, where saveSettingsValue stores
 * every value as a string. NORMAL rows open dialogs, intents or a browser view, while
 * SELECTABLE_OPTION rows show a checkbox whose changes are saved and, for notifications, sound and
 * night mode, passed on to the push manager or to updateColors. Static helpers build the dialogs
 * and intents and read or write settings through the application context and the global activity,
 * not the adapter. A night mode change swaps the static colors on SettingsPageView and then runs
 * settingsCallback to restyle an open post and return to the first landing page.
 */
package com.calsato.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calsato.CalsatoApplication;
import com.calsato.R;
import com.calsato.components.middlewear.Callback;
import com.calsato.main.MainActivityBaseView;
import com.calsato.post.PostItemView;
import com.calsato.post.model.FontSize;
import com.calsato.settings.model.NewFeatureListAdapter;
import com.calsato.settings.model.SettingsItem;
import com.calsato.tools.Util;
import com.urbanairship.UAirship;

import java.util.ArrayList;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.SettingsHolder> {
    /**
     * These titles are both the switch labels in onBindViewHolder and the preference keys, so
     * renaming one changes which stored value a row reads.
     */
    public static final String DOWNLOAD_IMAGES_OVER_WIFI = "Download images over Wifi Only";
    public static final String NIGHT_MODE = "Night Mode";
    public static final String FONT_SIZE = "Font Size";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String NOTIFICATIONS_SOUND = "Notifications Sound";
    public static final String SHARE_APP = "Share App";
    public static final String RATE_APP = "Rate App";
    public static final String SEND_FEEDBACK = "Send Feedback";
    public static final String SEND_SUBSCRIPTION_FEEDBACK = "Questions About Your Subscription";
    public static final String ARTICLES_PER_SECTION = "Articles Per Section";
    public static final String LEGAL_FINE_PRINT = "Legal Fine Print";
    public static final String ABOUT = "About";
    /**
     * Static, so it can run without an adapter instance. updateColors calls it with NIGHT_MODE;
     * any other title does nothing.
     */
    public static Callback<String> settingsCallback = new Callback<String>() {
        @Override
        public void onExecute(String item) {
            // central dialog
            try {
                // Any exception in this block is caught and logged. The checkbox setting is saved
                // before updateColors runs, so it stays saved either way.
                MainActivityBaseView mainActivityBaseView = CalsatoApplication.getGlobalActivity().getMainActivityBaseView();
                if (item.equals(NIGHT_MODE) && mainActivityBaseView != null) {
                    Dialog centralDialog = mainActivityBaseView.getCentralDialog();
                    if (centralDialog != null) {
                        // If a central dialog is open and shows a post item view, night styling is
                        // applied again to the item and its body. Without the dialog or that view,
                        // only the landing-page jump happens.
                        PostItemView postItemView = ((PostItemView) centralDialog.findViewById(R.id.post_item_view));
                        if (postItemView != null) {
                            postItemView.setNightMode();
                            postItemView.setNightPostBodyMode();
                        }
                    }
                    // Runs whenever the base view exists, so it returns to landing page 0 even
                    // when no dialog was open.
                    mainActivityBaseView.gotoLandingPage(0);
                }
            } catch (Exception e) {
                Log.e("TAG", "Couldn't set nightmode");
            }
        }

    };
    /**
     * The constructor replaces this with the caller's list, which the adapter keeps by reference.
     * Binding and getItemCount read it directly.
     */
    ArrayList<SettingsItem> settingsItems = new ArrayList<>();

    public SettingsListAdapter(ArrayList<SettingsItem> settingItemsList) {
        settingsItems = settingItemsList;
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public ArrayList<SettingsItem> getSettingsItems() {
        return settingsItems;
    }

    /**
     * Plain holder with no cached children; bind looks each child up by id every time.
     */
    public static class SettingsHolder extends RecyclerView.ViewHolder {
        public SettingsHolder(View v) {
            super(v);
        }
    }

    /**
     * The settings_item layout's root must be a SettingsItemView, or the cast below throws.
     */
    @Override
    public SettingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        SettingsItemView view = (SettingsItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
        return new SettingsHolder(view);
    }

    /**
     * On bind view holder
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(SettingsHolder holder, final int position) {
        // The title drives both the row's action and the preference key read below.
        final String title = settingsItems.get(position).getTitle();
        // A recycled view still holds its last row's value text and click action.
        holder.itemView.findViewById(R.id.settings_current_value_text).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        // NORMAL rows hide the checkbox and get a click action only for the titles handled in the
        // switch. Any other title stays unclickable after the reset above.
        if (settingsItems.get(position).getType() == SettingsItem.SettingsType.NORMAL) {
            holder.itemView.findViewById(R.id.settings_option_checkbox).setVisibility(View.GONE);
            switch (settingsItems.get(position).getTitle()) {
                case SHARE_APP:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            shareApp();
                        }
                    });
                    break;
                case RATE_APP:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Opens the dialog in its rate form, with a prompt built from the app
                            // name.
                            final String appRaterTitle = "If you enjoy using " + view.getContext().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!";
                            showAppInfoDialog(view.getContext(), appRaterTitle, true);
                        }
                    });
                    break;
                case FONT_SIZE:
                    final TextView fontSizeText = (TextView) holder.itemView.findViewById(R.id.settings_current_value_text);
                    fontSizeText.setVisibility(View.VISIBLE);
                    String fontsize = getSettingsValue(FONT_SIZE);
                    // An empty string means never saved: posts then use FontSize.fromLabel's Regular,
                    // so that is shown.
                    fontsize = fontsize.equals("") ? "Regular" : fontsize;
                    fontSizeText.setText(fontsize);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Passes the row's value text so the dialog can update it in place
                            // after a choice. The dialog is built on the global activity, not the
                            // view's context.
                            SettingsListAdapter.showSetFontSizeDialog(CalsatoApplication.getGlobalActivity(), fontSizeText);
                        }
                    });

                    break;
                case ARTICLES_PER_SECTION:
                    final TextView articlesPerSectionText = (TextView) holder.itemView.findViewById(R.id.settings_current_value_text);
                    articlesPerSectionText.setVisibility(View.VISIBLE);
                    String articlesPerSection = getSettingsValue(ARTICLES_PER_SECTION);
                    // Shows "10" when nothing has been saved yet.
                    articlesPerSection = articlesPerSection.equals("") ? "10" : articlesPerSection;
                    articlesPerSectionText.setText(articlesPerSection);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showArticlesPerSectionDialog(view.getContext(), articlesPerSectionText);
                        }
                    });

                    break;
                case SEND_FEEDBACK:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Plain feedback goes to the support address with no CC.
                            showSendFeedbackDialog(Util.getString(R.string.support_email), new String[0]);
                        }
                    });
                    break;
                case SEND_SUBSCRIPTION_FEEDBACK:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Subscription questions go to the subscription address, with the
                            // general support address in CC.
                            showSendFeedbackDialog(Util.getString(R.string.subscription_support_email), new String[]{Util.getString(R.string.support_email)});
                        }
                    });
                    break;
                case LEGAL_FINE_PRINT:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showLegalFinePrint();
                        }
                    });
                    break;
            }
        } else if (settingsItems.get(position).getType() == SettingsItem.SettingsType.SELECTABLE_OPTION) {
            CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.settings_option_checkbox);
            checkBox.setVisibility(View.VISIBLE);
            // The last row's listener would hear the checks below.
            checkBox.setOnCheckedChangeListener(null);
            // Checked only when the stored string is exactly "true"; "" means never saved and gets
            // the per-title defaults below. Example: an unsaved Notifications value reads "", so
            // it is unchecked here and then checked by the next test.
            checkBox.setChecked(getSettingsValue(title).equals("true"));
            if (title.equals(NOTIFICATIONS) && getSettingsValue(title).equals("")) {
                checkBox.setChecked(true);
            }
            if (title.equals(NOTIFICATIONS_SOUND) && getSettingsValue(title).equals("")) {
                checkBox.setChecked(true);
            }
            // An unsaved night mode already reads as unchecked; this line sets that default
            // explicitly.
            if (title.equals(NIGHT_MODE) && getSettingsValue(title).equals("")) {
                checkBox.setChecked(false);
            }
            // The listener is attached after the initial setChecked calls, so binding saves
            // nothing. Only user toggles write.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                        // Saves "true" or "false" before the side effects,
                                                        // so the stored value has changed even if one of
                                                        // them throws.
                                                        SettingsListAdapter.saveSettingsValue(title, String.valueOf(isChecked));
                                                        // urban airship controls
                                                        if (title.equals(NOTIFICATIONS)) {
                                                            UAirship.shared().getPushManager().setPushEnabled(isChecked);
                                                        }
                                                        if (title.equals(NOTIFICATIONS_SOUND)) {
                                                            UAirship.shared().getPushManager().setSoundEnabled(isChecked);
                                                        }
                                                        if (title.equals(NIGHT_MODE)) {
                                                            updateColors(isChecked);
                                                        }
                                                    }
                                                }

            );
        }

        ((TextView) holder.itemView.findViewById(R.id.settings_title_text)).

                setText(title);
    }

    /**
     * The static SettingsPageView fields hold color resource ids, not color values. They are set
     * to the night or day set first, and then settingsCallback runs.
     */
    public static void updateColors(boolean isChecked) {
        if (isChecked) {
            SettingsPageView.globalBackgroundColor = R.color.night_mode_background_color;
            SettingsPageView.globalTextColor = android.R.color.white;
            SettingsPageView.globalLinkColor = R.color.night_mode_link_color;
            SettingsPageView.globalCaptionsColor = R.color.night_mode_captions_color;
            SettingsPageView.globalSeparatorColor = R.color.night_mode_separator_color;
        } else {
            SettingsPageView.globalBackgroundColor = android.R.color.white;
            SettingsPageView.globalTextColor = android.R.color.black;
            SettingsPageView.globalLinkColor = android.R.color.holo_blue_bright;
            SettingsPageView.globalCaptionsColor = android.R.color.black;
            SettingsPageView.globalSeparatorColor = android.R.color.darker_gray;
        }
        // Runs for both states, so every toggle restyles an open post and reloads the landing
        // page.
        settingsCallback.onExecute(NIGHT_MODE);
    }

    @Override
    public int getItemCount() {
        return settingsItems.size();
    }

    /**
     * With showRateDialog false, only the title and the new-features list show, as an info dialog.
     * With true, the prompt text and the three rating buttons are added. The dialog is shown
     * through Util.safeShow on the global activity.
     */
    public static void showAppInfoDialog(final Context context, String text, boolean showRateDialog) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.rate_app_dialog);

        TextView rateAppText = (TextView) dialog.findViewById(R.id.rate_app_dialog_text);
        TextView rateAppButton = (TextView) dialog.findViewById(R.id.rate_app_dialog_button);
        TextView rateAppRemindLaterButton = (TextView) dialog.findViewById(R.id.remind_me_later_button);
        TextView noThanksButton = (TextView) dialog.findViewById(R.id.no_thanks_button);
        TextView featureHeader = (TextView) dialog.findViewById(R.id.new_features_header);
        if (!showRateDialog) {
            dialog.setTitle("App Info");
            rateAppRemindLaterButton.setVisibility(View.GONE);
            rateAppButton.setVisibility(View.GONE);
            rateAppText.setVisibility(View.GONE);
            noThanksButton.setVisibility(View.GONE);
        } else {
            dialog.setTitle("Rate " + context.getString(R.string.app_name));
        }
        // Each call inflates a new dialog, so the fixed suffix is added to the layout's header
        // text once per dialog.
        featureHeader.setText(featureHeader.getText().toString() + " 2.7.0");
        ListView featuresList = (ListView) dialog.findViewById(R.id.new_features_list);
        // The list comes from the new_features string array, one row per entry.
        featuresList.setAdapter(new NewFeatureListAdapter(context, R.layout.feature_item, context.getResources().getStringArray(R.array.new_features)));
        rateAppText.setText(text);
        rateAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store listing for this package through ACTION_VIEW, then dismisses the
                // dialog.
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + context.getPackageName()));
                context.startActivity(goToMarket);
                Util.safeDismiss(CalsatoApplication.getGlobalActivity(), dialog);

            }
        });
        rateAppRemindLaterButton.setText(R.string.remind_me_later_dialog_option);
        // Remind later only dismisses the dialog; nothing is stored.
        rateAppRemindLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Util.safeDismiss(CalsatoApplication.getGlobalActivity(), dialog);
            }
        });
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No thanks stores dontshowagain as a boolean in the default preferences,
                // committed synchronously, before dismissing.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                Util.safeDismiss(CalsatoApplication.getGlobalActivity(), dialog);
            }
        });
        Util.safeShow(CalsatoApplication.getGlobalActivity(), dialog);
    }

    public static void showSetFontSizeDialog(Context context, final TextView fontSizeText) {
        // The choices are the FontSize labels, and the chosen label is the exact string that gets
        // saved.
        final String[] items = {FontSize.SMALL.label(), FontSize.REGULAR.label(), FontSize.LARGE.label()};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(R.string.font_size_dialog_title);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SettingsListAdapter.saveSettingsValue(FONT_SIZE, items[item]);
                // Reads the value back from preferences for display and applies the same "Regular"
                // fallback as onBindViewHolder.
                String fontsize = getSettingsValue(FONT_SIZE);
                fontSizeText.setText(fontsize.equals("") ? "Regular" : fontsize);
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        // Positions the choice list at its first entry. It does not mark the currently saved
        // value.
        alertDialog.getListView().setSelection(0);
        Util.safeShow(CalsatoApplication.getGlobalActivity(), alertDialog);
    }

    /**
     * Show send feedback dialog
     */
    public static void showSendFeedbackDialog(String supportEmail, String[] ccContacts) {
        // SENDTO with a mailto URI addresses the message to supportEmail. The body starts with a
        // prompt followed by the device info string.
        Intent emailClient = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", supportEmail, null));
        String messageBody = "Please add feedback below - \n\r" + Util.getDeviceInfoString();
        emailClient.putExtra(Intent.EXTRA_SUBJECT, Util.getString(R.string.feedback_title));
        emailClient.putExtra(Intent.EXTRA_TEXT, messageBody);
        // CC is added only for a non-empty array, so plain feedback has none.
        if (ccContacts.length > 0) {
            emailClient.putExtra(Intent.EXTRA_CC, ccContacts);
        }
        // Launches an email chooser from the global activity, so one must exist at that moment.
        CalsatoApplication.getGlobalActivity().startActivity(Intent.createChooser(emailClient, Util.getString(R.string.email_choser_title)));
    }

    /**
     * Show articles per section dialog
     */
    public static void showArticlesPerSectionDialog(Context context, final TextView articlesPerSectionTextView) {
        // Choices are saved as strings; for example, picking the third entry stores "15".
        final String[] items = {"5", "10", "15", "20", "25"};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(R.string.articles_per_section_dialog_title);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SettingsListAdapter.saveSettingsValue(ARTICLES_PER_SECTION, items[item]);
                String articlesPerSection = getSettingsValue(ARTICLES_PER_SECTION);
                articlesPerSectionTextView.setText(articlesPerSection.equals("") ? "10" : articlesPerSection);
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getListView().setSelection(0);
        Util.safeShow(CalsatoApplication.getGlobalActivity(), alertDialog);
    }

    /**
     * Show legal fine print
     */
    public static void showLegalFinePrint() {
        final String url = Util.getString(R.string.legal_fine_print_url);
        // Opens the legal URL in the main view's browser dialog rather than in another app.
        CalsatoApplication.getGlobalActivity().getMainActivityBaseView().spawnBrowserDialog(url, true);

    }

    /**
     * Share app function
     */
    public static void shareApp() {
        // Plain-text send intent with a fixed promotional message, offered through a chooser
        // started from the global activity.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Daily Reader from the Google Play Store. http://short.example/app");
        sendIntent.setType("text/plain");
        CalsatoApplication.getGlobalActivity().startActivity(Intent.createChooser(sendIntent, "Share app with..."));
    }

    /**
     * Save a setting
     *
     * @param key
     * @param value
     */
    public static void saveSettingsValue(String key, String value) {
        // commit writes synchronously, so a getSettingsValue right after sees the new value.
        // Booleans arrive here already turned into "true" or "false".
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext()).edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Get a settings value
     *
     * @param key
     * @return
     */
    public static String getSettingsValue(String key) {
        // Returns "" for a missing key, and callers treat that as never set and show their own
        // default.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CalsatoApplication.getContext());
        return prefs.getString(key, "");
    }
}
