package com.calsato.settings;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsato.R;
import com.calsato.analytics.AnalyticsManager;
import com.calsato.analytics.tracking.PageViewTrack;
import com.calsato.components.middlewear.Callback;
import com.calsato.navigation.MainToolBar;
import com.calsato.settings.model.SettingsItem;

import java.util.ArrayList;

public class SettingsPageView extends FrameLayout {

    /**
     * These static fields hold colour resource ids, not colour values, and are shared by every
     * instance. The defaults are black text on a white background.
     */
    public static int globalTextColor = android.R.color.black;
    public static int globalCaptionsColor = R.color.night_mode_captions_color;
    public static int globalSeparatorColor = R.color.night_mode_separator_color;
    public static int globalBackgroundColor = android.R.color.white;
    public static int globalLinkColor = R.color.night_mode_link_color;

    public SettingsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Looks up child views by id, so the layout must already be inflated. It runs from
     * onAttachedToWindow, so re-attaching builds fresh adapters for every list.
     */
    public void init() {

        ((MainToolBar)findViewById(R.id.settings_personal_toolbar)).setToolbarIconSet(MainToolBar.ToolbarIconSet.SETTINGS);

        initGeneralSettings();
        initDownloadSettings();
        initAboutSettings();
        initVersionInfo();

    }

    /**
     * Looks up the drawer icon frame inside the settings toolbar, so it must be called after the
     * children exist. A second call replaces the earlier listener.
     */
    public void setCloseBehavior(final Callback<String> callback) {
        FrameLayout close = (FrameLayout) ((MainToolBar) findViewById(R.id.settings_personal_toolbar)).findViewById(R.id.drawer_icon_frame);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives null because closing carries no value.
                callback.onExecute(null);
            }
        });
    }

    public void initGeneralSettings() {
        ArrayList<SettingsItem> settings = new ArrayList<>();
        // SELECTABLE_OPTION marks the rows that hold an on/off choice, and NORMAL marks plain
        // rows.
        settings.add(new SettingsItem("Night Mode", SettingsItem.SettingsType.SELECTABLE_OPTION));
        settings.add(new SettingsItem("Font Size", SettingsItem.SettingsType.NORMAL));
        settings.add(new SettingsItem("Notifications", SettingsItem.SettingsType.SELECTABLE_OPTION));
        settings.add(new SettingsItem("Notifications Sound", SettingsItem.SettingsType.SELECTABLE_OPTION));
        settings.add(new SettingsItem("Send Feedback", SettingsItem.SettingsType.NORMAL));
        settings.add(new SettingsItem("Questions About Your Subscription", SettingsItem.SettingsType.NORMAL));
        settings.add(new SettingsItem("Share App", SettingsItem.SettingsType.NORMAL));
        settings.add(new SettingsItem("Rate App", SettingsItem.SettingsType.NORMAL));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.general_settings_list);
        // A vertical, non-reversed layout shows the items in the order they were added.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SettingsListAdapter settingsListAdapter = new SettingsListAdapter(settings);
        recyclerView.setAdapter(settingsListAdapter);

    }

    public void initDownloadSettings() {

        ArrayList<SettingsItem> settings = new ArrayList<>();
        settings.add(new SettingsItem("Articles Per Section", SettingsItem.SettingsType.NORMAL));
        // This label is also the key that ImageManager passes to
        // SettingsListAdapter.getSettingsValue, so changing the text breaks the wifi-only image
        // check.
        settings.add(new SettingsItem("Download images over Wifi Only", SettingsItem.SettingsType.SELECTABLE_OPTION));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.download_settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SettingsListAdapter settingsListAdapter = new SettingsListAdapter(settings);
        recyclerView.setAdapter(settingsListAdapter);

    }

    public void initAboutSettings() {

        ArrayList<SettingsItem> settings = new ArrayList<>();
        settings.add(new SettingsItem("Legal Fine Print", SettingsItem.SettingsType.NORMAL));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.about_settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SettingsListAdapter settingsListAdapter = new SettingsListAdapter(settings);
        recyclerView.setAdapter(settingsListAdapter);

    }

    public void initVersionInfo() {

        TextView versionInfoText = (TextView) findViewById(R.id.version_info_text);
        TextView copyrightText = (TextView) findViewById(R.id.copyright_text);

        // The version text is a fixed literal and is not read from the package info.
        versionInfoText.setText("Version: 2.7.0 (301807295)");

        copyrightText.setText(getContext().getString(R.string.copyright));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page view is tracked before the lists are built, and once per attach.
        AnalyticsManager.getInstance().track(new PageViewTrack("Settings"));
        init();
    }
}
