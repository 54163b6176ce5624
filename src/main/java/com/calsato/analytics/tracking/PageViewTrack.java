package com.calsato.analytics.tracking;

/**
 * A track object for page views
 */
public class PageViewTrack extends Track {

	/**
	 * Used as the track ID, so the page-view handler must be added under this key.
	 */
	public static final String TYPE = "pageViewed";

	public String section;

	public PageViewTrack( String section ) {
		super( TYPE );
		this.section = section;
	}
}
