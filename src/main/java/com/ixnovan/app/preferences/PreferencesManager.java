/*
 * Reads each setting from its own key on the first get() and caches the result. Keys never written
 * fall back to the defaults of a fresh Preferences. Callers change the fields of that one instance
 * and call flush() to store them all, so unflushed changes last only as long as this manager.
 */
package com.ixnovan.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsato.post.model.FontSize;

/**
 * Keeps the reader's Preferences in the shared preferences "Preferences". get() returns the same
 * instance every time; flush() writes it back.
 */
public class PreferencesManager
{
	protected SharedPreferences m_storage;
	/**
	 * Each manager caches its own copy, so a second manager over the same storage sees stored
	 * values, not this one's unflushed changes.
	 */
	protected Preferences m_prefs;
	
	public PreferencesManager(Context p_context)
	{
		m_storage = p_context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}
	
	public Preferences get()
	{
		if (m_prefs == null)
		{
			// Because the fallbacks come from a fresh Preferences, a new default declared there
			// reaches users who never saved that setting.
			Preferences defaults = new Preferences();
			m_prefs = new Preferences();
			// The font size is stored as its int value and mapped back through FontSize.fromValue.
			m_prefs.fontSize = FontSize.fromValue(m_storage.getInt("fontSize", defaults.fontSize.value()));
			m_prefs.articlesPerSectionToDownload = m_storage.getInt("articlesPerSectionToDownload", defaults.articlesPerSectionToDownload);
			m_prefs.imageDownloadsEnabled = m_storage.getBoolean("imageDownloadsEnabled", defaults.imageDownloadsEnabled);
			m_prefs.notificationsEnabled = m_storage.getBoolean("notificationsEnabled", defaults.notificationsEnabled);
			m_prefs.notificationSoundEnabled = m_storage.getBoolean("notificationSoundEnabled", defaults.notificationSoundEnabled);
			m_prefs.wifiOnlyDownloadsAllowed = m_storage.getBoolean("wifiOnlyDownloadsAllowed", defaults.wifiOnlyDownloadsAllowed);
		}
		
		return m_prefs;
	}
	
	public void flush()
	{
		Preferences prefs = get();
		// All six keys go into one editor, so a flush stores every field together; apply writes
		// them asynchronously.
		m_storage.edit()
			.putInt("fontSize", prefs.fontSize.value())
			.putInt("articlesPerSectionToDownload", prefs.articlesPerSectionToDownload)
			.putBoolean("imageDownloadsEnabled", prefs.imageDownloadsEnabled)
			.putBoolean("notificationsEnabled", prefs.notificationsEnabled)
			.putBoolean("notificationSoundEnabled", prefs.notificationSoundEnabled)
			.putBoolean("wifiOnlyDownloadsAllowed", prefs.wifiOnlyDownloadsAllowed)
			.apply();
	}
}
