/*
 * Reads the app's label, version code and version name from the PackageManager on the first
 * getInfo call and keeps them in a static field, so later calls return that same object without
 * another lookup.
 */
package com.jalsator.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo
{
	protected String m_name;
	protected int    m_versionCode;
	protected String m_versionName;	
	
	private AppInfo()
	{
		super();
	}
		
	public String name()         { return m_name; }
	public int    versionCode()  { return m_versionCode; }
	public String versionName()  { return m_versionName; }
	
	//--------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------

	protected static AppInfo k_INFO;
	
	public static AppInfo getInfo(Context context)
	{
		AppInfo info = null;

		if (k_INFO == null)
		{
		    PackageManager  pm = context.getPackageManager();
		    ApplicationInfo ai;
	
		    info = new AppInfo();
	
		    try
		    {
		    	ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
	
		        PackageInfo pi = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
		        	
				info.m_name        = pm.getApplicationLabel(ai).toString();
				info.m_versionCode = pi.versionCode;
				info.m_versionName = pi.versionName;
	
				// The cache is set only after every field is filled, so if a lookup throws, the
				// caller gets an object with null fields and the next call tries again.
				k_INFO = info;
		    }
		    catch (Exception e) {}			
		}
		else { info = k_INFO; }
		
		return info;
	}
}
