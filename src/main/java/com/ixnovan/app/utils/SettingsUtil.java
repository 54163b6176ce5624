/*
 * Immutable pair of a setting name and its integer value, both fixed at construction.
 */
package com.ixnovan.app.utils;

public class SettingsUtil
{
	private String SettingName;
	private int SettingValue;
	
	public SettingsUtil(String sName, int sValue)
	{
		SettingName = sName;
		SettingValue = sValue;
	}
	
	public String getSettingName()
	{
		return SettingName;
	}
	
	public int getSettingValue()
	{
		return SettingValue;
	}
}
