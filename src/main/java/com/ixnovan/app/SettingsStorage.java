/*
 * Stores named on/off settings as 1 or 0 in the Settings_Storage table of the same IxnoVan.db file
 * that PostStorage uses. putSetting inserts a row, and when the insert throws because SETTING is
 * UNIQUE and the name already exists, it updates that row instead. getSetting reloads every row
 * into SettingsList on each call and searches that list, while getSettingFromDB queries the one
 * name and falls back to fixed defaults for some names. The constructor runs the create statement
 * itself so the table exists even when the other helper first made the file.
 */
package com.ixnovan.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnovan.app.utils.SettingsUtil;

import java.util.ArrayList;

public class SettingsStorage extends SQLiteOpenHelper
{
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "IxnoVan.db";
    private static String DB_PATH = "/data/data/" + Global.getPackageName() + "/databases/";

	// Table Names
	private static final String DATABASE_TABLE_NAME = "Settings_Storage";

	private final Context myContext;
	
	// Table create statement
	private static final String DATABASE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
			DATABASE_TABLE_NAME + " " +
			"(" +
				"ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" SETTING CHAR(50) UNIQUE NOT NULL, " +
				" VALUE INTEGER NOT NULL" +
			"); ";

	private SQLiteDatabase my_database;
	/**
	 * Rebuilt from the table by getSettings on every getSetting call.
	 */
	private ArrayList<SettingsUtil> SettingsList;

	public SettingsStorage(Context myContext)
	{
		super(myContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = myContext;
		this.SettingsList = new ArrayList<SettingsUtil>();

		SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
	}

    private void getSettings()
    {
        // Clearing first keeps repeated reloads from adding each setting again.
        this.SettingsList.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String getQuery = "SELECT SETTING, VALUE FROM "+DATABASE_TABLE_NAME+" WHERE 1";
        String[] Args = {};
        Cursor c = db.rawQuery(getQuery, Args);
        c.moveToFirst();
        while (!c.isAfterLast())
        {
            String SettingName = c.getString(c.getColumnIndex("SETTING"));
            int SettingValue = c.getInt(c.getColumnIndex("VALUE"));

            this.SettingsList.add(new SettingsUtil(SettingName, SettingValue));
            c.moveToNext();
        }
        db.close();
    }

    /**
     * Fills the in-memory list from the database through getSettings, then reads it; an unknown
     * key gives false.
     */
    public boolean getSetting(String KeyName)
    {
        getSettings();
        for (int i = 0; i < this.SettingsList.size(); i++)
        {
            // Example: a row ("Notifications", 1) gives true, ("Notifications", 0) gives false;
            // any stored value other than 1 gives false.
            if (this.SettingsList.get(i).getSettingName().compareTo(KeyName) == 0) return (this.SettingsList.get(i).getSettingValue() == 1) ? true : false;
        }
        return false;
    }

	public boolean getSettingFromDB(String KeyName)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String getQuery = "SELECT VALUE FROM "+DATABASE_TABLE_NAME+" WHERE SETTING=?;";
		String[] Args = { KeyName };
		Cursor c = db.rawQuery(getQuery, Args);
		
		// With no row, NotificationSound and DownloadImagesWifi default to false and Notifications
		// to true; any other name goes on to the read below.
		if (!c.moveToFirst())
		{
			db.close();
			if (KeyName.compareTo("NotificationSound") == 0 || KeyName.compareTo("DownloadImagesWifi") == 0) return false;
			if (KeyName.compareTo("Notifications") == 0) return true;
		}
		
		try
		{
			db.close();
            
            // The value is read as a string and parsed, so "1" gives true and "0" gives false.
            return (Integer.valueOf(c.getString(c.getColumnIndex("VALUE"))) == 1) ? true : false;
		}
		catch (Exception e)
		{
			// Any failure while reading or parsing the value gives true.
			return true;
		}
	}
	
	public void putSetting(String KeyName, Boolean Value)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("SETTING", KeyName);
        values.put("VALUE", Value ? 1 : 0);

		try
		{
			// insertOrThrow throws on the UNIQUE conflict when the setting already exists, which
			// sends control to the update.
			db.insertOrThrow(DATABASE_TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			// Both the value and the key are bound as parameters, so the existing row keeps its
			// ID.
			db.execSQL("UPDATE "+DATABASE_TABLE_NAME+" SET VALUE=? WHERE SETTING=?;", new Object[] { Value ? 1 : 0, KeyName });
		}

		db.close();
	}

	public void deleteDatabase()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Drops only this table; Post_Storage in the same file stays, and this table returns only
		// when onCreate runs again, as in the constructor.
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_NAME);
		db.close();
	}
	
	public void query(SQLiteDatabase db, String queryString)
	{
		db.execSQL(queryString);
		db.close();
	}

	@Override 
	public synchronized void close()
	{
		if( my_database != null) my_database.close();
	    
	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_TABLE_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Changing DATABASE_VERSION discards every saved setting.
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_NAME);
		onCreate(db);
		db.close();
	}
}
