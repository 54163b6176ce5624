/*
 * Holds a publication's name and link and passes them between Android components as a Parcelable.
 * writeToParcel writes link then name, and the private Parcel constructor reads them back in that
 * order.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Publication implements Parcelable
{	
	/*
	 * Properties
	 */
	public Link link;
	public String name;
	
	/*
	 * Public
	 */
	public Publication clone()
	{
		// Shallow copy: the clone refers to the same Link object.
		Publication data = new Publication();
		
		data.link = link;
		data.name = name;
		
		return data;
	}
	

	/*
	 * Parcelable Methods/Methods
	 */
	public static final Parcelable.Creator<Publication> CREATOR = new Parcelable.Creator<Publication>()
	{
	    public Publication createFromParcel(Parcel in)
	    {
	        return new Publication(in);
	    }
	
	    public Publication[] newArray(int size)
	    {
	        return new Publication[size];
	    }
	};
	
	public int describeContents()
    {
        return 0;
    }
	
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(link, flags);
		out.writeString(name);
	}
	
	/*
	 * Constructors
	 */
	public Publication()
	{
		
	}
	
	private Publication(Parcel in)
	{
		// The read order must mirror writeToParcel, or values land in the wrong fields.
		link = in.readParcelable(Link.class.getClassLoader());
		name = in.readString();
	}
}
