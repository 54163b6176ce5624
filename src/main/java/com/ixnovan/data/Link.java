/*
 * Parcelable link record of three strings, nested inside posts, authors, comment collections and
 * comment sources.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Link implements Parcelable{
	
	/**
	 * Reads rel, href and title in the same order writeToParcel writes them.
	 */
	private Link(Parcel p_in){
		rel = p_in.readString();
		href = p_in.readString();
		title = p_in.readString();
	}
	
	/**
	 * All three fields are Strings, so the copy shares nothing mutable with the source.
	 */
	public Link clone(){
		Link data = new Link();
		data.rel = rel;
		data.href = href;
		data.title = title;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(rel);
		p_out.writeString(href);
		p_out.writeString(title);
	}

    public static final Parcelable.Creator<Link> CREATOR
            = new Parcelable.Creator<Link>() {
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        public Link[] newArray(int size) {
        	return new Link[size];
        }
    };
    
	// properties
	/*
	 * rel = relationship, href = url, title = title of the link
	 */
	public String rel;
	public String href;
	public String title;
	
	public Link(){}
	
}
