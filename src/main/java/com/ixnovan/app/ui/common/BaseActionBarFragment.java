package com.ixnovan.app.ui.common;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.ixnovan.app.MainActivity;
import com.ixnovan.app.R;
import com.jalsator.app.BaseFragment;

/**
 * Base for fragments that drive the support action bar. The host must be an ActionBarActivity;
 * onResume also sets MainActivity's arrow when the host is MainActivity (test screens host these too).
 */
public class BaseActionBarFragment extends BaseFragment {

	protected void setActionBarTitle(String p_value) {

		ActionBarActivity activity = (ActionBarActivity)getActivity();
		if (activity != null) {
			activity.getSupportActionBar().setTitle(p_value);
		}
	}

	protected void showActionBar(boolean p_value) {

		ActionBarActivity activity = (ActionBarActivity)getActivity();
		if (activity != null) {
			ActionBar bar = activity.getSupportActionBar();
			if (p_value) {
				bar.show();
			} else {
				bar.hide();
			}
		}
	}

	protected void showBackOnActionBar(boolean p_value) {

		ActionBarActivity activity = (ActionBarActivity)getActivity();
		if (activity != null) {
			ActionBar bar = activity.getSupportActionBar();
			// true shows the previous-item arrow as the home indicator; false shows the drawer
			// icon.
			bar.setHomeAsUpIndicator(p_value ? R.drawable.ic_action_previous_item : R.drawable.ic_drawer);
		}
	}

	/**
	 * Resets the action bar to standard navigation with the home/up arrow shown.
	 */
	@Override
	public void onResume() {

		super.onResume();

		// Unlike the helpers above, there is no null check here; onResume runs only while the
		// fragment is attached.
		ActionBar bar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		showActionBarArrow();
	}

	/**
	 * Shows MainActivity's arrow; does nothing under any other host.
	 */
	protected void showActionBarArrow() {
		if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).showActionBarArrow();
	}
}
