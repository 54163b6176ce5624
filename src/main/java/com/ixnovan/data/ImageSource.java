/*
 * Parcelable wrapper around one image location string, src, which the image loader passes to its
 * load request.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSource implements Parcelable{
	
	private ImageSource(Parcel p_in){
		src = p_in.readString();
	}
	
	/**
	 * src is an immutable String, so the copy is fully independent of the source.
	 */
	public ImageSource clone(){
		ImageSource data = new ImageSource();
		data.src = src;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(src);
	}

    public static final Parcelable.Creator<ImageSource> CREATOR
            = new Parcelable.Creator<ImageSource>() {
        public ImageSource createFromParcel(Parcel in) {
            return new ImageSource(in);
        }

        public ImageSource[] newArray(int size) {
        	return new ImageSource[size];
        }
    };
    
	// properties
	public String src;
	
	public ImageSource(){}
}
