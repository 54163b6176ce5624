/*
 * Parcelable page of comments, carried across Android parcels, holding links, paging info and
 * three comment lists: ordinary, bleachered and featured entries.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentCollection implements Parcelable{
	
	/**
	 * Reads the lists back with readArrayList, using the element class loader, in the same order
	 * writeToParcel writes them. A list that was written as null comes back null.
	 */
	private CommentCollection(Parcel p_in){
		links = p_in.readArrayList(Link.class.getClassLoader());
		pagination = p_in.readParcelable(Pagination.class.getClassLoader());
		entries = p_in.readArrayList(CommentEntry.class.getClassLoader());
		bleachered_entries = p_in.readArrayList(CommentEntry.class.getClassLoader());
		featured_entries = p_in.readArrayList(CommentEntry.class.getClassLoader());
	}
	
	/**
	 * Makes a shallow copy that shares every list and the Pagination object, so adding to a list
	 * in the copy also adds to it in the source.
	 */
	public CommentCollection clone(){
		CommentCollection data = new CommentCollection();
		data.links = links;
		data.pagination = pagination;
		data.entries = entries;
		data.bleachered_entries = bleachered_entries;
		data.featured_entries = featured_entries;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		// writeList records each element's type, which lets readArrayList rebuild the Link and
		// CommentEntry objects on the reading side.
		p_out.writeList(links);
		p_out.writeParcelable(pagination, p_flags);
		p_out.writeList(entries);
		p_out.writeList(bleachered_entries);
		p_out.writeList(featured_entries);
	}
	
    public static final Parcelable.Creator<CommentCollection> CREATOR
            = new Parcelable.Creator<CommentCollection>() {
        public CommentCollection createFromParcel(Parcel in) {
            return new CommentCollection(in);
        }

        public CommentCollection[] newArray(int size) {
        	return new CommentCollection[size];
        }
    };
    
	// properties
	public ArrayList<Link> links;
	public Pagination pagination;
	public ArrayList<CommentEntry> entries;
	public ArrayList<CommentEntry> bleachered_entries;
	public ArrayList<CommentEntry> featured_entries;
	
	public CommentCollection(){}

}
