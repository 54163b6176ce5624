/*
 * Builds the settings screen and keeps each option in step across several stores. init inflates
 * the layout, wires a click handler on every row and loads the four checkboxes from
 * SettingsStorage; the checkboxes themselves are not clickable, so a tap on the row is what flips
 * them. Each toggle updates its checkbox, copies the value into m_prefs and persists a boolean
 * through SettingsStorage, and for most options it calls the change listener; the notification
 * toggles also drive the push manager. Font size and article count are edited in single-choice
 * dialogs that write only to m_prefs.
 */
package com.ixnovan.app.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnovan.app.R;
import com.ixnovan.app.SettingsStorage;
import com.ixnovan.app.preferences.ArticlePreferences;
import com.calsato.post.model.FontSize;
import com.ixnovan.app.preferences.Preferences;
import com.ixnovan.app.services.notifications.NotificationUtil;
import com.jalsator.intents.AppStoreIntent;
import com.jalsator.intents.EmailIntent;
import com.jalsator.intents.ShareIntent;
import com.jalsator.intents.URLIntent;
import com.jalsator.utils.AppUtil;
import com.jalsator.widget.UIComponent;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class UISettings extends UIComponent
{
    /**
     * Called after a preference held in m_prefs changes, so the owner can persist it.
     */
    public interface OnChangedListener
    {
        public void onChanged();
    }

    /**
     * Starts as a fresh Preferences in init and is replaced by setPreferences; the dialogs read
     * and write its fontSize and articlesPerSectionToDownload.
     */
    protected Preferences m_prefs;
    /**
     * Holds the dialog currently shown. It is set back to null when the dialog is dismissed or,
     * for font size, when an item is picked.
     */
    protected Dialog m_uiDialog;
    protected View m_uiArticlesPerSectionToDownloadBtn;
    protected View m_uiDownloadImages;
    protected CheckBox m_uiDownloadImagesToggle;
    protected View m_uiDownloadWifiOnly;
    protected CheckBox m_uiDownloadWifiOnlyToggle;
    protected View m_uiFeedbackBtn;
    protected View m_uiFontSizeBtn;
    protected View m_uiLegalBtn;
    protected View m_uiNotifications;
    protected CheckBox m_uiNotificationsToggle;
    protected View m_uiNotificationsSound;
    protected CheckBox m_uiNotificationsSoundToggle;
    protected View m_uiRateBtn;
    protected View m_uiShareBtn;
    protected TextView m_uiVersionTxt;
    protected OnChangedListener m_onChangedListener;
    private Context m_context;


    public UISettings(Context p_context)
    {
        super(p_context);
        m_context = p_context;
    }

    public UISettings(Context p_context, AttributeSet p_attrs)
    {
        super(p_context, p_attrs, 0);
        m_context = p_context;
    }

    public UISettings(Context p_context, AttributeSet p_attrs, int p_defStyle)
    {
        super(p_context, p_attrs, p_defStyle);
        m_context = p_context;
    }

    public void setOnChangedListener(OnChangedListener p_value)
    {
        m_onChangedListener = p_value;
    }

    /**
     * The checkboxes are reloaded from SettingsStorage, not from p_value, so only the
     * dialog-backed fields of p_value reach the screen.
     */
    public void setPreferences(Preferences p_value)
    {
        m_prefs = p_value;
        // The storage is built on the application context, so it does not hold this view's
        // context.
        SettingsStorage Settings = new SettingsStorage(getContext().getApplicationContext());
        m_uiNotificationsToggle.setChecked(Settings.getSettingFromDB("Notifications"));
        m_uiDownloadImagesToggle.setChecked(Settings.getSettingFromDB("DownloadImages"));
        m_uiDownloadWifiOnlyToggle.setChecked(Settings.getSettingFromDB("DownloadImagesWifi"));
        m_uiNotificationsSoundToggle.setChecked(Settings.getSettingFromDB("NotificationSound"));
    }

    @Override
    protected void init()
    {
        super.init();

        // Captured as finals so the click listeners below can use them after init returns.
        final Context ctx = getContext();
        final Resources res = getResources();
        final PackageInfo info = AppUtil.getPackageInfo(ctx);

        // Serves as the default until setPreferences supplies the caller's object, so the dialogs
        // have an m_prefs to read once init has run.
        m_prefs = new Preferences();
        // Inflated first because every lookup below searches this layout.
        setContentView(R.layout.settings);

        m_uiArticlesPerSectionToDownloadBtn = findViewById(R.id.articlesPerSectionBtn);
        m_uiArticlesPerSectionToDownloadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p_view)
            {
                showArticlesPerSection();
            }
        });

        m_uiDownloadImages = findViewById(R.id.downloadImages);
        m_uiDownloadImages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                toggleDownloadImages();
            }
        });

        m_uiDownloadImagesToggle = (CheckBox)findViewById(R.id.downloadImagesToggle);
        // Not clickable, so taps reach the surrounding row, whose handler flips the box; the same
        // holds for the other three checkboxes.
        m_uiDownloadImagesToggle.setClickable(false);

        m_uiDownloadWifiOnly = findViewById(R.id.downloadWifiOnly);
        m_uiDownloadWifiOnly.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                toggleWifiOnly();
            }
        });

        m_uiDownloadWifiOnlyToggle = (CheckBox)findViewById(R.id.downloadWifiOnlyToggle);
        m_uiDownloadWifiOnlyToggle.setClickable(false);

        m_uiFontSizeBtn = findViewById(R.id.fontSizeBtn);
        m_uiFontSizeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                showFontSizeDialog();
            }
        });

        m_uiFeedbackBtn = findViewById(R.id.feedbackBtn);
        m_uiFeedbackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                // The body lists the app version, Android release, kernel version, device and
                // model, separated by CRLF.
                EmailIntent.createAndStart(ctx,
                                           res.getString(R.string.feedback_email),
                                           res.getString(R.string.feedback_title),
                                           
                                           // get device's info, along with app version, and such...
                                           "App Version: " + info.versionName + "\r\n" +
                                           " Android Version: " + Build.VERSION.RELEASE + "\r\n" +
                                           " Kernel Version: " + System.getProperty("os.version") + "\r\n" +
                                           " Device: " + Build.DEVICE + "\r\n" +
                                           " Model: " + Build.MODEL);
            }
        });

        m_uiLegalBtn = findViewById(R.id.legalBtn);
        m_uiLegalBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                URLIntent.createAndStart(ctx, res.getString(R.string.legal_url));
            }
        });

        m_uiNotifications = findViewById(R.id.notifications);
        m_uiNotifications.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                toggleNotifications();
            }
        });

        m_uiNotificationsToggle = (CheckBox)findViewById(R.id.notificationsToggle);
        m_uiNotificationsToggle.setClickable(false);

        m_uiNotificationsSound = findViewById(R.id.notification_sound);
        m_uiNotificationsSound.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p_view)
            {
                toggleNotificationsSound();
            }
        });

        m_uiNotificationsSoundToggle = (CheckBox)findViewById(R.id.notificationsSoundToggle);
        m_uiNotificationsSoundToggle.setClickable(false);

        m_uiRateBtn = findViewById(R.id.rateBtn);
        m_uiRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                AppStoreIntent.createAndStart(ctx);
            }
        });

        m_uiShareBtn = findViewById(R.id.shareBtn);
        m_uiShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                ShareIntent.createAndStart(ctx,
                                           res.getString(R.string.share_app_title),
                                           res.getString(R.string.share_app_message));
            }
        });

        m_uiVersionTxt = (TextView)findViewById(R.id.versionTxt);
        m_uiVersionTxt.setText("version: " + info.versionName);

        // Each checkbox starts from the boolean stored under its key: Notifications,
        // DownloadImages, DownloadImagesWifi and NotificationSound.
        SettingsStorage Settings = new SettingsStorage(getContext().getApplicationContext());
        m_uiNotificationsToggle.setChecked(Settings.getSettingFromDB("Notifications"));
        m_uiDownloadImagesToggle.setChecked(Settings.getSettingFromDB("DownloadImages"));
        m_uiDownloadWifiOnlyToggle.setChecked(Settings.getSettingFromDB("DownloadImagesWifi"));
        m_uiNotificationsSoundToggle.setChecked(Settings.getSettingFromDB("NotificationSound"));
    }

    protected void showFontSizeDialog()
    {
        // The list order must match the FontSize values, because the preselected row is
        // fontSize.value() and a picked row index goes straight to FontSize.fromValue; picking the
        // second row, index 1, stores FontSize.fromValue(1).
        final CharSequence[] items = {
            FontSize.SMALL.label() ,
            FontSize.REGULAR.label(),
            FontSize.LARGE.label()
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle("Font Size");
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setSingleChoiceItems(items, m_prefs.fontSize.value(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface p_dialog, int p_selectedIndex)
            {
                // The dialog is dismissed before the listener runs, and m_uiDialog is cleared here
                // as well as in the dismiss listener.
                m_prefs.fontSize = FontSize.fromValue(p_selectedIndex);
                p_dialog.dismiss();
                updatePreferences();
                m_uiDialog = null;

            }
        });

        // The dismiss listener is set on the shown dialog, so closing it by Cancel or back also
        // clears m_uiDialog.
        m_uiDialog = dialogBuilder.show();
        m_uiDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface p_dialog)
            {
                m_uiDialog = null;
            }
        });
    }

    protected void showArticlesPerSection()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle("Number of Articles");
        dialogBuilder.setNegativeButton("Cancel", null);
        // The string and integer arrays are parallel. The preselected row comes from
        // findIndexForValue on the current count, and a picked index reads the integer at the same
        // position.
        dialogBuilder.setSingleChoiceItems(ArticlePreferences.COUNT_TO_DOWNLOAD_AS_STRINGS,
            ArticlePreferences.findIndexForValue(m_prefs.articlesPerSectionToDownload),
            new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface p_dialog, int p_selectedIndex)
            {
                m_prefs.articlesPerSectionToDownload = ArticlePreferences.COUNT_TO_DOWNLOAD_AS_INTEGERS[p_selectedIndex];
                p_dialog.dismiss();
                updatePreferences();
            }
        });

        m_uiDialog = dialogBuilder.show();
        m_uiDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface p_dialog)
            {
                m_uiDialog = null;
            }
        });
    }

    protected void toggleDownloadImages()
    {
        // The box is flipped first, and its new state is then the single source for both m_prefs
        // and the stored setting; the listener runs before the storage write.
        m_uiDownloadImagesToggle.setChecked(!m_uiDownloadImagesToggle.isChecked());
        m_prefs.imageDownloadsEnabled = m_uiDownloadImagesToggle.isChecked();
        updatePreferences();
        changeSetting("DownloadImages",m_uiDownloadImagesToggle.isChecked());

    }

    protected void toggleNotificationsSound()
    {
        // With notifications off the tap is ignored, so sound can change only while notifications
        // are on.
        if (m_uiNotificationsToggle.isChecked()) {
            m_uiNotificationsSoundToggle.setChecked(!m_uiNotificationsSoundToggle.isChecked());
            m_prefs.notificationSoundEnabled = m_uiNotificationsSoundToggle.isChecked();

            changeSetting("NotificationSound",m_uiNotificationsSoundToggle.isChecked());

            PushManager pushManager = UAirship.shared().getPushManager();

            // Sound and vibration follow the same checkbox, so both are enabled or disabled
            // together.
            pushManager.setSoundEnabled(m_uiNotificationsSoundToggle.isChecked());
            pushManager.setVibrateEnabled(m_uiNotificationsSoundToggle.isChecked());
        }


    }

    protected void toggleNotifications()
    {
        // Example: turning notifications off unchecks the sound box and writes Notifications false
        // and the string off, while turning them on writes true and on. In both directions the
        // stored sound setting becomes false and push sound and vibration are switched off, while
        // push delivery follows the checkbox.
        m_uiNotificationsToggle.setChecked(!m_uiNotificationsToggle.isChecked());
        m_prefs.notificationsEnabled = m_uiNotificationsToggle.isChecked();
        updatePreferences();
        // NotificationUtil gets the new state before storage and the push manager are updated.
        NotificationUtil.enableNotifications(getContext(), m_prefs.notificationsEnabled);

        String notificationSetting = "on";

        if (!m_uiNotificationsToggle.isChecked()) {
            notificationSetting = "off";
            m_uiNotificationsSoundToggle.setChecked(false);
        }

        changeSetting("Notifications",m_uiNotificationsToggle.isChecked());
        changeSetting("NotificationSound",false);
        
        PushManager pushManager = UAirship.shared().getPushManager();
        pushManager.setSoundEnabled(false);
        pushManager.setVibrateEnabled(false);
        pushManager.setPushEnabled(m_uiNotificationsToggle.isChecked());
        Context appContext = getContext().getApplicationContext();
        // Besides the SettingsStorage boolean, the state is also written as an on/off string under
        // the same key in the default shared preferences; commit writes it synchronously.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("Notifications",notificationSetting);
        editor.commit();
    }

    protected void toggleWifiOnly()
    {
        m_uiDownloadWifiOnlyToggle.setChecked(!m_uiDownloadWifiOnlyToggle.isChecked());
        // Same pattern as toggleDownloadImages: flip, copy into m_prefs, notify, then store under
        // DownloadImagesWifi.
        m_prefs.wifiOnlyDownloadsAllowed = m_uiDownloadWifiOnlyToggle.isChecked();
        updatePreferences();
        changeSetting("DownloadImagesWifi",m_uiDownloadWifiOnlyToggle.isChecked());

    }

    /**
     * The only path to the change listener; it does nothing until setOnChangedListener is called.
     */
    protected void updatePreferences() {
        if (m_onChangedListener != null)
            m_onChangedListener.onChanged();
    }

    /**
     * A new SettingsStorage on the application context is made per call, so no storage object is
     * kept between writes.
     */
    private void changeSetting(String Key, Boolean value)
    {
        SettingsStorage Settings = new SettingsStorage(getContext().getApplicationContext());
        Settings.putSetting(Key, value);
    }

    private boolean getSetting(String key)
    {
        // Reads through a storage built on m_context rather than on the application context.
        SettingsStorage Settings = new SettingsStorage(m_context);
        return Settings.getSettingFromDB(key);
    }
}
