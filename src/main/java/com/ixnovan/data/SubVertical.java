/*
 * Holds a named sub-vertical with its href and makes it Parcelable by writing and reading the two
 * strings in the same order.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubVertical implements Parcelable
{	
	/*
	 * Properties
	 */
	public String name;
	public String href;
	
	/*
	 * Public
	 */
	public SubVertical clone()
	{
		// Only the two string fields are copied, and strings are immutable, so this clone is
		// independent of the original.
		SubVertical data = new SubVertical();

		data.name = name;
		data.href = href;
		
		return data;
	}
	

	/*
	 * Parcelable Methods/Methods
	 */
	public static final Parcelable.Creator<SubVertical> CREATOR = new Parcelable.Creator<SubVertical>()
	{
	    public SubVertical createFromParcel(Parcel in)
	    {
	        return new SubVertical(in);
	    }
	
	    public SubVertical[] newArray(int size)
	    {
	        return new SubVertical[size];
	    }
	};
	
	public int describeContents()
    {
        return 0;
    }
	
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(name);
		out.writeString(href);
	}
	
	/*
	 * Constructors
	 */
	public SubVertical()
	{
		
	}
	
	private SubVertical(Parcel in)
	{
		// name must be read before href, matching writeToParcel.
		name = in.readString();
		href = in.readString();
	}
}
