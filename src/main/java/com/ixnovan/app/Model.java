/*
 * Holds whether the model is initialized, its list of sections and an updating flag, and lets
 * Android pass it through a Parcel. writeToParcel writes initialized, sections and updating in
 * that order, and the private Parcel constructor reads them back in the same order, with each flag
 * stored as the int 1 or 0.
 */
package com.ixnovan.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnovan.data.Section;

import java.util.ArrayList;

public class Model implements Parcelable
{
	public boolean initialized;
	public ArrayList<Section> sections;
	
	public boolean updating;
	
	public static final Creator<Model> CREATOR = new Creator<Model>()
	{
		public Model createFromParcel(Parcel in)
		{
			return new Model(in);
		}
 		
		public Model[] newArray(int size)
		{
			return new Model[size];
		}
	};
	
	public Model()
	{
		this.initialized = false;
		this.sections = new ArrayList<Section>();
	}
	
	/**
	 * Takes the other model's fields; sections becomes the same list object, so later changes to
	 * the list show in both models.
	 */
	public void copy(Model p_value)
	{
		this.initialized = p_value.initialized;
		this.sections = p_value.sections;
		
		this.updating = p_value.updating;
	}
	
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Any field added here must be read at the same position in the Parcel constructor.
	 */
	public void writeToParcel(Parcel p_out, int p_flags)
	{ 
		p_out.writeInt(initialized ? 1 : 0);
        p_out.writeList(this.sections);
        
        p_out.writeInt(updating ? 1 : 0);
	}
	
	private Model(Parcel p_in)
	{
		this.initialized = p_in.readInt() == 1;
		// Section's class loader lets the Parcel rebuild each Section element of the list.
		this.sections = p_in.readArrayList(Section.class.getClassLoader());
		
		this.updating = p_in.readInt() == 1 ? true : false;
	}
}
