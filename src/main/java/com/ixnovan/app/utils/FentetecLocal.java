/*
 * Holds a fixed set of registration settings for the Fentetec SDK and hands them over in one call.
 * The constructor stores each value, and register passes all eight, in the same order, to the SDK
 * instance the caller supplies.
 */
package com.ixnovan.app.utils;

import android.util.Log;

import com.fentetec.android.sdk.Fentetec;

public class FentetecLocal
{
    private Fentetec.RegistrationEnvironment environment;
    private String domain;
    private String apiKey;
    private String appId;
    private Fentetec.Identification identification;
    private String uid;
    private String platformAppId;
    private String projectNumber;
    
    public FentetecLocal(Fentetec.RegistrationEnvironment environment, String domain, String apiKey, String appId,
	    Fentetec.Identification identification, String uid, String platformAppId, String projectNumber)
    {
	this.environment = environment;
	this.domain = domain;
	this.apiKey = apiKey;
	this.appId = appId;
	this.identification = identification;
	this.uid = uid;
	this.platformAppId = platformAppId;
	this.projectNumber = projectNumber;
    }
    
    /**
     * Returns true as soon as the SDK call returns.
     */
    public boolean register(Fentetec mFentetec)
    {
	Log.i("Registering with ", "Fentetec");
	mFentetec.register(environment, domain, apiKey, appId, identification, uid, platformAppId, projectNumber);
	return true;
    }
}
