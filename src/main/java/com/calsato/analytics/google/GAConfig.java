/*
 * Parcelable holder for one Google Analytics setup: an on/off flag, a sampling rate kept as text,
 * and a list of GASuite entries. The CREATOR and the private Parcel constructor rebuild it from
 * what writeToParcel wrote.
 */
package com.calsato.analytics.google;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds information about a given Google Analytics configuration
 * Looks something like:
 * enabled: true
 * samplingRate: 50
 * suites: [
 *    { name: 'Google Analytics',
 *      trackingID: 'UA-XXXXXXXX-X'
 *    }
 * ]
 */
public class GAConfig implements Parcelable {

	public static final Creator<GAConfig> CREATOR = new Creator<GAConfig>() {
		public GAConfig createFromParcel(Parcel in) {
			return new GAConfig(in);
		}

		public GAConfig[] newArray(int size) {
			return new GAConfig[size];
		}
	};

	public boolean enabled;
	public String samplingRate;
	public ArrayList<GASuite> suites;

	public GAConfig() {

	}

	public GAConfig( boolean enabled, ArrayList<GASuite> suites ) {
		// The sampling rate is left null.
		this( enabled, suites, null );
	}

	public GAConfig( boolean enabled, ArrayList<GASuite> suites, String samplingRate ) {
		this.enabled = enabled;
		this.suites = suites;
		this.samplingRate = samplingRate;
	}

	/**
	 * Only the field references are copied, so the clone and this object share one suites list.
	 */
	public Object clone() {
		GAConfig clone = new GAConfig();
		clone.enabled = this.enabled;
		clone.samplingRate = this.samplingRate;
		clone.suites = this.suites;
		return clone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The fields are written in this order, and the Parcel constructor must read them back in
		// the same order.
		out.writeInt( enabled ? 1 : 0 );
		out.writeString( samplingRate );
		out.writeList( suites );
	}

	private GAConfig( Parcel in ) {
		// Any stored value other than 1 reads back as false.
		enabled = in.readInt() == 1;
		samplingRate = in.readString();
		// GASuite's class loader is passed so the list's GASuite entries can be rebuilt.
		suites = in.readArrayList( GASuite.class.getClassLoader() );
	}
}
