package com.ixnovan.app.ads;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovan.app.ads.utils.AdUtil;

import java.util.Map;

/**
 * The ads screen of the menu's ad option: a page over the app that lists the ad unit of each
 * section's post list, as AdUtil builds it from the ad-path table. Back closes it.
 */
public class AdManager
{
	public static final String TAG = "ads";
	
	protected static boolean s_shown = false;
	
	/**
	 * true while the ads screen is shown.
	 */
	public static boolean isAdsFragmentOption()
	{
		return s_shown;
	}
	
	public static void toggleAdsFragment(FragmentActivity p_activity, boolean p_show)
	{
		FragmentManager fragmentMgr = p_activity.getSupportFragmentManager();
		Fragment shown = fragmentMgr.findFragmentByTag(TAG);
		
		if (p_show && shown == null)
		{
			fragmentMgr.beginTransaction().add(android.R.id.content, new AdsFragment(), TAG).commit();
		}
		else if (!p_show && shown != null)
		{
			fragmentMgr.beginTransaction().remove(shown).commit();
		}
		
		s_shown = p_show;
	}
	
	public static class AdsFragment extends Fragment
	{
		@Override
		public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
		{
			StringBuilder text = new StringBuilder("Ad units\n\n");
			for (Map.Entry<String, String> route : AdUtil.getAdPaths().entrySet())
			{
				text.append(route.getKey()).append('\n')
					.append(AdUtil.getAdRoot()).append(AdUtil.obtainAdRoute(route.getKey())).append("/Homepage\n\n");
			}
			
			TextView label = new TextView(getActivity());
			label.setText(text);
			label.setTextColor(Color.BLACK);
			label.setPadding(32, 32, 32, 32);
			
			ScrollView page = new ScrollView(getActivity());
			page.setBackgroundColor(Color.WHITE);
			page.setClickable(true);
			page.addView(label);
			return page;
		}
	}
}
