package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who an image is credited to: href, then title, in that order in the parcel.
 */
public class Credit implements Parcelable{
	
	private Credit(Parcel p_in){
		href = p_in.readString();
		title = p_in.readString();
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(href);
		p_out.writeString(title);
	}

    public static final Parcelable.Creator<Credit> CREATOR
            = new Parcelable.Creator<Credit>() {
        public Credit createFromParcel(Parcel in) {
            return new Credit(in);
        }

        public Credit[] newArray(int size) {
        	return new Credit[size];
        }
    };
    
	// properties
	public String href;
	public String title;
	
	public Credit(){}
}
