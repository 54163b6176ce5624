package com.calsato.analytics.tracking;

/**
 * A very basic tracking object.
 */
public class Track implements ITrack {

	public String ID;

	/**
	 * ID stays null unless it is set later.
	 */
	public Track() {

	}

	public Track(String id) {

		ID = id;
	}

	@Override
	public String getID() {

		return ID;
	}
}
