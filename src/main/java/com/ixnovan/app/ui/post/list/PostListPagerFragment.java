/*
 * Shows one swipeable page per Section and keeps the action bar title and page-view tracking in
 * step with the selected page. newInstance stores the sections and a start index, and onCreateView
 * reads them once, then builds the pager, the adapter and the refresh views. Because the instance
 * is retained, these objects are kept when the activity is recreated. m_index is the shared record
 * of the current page: swipes update it through the page listener unless m_indexLocked is set
 * between onPause and onResume, and onResume pushes it back into the pager. The options menu
 * offers share, settings, feedback e-mail and an endpoint switch that restarts the app.
 */
package com.ixnovan.app.ui.post.list;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.R;
import com.ixnovan.app.analytics.tracks.PageViewTrack;
import com.ixnovan.app.events.OpenSettings;
import com.ixnovan.app.ui.common.BaseActionBarFragment;
import com.ixnovan.app.utils.SectionDataUtil;
import com.ixnovan.data.Section;
import com.jalsator.analytics.TrackingManager;
import com.jalsator.commands.CommandEvent;
import com.jalsator.intents.EmailIntent;
import com.jalsator.intents.ShareIntent;
import com.jalsator.utils.AppUtil;
import com.jalsator.utils.ViewUtil;
import com.jalsator.widget.UIViewPager;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public class PostListPagerFragment extends BaseActionBarFragment
{
	/* CONSTANTS */
	public static final String TAG = PostListPagerFragment.class.getCanonicalName();
	
	/* INJECTED VARIABLES */
	@Inject protected Bus m_dispatcher;
	@Inject protected TrackingManager m_trackingMgr;
	
	/* VARIABLES */
	protected int m_index;
	/**
	 * onPause sets this and onResume clears it; while it is set, page-selected callbacks leave
	 * m_index, the title and tracking untouched, so onResume can put the pager back on the
	 * remembered page.
	 */
	protected boolean m_indexLocked;
	
	/* DATA VARIABLES */
	protected ArrayList<? extends Parcelable> m_sections;
	
	/* UI VARIABLES */
	protected UIViewPager m_uiPager;
	protected PostListPagerAdapter m_postListsAdapter;
	
	/**
	 * The refresh menu item shows m_uiRefreshEnabled as its action view, and tapping that view
	 * refreshes only the adapter's selected page.
	 */
	protected MenuItem m_uiRefreshBtn;
	protected ImageView m_uiRefreshEnabled;
	protected View m_uiRefreshDisabled;
	
	/**
	 * Every new instance starts at index 0; onCreateView reads the section list back from these
	 * arguments when there is no saved state.
	 */
	public static PostListPagerFragment newInstance(ArrayList<Section> p_sections)
	{
		PostListPagerFragment f  = new PostListPagerFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", 0);
		args.putParcelableArrayList("sections", p_sections);

		f.setArguments(args);

		return f;
	}
	
	public void setID(String p_value)
	{
		// find returns -1 when no section in m_sections matches the id.
		int index = SectionDataUtil.find(p_value, (ArrayList<Section>)m_sections);
		
		// A known id that differs from the current page jumps there without animation and
		// retitles. The current id does nothing, and an unknown id only becomes the title. With
		// sections [home, latest, sports] and m_index 0, setID("sports") moves to page 2, while
		// setID("weather") leaves the pager on page 0 titled "weather".
		if(index != -1 && index != m_index)
		{
			m_index = index;
			
			m_uiPager.setCurrentItem(m_index, false);
			
			drawTitle();
		}
		else if(index == -1)
		{
			drawTitle(p_value);
		}
	}
	
	protected void drawTitle()
	{
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		
		// getActivity() is null while the fragment is detached, so the title is skipped then;
		// m_index must be a valid position in m_sections.
		if(activity != null)
		{
			setActionBarTitle(((Section)m_sections.get(m_index)).label);
		}
	}
	
	protected void drawTitle(String TitleValue)
	{
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		
		if(activity != null)
		{
			setActionBarTitle(TitleValue);
		}
	}
	
	protected void trackView()
	{
		// The page name is the current section's id prefixed with "River:", for example
		// "River:home".
		m_trackingMgr.track(new PageViewTrack("River:"+((Section)m_sections.get(m_index)).id));
	}
	
	@Override
	public void onCreate(Bundle p_state)
	{
		super.onCreate(p_state);
		
		setMenuVisibility(true);

		setHasOptionsMenu(true);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreateOptionsMenu(Menu p_menu, MenuInflater p_inflater)
	{
		// The menu is cleared first, so it holds only the items from main_menu.
		p_menu.clear();
		p_inflater.inflate(R.menu.main_menu, p_menu);

		m_uiRefreshBtn = p_menu.findItem(R.id.refreshBtn); 

		MenuItemCompat.setActionView(m_uiRefreshBtn, m_uiRefreshEnabled);
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
	{
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);
		
		Context ctx = getActivity();
		// A saved bundle takes precedence over the arguments, but onSaveInstanceState writes only
		// "sections", so getInt("index") on a saved bundle returns its default of 0.
		Bundle args = p_savedInstanceState == null ? getArguments() : p_savedInstanceState;

		// The pager is built only on the first call. On later calls the retained instance calls
		// remove() on its existing pager and returns that same pager.
		if(m_uiPager == null)
		{
			m_index = args.getInt("index");
			m_sections = args.getParcelableArrayList("sections");

			/* INIT TABS */

			m_postListsAdapter = new PostListPagerAdapter(getActivity(), getFragmentManager(), (ArrayList)m_sections);

			m_uiPager = new UIViewPager(getActivity());

			// The pager is created in code rather than inflated, so it gets a generated id.
			m_uiPager.setId(ViewUtil.generateViewId());
			m_uiPager.setAdapter(m_postListsAdapter);
			m_uiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}
				@Override
				public void onPageSelected(int position) {
					
					// A page is selected here only while the fragment is not paused; that page
					// becomes m_index and is retitled and tracked.
					if(!m_indexLocked)
					{
						m_index = position;
						
						drawTitle();
						trackView();
					}
				}
				@Override
				public void onPageScrollStateChanged(int state) 
				{
					((MainActivity)PostListPagerFragment.this.getActivity()).pageScrolled(state);
				}
				
			});
			
			// Shows the initial page without animation.
			m_uiPager.setCurrentItem(m_index, false);
			
			/* INIT NAV BAR */

			
			m_uiRefreshEnabled = new ImageView(ctx); 
			m_uiRefreshEnabled.setImageResource(R.drawable.ic_action_refresh);
			m_uiRefreshEnabled.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
					m_postListsAdapter.getSelectedItem().refreshPosts();
					
				}
				
			});

			m_uiRefreshDisabled = p_inflater.inflate(R.layout.navbar_progress, null, false);
		}
		else
		{
			m_uiPager.remove();
		}

		// Retaining the instance keeps m_uiPager alive across activity recreation, which is what
		// makes the else branch above run.
		setRetainInstance(true);
		
		return m_uiPager;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Context ctx = getActivity();
		// The package info supplies the app version for the feedback e-mail body.
		PackageInfo info = AppUtil.getPackageInfo(ctx);
		Resources res = getResources();

		if(item.getItemId() == R.id.shareBtn)
		{
			ShareIntent.createAndStart(ctx, res.getString(R.string.share_app_title), res.getString(R.string.share_app_message));
		}
		else if(item.getItemId() == R.id.settingsBtn)
		{
			m_dispatcher.post(new CommandEvent("openSettings", new OpenSettings()));
		}
        else if(item.getItemId() == R.id.feedbackBtn)
        {
        	// The feedback body lists the app version, the OS release, the kernel version from
        	// os.version, the device and the model, one per line with CRLF breaks.
        	EmailIntent.createAndStart(ctx, res.getString(R.string.feedback_email), res.getString(R.string.feedback_title), "App Version: "+info.versionName+"\r\n Android Version: "+Build.VERSION.RELEASE+"\r\n Kernel Version: "+System.getProperty("os.version")+"\r\n Device: "+Build.DEVICE+"\r\n Model: "+Build.MODEL);
        }else if (item.getItemId() == R.id.changeAPIBtn){
        	Dialog APIChanger = onChangeAPI();
			APIChanger.show();
        }

		// Returns true for every item, including ids not matched above, so each selection is
		// reported as handled.
		return true;
	}
	
	public Dialog onChangeAPI(){
    	
	  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	  
	  // Environments is loaded from the same array the dialog lists, so which indexes straight
	  // into it.
	  final String[] Environments = getResources().getStringArray(R.array.environmentsArray);
      // Set the dialog title
      	builder.setTitle(R.string.changeapi)
      	.setItems(R.array.environmentsArray, new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int which) {
         	  // Set the preference then restart the app
         	  SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
         	  // The chosen entry is stored under APIEndpoint and committed synchronously before
         	  // the cache is trimmed. The launch intent then restarts the app with NEW_TASK and
         	  // CLEAR_TOP.
         	  editor.putString("APIEndpoint", Environments[which]);
         	  editor.commit();
         	  MainActivity.trimCache(getActivity().getApplicationContext());
         	  Intent i = (getActivity().getApplicationContext()).getPackageManager().getLaunchIntentForPackage( getActivity().getApplicationContext().getPackageName() );
         	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         	  startActivity(i);
            }
      	});    	    
	
	  return builder.create();       
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		m_indexLocked = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		m_indexLocked = false;
		
		// The pager may have moved while the fragment was paused, so it is set back to m_index
		// without animation.
		if(m_uiPager.getCurrentItem() != m_index)
		{
			m_uiPager.setCurrentItem(m_index, false);
		}
		
		drawTitle();
		trackView();
		showBackOnActionBar(false);
		
		((MainActivity)getActivity()).showActionBarArrow();
	}

	@Override
	public void onSaveInstanceState(Bundle p_outState) 
	{
		super.onSaveInstanceState(p_outState);

		// Only the sections are saved; the index is not.
		p_outState.putParcelableArrayList("sections", m_sections);
	}
 
}
