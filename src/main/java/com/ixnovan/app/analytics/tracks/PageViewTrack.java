/*
 * Track of type pageViewed carrying the section name that PageViewHandler uses as the screen name.
 */
package com.ixnovan.app.analytics.tracks;

import com.jalsator.analytics.Track;

public class PageViewTrack extends Track {

	public static final String TYPE = "pageViewed";
	
	public String section;
	
	public PageViewTrack(String section) {
		super(TYPE);
		this.section = section;
	}

}
