/*
 * Names one analytics suite by its tracking ID and an optional display name. It can be sent
 * through a Parcel, for example inside a GAConfig suites list.
 */
package com.jalsator.analytics.google;

import android.os.Parcel;
import android.os.Parcelable;

public class GASuite implements Parcelable 
{
    
    // Public Members

    public String name;
    public String trackingID;

    // Constructor

    public GASuite(){}

    public GASuite(
        String p_trackingID
    ){

        // When only the ID is given, the name stays null.
        this(p_trackingID, null);

    }

    public GASuite(
        String p_trackingID,
        String p_name
    ){

        this.name = p_name;
        this.trackingID = p_trackingID;

    }

    // Public Methods

    public Object clone()
    {
        
        // Both fields are immutable strings, so copying the references gives an independent copy.
        GASuite data = new GASuite();
        data.name = this.name;
        data.trackingID = this.trackingID;

        return data;

    }

    // Parcelable Methods

	public int describeContents() 
    { 
        return 0; 
    }

	public void writeToParcel(Parcel p_out, int p_flags) 
    {

        // The write order, name and then ID, must match the read order in the Parcel constructor.
        p_out.writeString(this.name);
        p_out.writeString(this.trackingID);

	}

    public static final Parcelable.Creator<GASuite> CREATOR = new Parcelable.Creator<GASuite>() 
    {
        public GASuite createFromParcel(Parcel in) 
        {
            return new GASuite(in);
        }

        public GASuite[] newArray(int size) 
        {
            return new GASuite[size];
        }
    };

	private GASuite(Parcel p_in) 
    {

        this.name = p_in.readString();
        this.trackingID = p_in.readString();

	}
    
}
