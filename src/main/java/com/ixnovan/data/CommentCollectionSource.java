/*
 * Parcelable that pairs a Link with an int count; Post uses it as its comments field.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentCollectionSource implements Parcelable{
	
	/**
	 * Reads the link and then the count, mirroring writeToParcel, so the two methods must always
	 * change together.
	 */
	private CommentCollectionSource(Parcel p_in){
		link = p_in.readParcelable(Link.class.getClassLoader());
		count = p_in.readInt();
	}
	
	/**
	 * Copies the count by value but shares the same Link object with the source, so editing the
	 * copy's link also edits the original's.
	 */
	public CommentCollectionSource clone(){
		CommentCollectionSource data = new CommentCollectionSource();
		data.link = link;
		data.count = count;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeParcelable(link, p_flags);
		p_out.writeInt(count);
	}
	
    public static final Parcelable.Creator<CommentCollectionSource> CREATOR
            = new Parcelable.Creator<CommentCollectionSource>() {
        public CommentCollectionSource createFromParcel(Parcel in) {
            return new CommentCollectionSource(in);
        }

        public CommentCollectionSource[] newArray(int size) {
        	return new CommentCollectionSource[size];
        }
    };
    
	// properties
	public Link link;
	public int count;
	
	public CommentCollectionSource(){}

}
