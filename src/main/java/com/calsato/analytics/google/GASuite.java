/*
 * Parcelable holder for one Google Analytics suite, made of a display name and a tracking ID.
 * Parcels carry both strings, and CREATOR rebuilds a suite from them.
 */
package com.calsato.analytics.google;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds information about a given Google Analytics Suite
 * Looks like:
 * name: 'Google Analytics',
 * trackingID: 'UA-XXXXXXXX-X'
 */
public class GASuite implements Parcelable {

	public static final Creator<GASuite> CREATOR = new Creator<GASuite>() {
		public GASuite createFromParcel(Parcel in) {
			return new GASuite(in);
		}

		public GASuite[] newArray(int size) {
			return new GASuite[size];
		}
	};

	public String name;

	public String trackingID;

	public GASuite() {

	}

	public GASuite(String trackingID) {

		// The name is left null.
		this( trackingID, null );
	}

	public GASuite(String trackingID, String name) {

		this.name = name;
		this.trackingID = trackingID;
	}

	/**
	 * Both fields are strings, so copying the references gives a separate suite with the same
	 * values.
	 */
	public Object clone() {

		GASuite clone = new GASuite();
		clone.name = this.name;
		clone.trackingID = this.trackingID;
		return clone;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel( Parcel out, int flags ) {

		// Name goes first and tracking ID second, and the Parcel constructor reads them in that
		// order.
		out.writeString( name );
		out.writeString( trackingID );
	}

	private GASuite( Parcel in ) {

		name = in.readString();
		trackingID = in.readString();
	}
}
