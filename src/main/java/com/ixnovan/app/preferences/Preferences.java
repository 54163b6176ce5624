package com.ixnovan.app.preferences;

import com.calsato.post.model.FontSize;

/**
 * The reader's settings. PreferencesManager hands out one instance, which the settings screen
 * changes in place before it is flushed.
 */
public class Preferences
{
	public FontSize fontSize = FontSize.REGULAR;
	/** Page size of a section's first page and of the background prefetch. */
	public int articlesPerSectionToDownload = ArticlePreferences.COUNT_TO_DOWNLOAD_AS_INTEGERS[ArticlePreferences.DEFAULT_INDEX];
	public boolean imageDownloadsEnabled = true;
	public boolean notificationsEnabled = true;
	public boolean notificationSoundEnabled = false;
	public boolean wifiOnlyDownloadsAllowed = false;
}
