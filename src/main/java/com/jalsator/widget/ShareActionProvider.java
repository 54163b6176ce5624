package com.jalsator.widget;

import android.content.Context;

/**
 * The support library's share action provider, named in menus through app:actionProviderClass.
 */
public class ShareActionProvider extends android.support.v7.widget.ShareActionProvider
{
	/** The history file of a share list whose caller names none. */
	protected static final String RUN_SHARE_HISTORY_FILE_NAME = "run_share_history.xml";

	public ShareActionProvider(Context p_context)
	{
		super(p_context);
	}

	/**
	 * A null name keeps no share history between the app's runs. The support library's list records each pick in a
	 * history file and throws on a pick without one, so that history goes to a file removed here: the run's list
	 * reads it first after this and keeps it in memory from then on.
	 */
	@Override
	public void setShareHistoryFileName(String p_shareHistoryFile)
	{
		if (p_shareHistoryFile == null) {
			p_shareHistoryFile = RUN_SHARE_HISTORY_FILE_NAME;
			getContext().deleteFile(p_shareHistoryFile);
		}
		super.setShareHistoryFileName(p_shareHistoryFile);
	}
}
