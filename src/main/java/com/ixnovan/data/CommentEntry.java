/*
 * Parcelable record for a single comment: id, author string, text, up and down ratings, date and a
 * list of replies.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class CommentEntry implements Parcelable{
	
	private CommentEntry(Parcel p_in){
		id = p_in.readString();
		author = p_in.readString();
		content = p_in.readString();
		rate_up = p_in.readInt();
		rate_down = p_in.readInt();
		// The date travels as milliseconds since the epoch and is rebuilt here as a new Date.
		date = new Date(p_in.readLong());
		replies = p_in.readArrayList(Link.class.getClassLoader());
	}
	
	/**
	 * Makes a shallow copy: the Date and the replies list are shared, so mutating either through
	 * the copy also affects the original.
	 */
	public CommentEntry clone(){
		CommentEntry data = new CommentEntry();
		data.id = id;
		data.author = author;
		data.content = content;
		data.rate_down = rate_down;
		data.rate_up = rate_up;
		data.date = date;
		data.replies = replies;
		return data;
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(id);
		p_out.writeString(author);
		p_out.writeString(content);
		p_out.writeInt(rate_up);
		p_out.writeInt(rate_down);
		// date must be set before parceling, because getTime is called on it directly and the
		// no-argument constructor leaves it null.
		p_out.writeLong(date.getTime());
		p_out.writeList(replies);
	}
	
    public static final Parcelable.Creator<CommentEntry> CREATOR
            = new Parcelable.Creator<CommentEntry>() {
        public CommentEntry createFromParcel(Parcel in) {
            return new CommentEntry(in);
        }

        public CommentEntry[] newArray(int size) {
        	return new CommentEntry[size];
        }
    };
    
	// properties
	public String id;
	public String author;
	public String content;
	public int rate_up;
	public int rate_down;
	public Date date;
	public ArrayList<CommentEntry> replies;
	
	public CommentEntry(){ }

}
