/*
 * Parcelable image record holding a caption, a credit and four ImageSource variants (original,
 * thumbnail, medium and large). Posts use it for their image and images fields, and the widget's
 * image loader reads original.src from it.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable{
	
	/**
	 * Reads caption, credit and then the four sources, in the same order writeToParcel writes
	 * them.
	 */
	private Image(Parcel p_in){
		caption = p_in.readString();
		credit = p_in.readParcelable(Credit.class.getClassLoader());
		original = p_in.readParcelable(ImageSource.class.getClassLoader());
		thumbnail = p_in.readParcelable(ImageSource.class.getClassLoader());
		medium = p_in.readParcelable(ImageSource.class.getClassLoader());
		large = p_in.readParcelable(ImageSource.class.getClassLoader());
	}
	
	/**
	 * Makes a shallow copy; the copy and the source share the same Credit and ImageSource objects.
	 */
	public Image clone(){
		Image data = new Image();
		data.caption = caption;
		data.credit = credit;
		data.original = original; 
		data.thumbnail = thumbnail; 
		data.medium = medium; 
		data.large = large;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(caption);
		p_out.writeParcelable(credit, p_flags);
		p_out.writeParcelable(original, p_flags);
		p_out.writeParcelable(thumbnail, p_flags);
		p_out.writeParcelable(medium, p_flags);
		p_out.writeParcelable(large, p_flags);
	}

    public static final Parcelable.Creator<Image> CREATOR
            = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
        	return new Image[size];
        }
    };
    
	// properties
	public String caption;
	public Credit credit;
	public ImageSource original;
	public ImageSource thumbnail;
	public ImageSource medium;
	public ImageSource large;
	
	public Image(){}
}
