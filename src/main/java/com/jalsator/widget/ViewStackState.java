package com.jalsator.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a ViewStack needs to take up its fragments again after its activity is recreated: per
 * entry the fragment's tag in the FragmentManager and the entry's own tag, and the shown index.
 */
public class ViewStackState implements Parcelable
{
	public ArrayList<String> fragmentTags = new ArrayList<String>();
	public ArrayList<String> tags = new ArrayList<String>();
	public int index = -1;
	
	public ViewStackState()
	{
	}
	
	private ViewStackState(Parcel p_in)
	{
		p_in.readStringList(fragmentTags);
		p_in.readStringList(tags);
		index = p_in.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags)
	{
		p_out.writeStringList(fragmentTags);
		p_out.writeStringList(tags);
		p_out.writeInt(index);
	}
	
	public static final Parcelable.Creator<ViewStackState> CREATOR = new Parcelable.Creator<ViewStackState>()
	{
		public ViewStackState createFromParcel(Parcel in)
		{
			return new ViewStackState(in);
		}
		
		public ViewStackState[] newArray(int size)
		{
			return new ViewStackState[size];
		}
	};
}
