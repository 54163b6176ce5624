package com.jalsator.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded once from the assets' fonts/ folder and kept by name.
 */
public class FontRegistry
{
	protected static final HashMap<String, Typeface> k_fonts = new HashMap<String, Typeface>();
	
	/**
	 * Returns null for a null name or a font that is not in the assets.
	 */
	public static synchronized Typeface get(String p_name, Context p_context)
	{
		if (p_name == null)
		{
			return null;
		}
		
		Typeface font = k_fonts.get(p_name);
		
		if (font == null)
		{
			font = load("fonts/" + p_name, p_context);
			
			if (font != null)
			{
				k_fonts.put(p_name, font);
			}
		}
		
		return font;
	}
	
	protected static Typeface load(String p_path, Context p_context)
	{
		try
		{
			return Typeface.createFromAsset(p_context.getAssets(), p_path);
		}
		catch (Throwable e)
		{
			return null;
		}
	}
}
