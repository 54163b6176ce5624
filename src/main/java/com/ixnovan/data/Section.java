/*
 * Holds a navigation section with id, label, nested child sections in pages, branding, a link, a
 * posts link and a sponsored flag, and passes it between Android components as a Parcelable. The
 * public constructor fills every object field with an empty instance, so callers can set
 * sub-fields without null checks. The Parcel constructor instead takes whatever was written.
 * Reading and writing follow one fixed field order.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Section implements Parcelable
{	
	/*
	 * Properties
	 */
	public String id;
	public String label;
	public ArrayList<Section> pages;
	public Branding branding;
	public Link link;
	public Link posts;
	public boolean sponsored;
	
	/*
	 * Public
	 */
	public Section clone()
	{
		// Shallow copy: pages, branding and both links are shared with the original.
		Section data = new Section();
		
		data.id = id;
		data.label = label;
		data.link = link;
		data.posts = posts;
		data.pages = pages;
		data.branding = branding;
		data.sponsored = sponsored;
		
		return data;
	}
	

	/*
	 * Parcelable Methods/Methods
	 */
	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>()
	{
	    public Section createFromParcel(Parcel in)
	    {
	        return new Section(in);
	    }
	
	    public Section[] newArray(int size)
	    {
	        return new Section[size];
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
		out.writeList(pages);
		out.writeParcelable(branding, flags);
		out.writeParcelable(link, flags);
		out.writeParcelable(posts, flags);
		// The flag travels as int 1 or 0, and the reader treats only 1 as true.
		out.writeInt(sponsored ? 1 : 0);
	}
	
	/*
	 * Constructors
	 */
	public Section()
	{
		branding = new Branding();
		link = new Link();
		pages = new ArrayList<Section>();
		posts = new Link();
	}
	
	private Section(Parcel in)
	{
		id = in.readString();
		label = in.readString();
		// pages holds Sections, so Section's own class loader is used to rebuild the nested
		// entries.
		pages = in.readArrayList(Section.class.getClassLoader());
		branding = in.readParcelable(Branding.class.getClassLoader());
		link = in.readParcelable(Link.class.getClassLoader());
		posts = in.readParcelable(Link.class.getClassLoader());
		sponsored = (in.readInt() == 1);
	}
}
