/*
 * Parcelable paging state made of three ints: current page, items per page and total.
 * CommentCollection carries it.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Pagination implements Parcelable{
	
	/**
	 * Reads page, numPerPage and total in write order. Because all three are ints, swapping any
	 * two would silently mix up the values.
	 */
	private Pagination(Parcel p_in){
		page = p_in.readInt();
		numPerPage = p_in.readInt();
		total = p_in.readInt();
	}
	
	/**
	 * All fields are primitives, so the copy is fully independent of the source.
	 */
	public Pagination clone(){
		Pagination data = new Pagination();
		data.page = page;
		data.numPerPage = numPerPage;
		data.total = total;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeInt(page);
		p_out.writeInt(numPerPage);
		p_out.writeInt(total);
	}
	
    public static final Parcelable.Creator<Pagination> CREATOR
            = new Parcelable.Creator<Pagination>() {
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        public Pagination[] newArray(int size) {
        	return new Pagination[size];
        }
    };
    
	// properties
	public int page;
	public int numPerPage;
	public int total;
	
	public Pagination(){}

}
