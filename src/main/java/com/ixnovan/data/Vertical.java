/*
 * Holds a top-level vertical with id, label, its list of SubVertical entries, branding, a link, a
 * posts link and a sponsored flag, and passes it between Android components as a Parcelable.
 * Unlike Section, its public constructor leaves every object field null until it is set.
 * writeToParcel and the Parcel constructor share one field order, which ends with the sponsored
 * flag stored as an int.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Vertical implements Parcelable
{	
	/*
	 * Properties
	 */
	public String id;
	public String label;
	public ArrayList<SubVertical> subverticals;
	public Branding branding;
	public Link link;
	public Link posts;
	public boolean sponsored;
	
	/*
	 * Public
	 */
	public Vertical clone()
	{
		// Shallow copy: subverticals, branding and both links are shared with the original.
		Vertical data = new Vertical();
		
		data.id = id;
		data.label = label;
		data.subverticals = subverticals;
		data.branding = branding;
		data.link = link;
		data.posts = posts;
		data.sponsored = sponsored;
		
		return data;
	}
	

	/*
	 * Parcelable Methods/Methods
	 */
	public static final Parcelable.Creator<Vertical> CREATOR = new Parcelable.Creator<Vertical>()
	{
	    public Vertical createFromParcel(Parcel in)
	    {
	        return new Vertical(in);
	    }
	
	    public Vertical[] newArray(int size)
	    {
	        return new Vertical[size];
	    }
	};
	
	public int describeContents()
    {
        return 0;
    }
	
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(label);
		out.writeList(subverticals);
		out.writeParcelable(branding, flags);
		out.writeParcelable(link, flags);
		out.writeParcelable(posts, flags);
		// Stored as 1 or 0; reading treats only 1 as true.
		out.writeInt(sponsored ? 1 : 0);
	}
	
	/*
	 * Constructors
	 */
	public Vertical()
	{
		
	}
	
	private Vertical(Parcel in)
	{
		id = in.readString();
		label = in.readString();
		subverticals = in.readArrayList(SubVertical.class.getClassLoader());
		branding = in.readParcelable(Branding.class.getClassLoader());
		link = in.readParcelable(Link.class.getClassLoader());
		posts = in.readParcelable(Link.class.getClassLoader());
		sponsored = (in.readInt() == 1);
	}
}
