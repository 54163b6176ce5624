package com.jalsator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The following class is designed to check how many times 
 * we check a value or how many days have passed between checks to manage prompts for the user
 * 
 */
public class FrequencyManager
{
    public boolean        versionCodeCheckEnabled;
    public boolean        versionNameCheckEnabled;
    public int            checksToIgnore;
    public int            daysToIgnore;
    public FrequencyType  frequencyType;

	protected AppInfo 	  m_appInfo;
    protected SharedPreferences m_prefs;

    protected final static String 
        PREF_APP_VERSION_CODE = "app_version_code",
        PREF_APP_VERSION_NAME = "app_version_name",
        PREF_CHECK_COUNT      = "checkCount",
        PREF_FIRST_CHECKED    = "dateFirstChecked",
        PREF_IGNORE_FOREVER   = "ignoreForever",
        PREF_IGNORE_FOR_NOW   = "ignoreForNow";

    public enum FrequencyType
    {
        CHECKS_OR_DAYS,
        CHECKS_AND_DAYS,
        CHECKS_ONLY,
        DAYS_ONLY;
    }

    /**
     * Defaults: 7 checks and 3 days, and both are required before check() returns true.
     */
    public FrequencyManager(Context context, String prefName)
    {
        this.checksToIgnore = 7;         //by default, we will use a value of 7 checks before prompting the user
        this.daysToIgnore = 3;           //by default, we will use a value of 3 days before prompting the user
        this.frequencyType = FrequencyType.CHECKS_AND_DAYS;
        
        m_appInfo = AppInfo.getInfo(context);
        m_prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public FrequencyManager(Context context, String prefName, FrequencyType frequency, int ignoreChecks, int ignoreDays)
    {      

        m_appInfo = AppInfo.getInfo(context);
        m_prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            
          this.frequencyType = frequency;
          this.checksToIgnore = ignoreChecks;
          this.daysToIgnore = ignoreDays;
    }

    /** By default, we will use the days to ignore and checks to ignore values
     *  set in the constructor */
    public boolean check()
    {
        return check(this.daysToIgnore, this.checksToIgnore);
    }

    /** Use this overloaded form if you want to include remind later info
     *  to be applied when the user tells us they mean to stay away for now
     *  and want to fall back on larger/alternative numbers next time. This
     *  method will also override the "nomal" values when it is called,
     *  so it should be used as the default when possible */
    public boolean check(int daysNormal, int checksNormal, int daysForRemind, int checksForRemind)
    {
        // These remind values are stored in the fields, so later no-arg check() calls keep them.
        // They only take effect while PREF_IGNORE_FOR_NOW is set.
        this.daysToIgnore = daysForRemind;
        this.checksToIgnore = checksForRemind;
        return check(daysNormal, checksNormal);
    }

    /** Utility for checking for ignoreForever. If set, this user
     * should never be presented a prompt again */
    public boolean check(int daysNormal, int checksNormal)
    {   
        // Every call not blocked by ignoreForever counts as one check and is saved. Returns true
        // once the thresholds are met under frequencyType.
        SharedPreferences prefs = m_prefs;
            
                
        long timePassed, dateFirstChecked;
        int timeToPass, checksToPass;
        boolean result;
        
        
        SharedPreferences.Editor editor = prefs.edit();

        if (versionNameCheckEnabled)
        {
            // Compares the stored value with the app label from AppInfo.name(). A mismatch,
            // including the first run when nothing is stored, resets the count, first-check time
            // and both ignore flags.
            if (!m_appInfo.name().equals(prefs.getString(PREF_APP_VERSION_NAME, "none")))
            {
                editor.putString(PREF_APP_VERSION_NAME, m_appInfo.name());
                // apply() updates the in-memory prefs at once, so the count read below already
                // sees the reset.
                this.reset();
                this.commit(editor);
            }
        }

        if (versionCodeCheckEnabled)
        {
            if (m_appInfo.versionCode() != prefs.getInt(PREF_APP_VERSION_CODE, -1))
            {
                editor.putInt(PREF_APP_VERSION_CODE, m_appInfo.versionCode());
                this.reset();
                this.commit(editor);
            }
        }

        // Stays false until reset() runs, and the count is not increased.
        if (prefs.getBoolean(PREF_IGNORE_FOREVER, false))
        {
            result = false;
        }
        else
        {   
            // Get Count of class call
            if (prefs.getBoolean(PREF_IGNORE_FOR_NOW, false)) 
            {
                timeToPass = this.daysToIgnore;
                checksToPass = this.checksToIgnore;
            }
            else 
            {
                timeToPass = daysNormal;
                checksToPass = checksNormal;                    
            }

            // The count goes up before the comparison, so with checksToPass 7 the seventh call is
            // the first that can pass.
            long checkCt = prefs.getLong(PREF_CHECK_COUNT, 0) + 1;
            editor.putLong(PREF_CHECK_COUNT, checkCt);

            // Get Date of First Launch
            dateFirstChecked = prefs.getLong(PREF_FIRST_CHECKED, 0);
            // 0 means never checked, so the first call stamps the current time.
            if(dateFirstChecked == 0) {
                dateFirstChecked = System.currentTimeMillis();
                editor.putLong(PREF_FIRST_CHECKED, dateFirstChecked);
            }

            this.commit(editor);

            
            // Wait at least n checks before opening
            timePassed = dateFirstChecked + (timeToPass * 24L * 60 * 60 * 1000);
            
            switch (this.frequencyType) 
            {
            case CHECKS_AND_DAYS:
                result = (checkCt >= checksToPass) && (System.currentTimeMillis() >= timePassed); // Both Conditions Needed
                break;
            case CHECKS_OR_DAYS:
                result = (checkCt >= checksToPass) || (System.currentTimeMillis() >= timePassed); // One Condition Needed
                break;
            case CHECKS_ONLY:
                result = (checkCt >= checksToPass); // Only Checks Conditions Needed
                break;
            case DAYS_ONLY:
                result = (System.currentTimeMillis() >= timePassed); // Only time Conditions Needed
                break;
            default:
                result = false;                  
            }
        }


        return result;
    }

    public void ignoreForever()
    {
        SharedPreferences prefs = m_prefs;
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(PREF_IGNORE_FOREVER, true);
        this.commit(editor);
    }

    /**
     * Restarts the count and the time window and switches to daysToIgnore/checksToIgnore. It also
     * clears ignoreForever.
     */
    public void ignoreForNow()
    {
        SharedPreferences prefs = m_prefs;
        SharedPreferences.Editor editor = prefs.edit();

        // taking the steps to really put off the checker thanks...
        editor.putLong(PREF_FIRST_CHECKED, System.currentTimeMillis());
        editor.putLong(PREF_CHECK_COUNT, 0); 
        editor.putBoolean(PREF_IGNORE_FOR_NOW, true);
        editor.putBoolean(PREF_IGNORE_FOREVER, false);

        this.commit(editor);
    }

    public void reset()
    {
        SharedPreferences prefs = m_prefs;
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(PREF_FIRST_CHECKED, System.currentTimeMillis());
        editor.putLong(PREF_CHECK_COUNT, 0);
        editor.putBoolean(PREF_IGNORE_FOREVER, false);
        editor.putBoolean(PREF_IGNORE_FOR_NOW, false);

        this.commit(editor);
    }

    @SuppressLint("NewApi")
    protected void commit(SharedPreferences.Editor editor)
    {
        // apply() writes asynchronously and exists from API 9. commit() blocks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) { editor.apply(); }
        else { editor.commit(); }		
    }	
}
