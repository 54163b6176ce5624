/*
 * Analytics settings that can be passed between Android components as a Parcelable: an on switch,
 * a sampling rate kept as text, and a list of suites.
 */
package com.jalsator.analytics.google;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GAConfig implements Parcelable 
{
    
    // Public Members

    public boolean enabled;
    public String samplingRate;
    public ArrayList<GASuite> suites;

    // Constructor

    public GAConfig(){}

    public GAConfig(
        boolean p_enabled,
        ArrayList<GASuite> p_suites
    ){

        // When no sampling rate is given, it is left null.
        this(p_enabled,p_suites,null);

    }

    public GAConfig(
        boolean p_enabled,
        ArrayList<GASuite> p_suites,
        String p_samplingRate
    ){

        this.enabled = p_enabled;
        this.suites = p_suites;
        this.samplingRate = p_samplingRate;

    }

    // Public Methods

    public Object clone()
    {
        
        GAConfig data = new GAConfig();
        data.enabled = this.enabled;
        data.samplingRate = this.samplingRate;
        // The suites list is shared with the original, so changes to it show in both objects.
        data.suites = this.suites;

        return data;

    }

    // Parcelable Methods

	public int describeContents() 
    { 
        return 0; 
    }

	public void writeToParcel(Parcel p_out, int p_flags) 
    {
        
        // Fields are written in this order and must be read back in the same order by the Parcel
        // constructor; the flag is written as 1 or 0.
        p_out.writeInt(this.enabled ? 1 : 0);
        p_out.writeString(this.samplingRate);
        p_out.writeList(this.suites);

	}

    public static final Parcelable.Creator<GAConfig> CREATOR = new Parcelable.Creator<GAConfig>() 
    {
        public GAConfig createFromParcel(Parcel in) 
        {
            return new GAConfig(in);
        }

        public GAConfig[] newArray(int size) 
        {
            return new GAConfig[size];
        }
    };

	private GAConfig(Parcel p_in) 
    {

        this.enabled = p_in.readInt() == 1;
        this.samplingRate = p_in.readString();
        // The GASuite class loader lets the parcelled list entries be recreated as GASuite
        // objects.
        this.suites = p_in.readArrayList(GASuite.class.getClassLoader());

	}
    
}
