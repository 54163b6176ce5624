/*
 * Carries a section's colour as a Parcelable; the parcel holds just that one string, and CREATOR
 * rebuilds the object through the private parcel constructor.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section's colour: six hex digits without '#'.
 */
public class Branding implements Parcelable{
	
	private Branding(Parcel p_in){
		// Must read exactly what writeToParcel writes, in the same order, so a new field goes into
		// both.
		color = p_in.readString();
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(color);
	}

    public static final Parcelable.Creator<Branding> CREATOR
            = new Parcelable.Creator<Branding>() {
        public Branding createFromParcel(Parcel in) {
            return new Branding(in);
        }

        public Branding[] newArray(int size) {
        	return new Branding[size];
        }
    };
    
	// properties
	public String color;
	
	public Branding(){}
}
