/*
 * Holds one slide's name, title, content and image and passes it between Android components as a
 * Parcelable. Fields are written and read in the order name, title, content, image, so both sides
 * must change together.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Slide implements Parcelable
{	
	/*
	 * Properties
	 */
	public String name;
	public String title;
	public String content;
	public Image image;
	
	/*
	 * Public
	 */
	public Slide clone()
	{
		// Shallow copy: the clone shares the same Image.
		Slide data = new Slide();
		
		data.name = name;
		data.title = title;
		data.content = content;
		data.image = image;
		
		return data;
	}
	

	/*
	 * Parcelable Methods/Methods
	 */
	public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>()
	{
	    public Slide createFromParcel(Parcel in)
	    {
	        return new Slide(in);
	    }
	
	    public Slide[] newArray(int size)
	    {
	        return new Slide[size];
	    }
	};
	
	public int describeContents()
    {
        return 0;
    }
	
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(name);
		out.writeString(title);
		out.writeString(content);
		out.writeParcelable(image, flags);	
	}
	
	/*
	 * Constructors
	 */
	public Slide()
	{
		
	}
	
	private Slide(Parcel in)
	{
		name = in.readString();
		title = in.readString();
		content = in.readString();
		// The Image class loader lets the parcel rebuild the nested Parcelable.
		image = in.readParcelable(Image.class.getClassLoader());
		
	}
}
