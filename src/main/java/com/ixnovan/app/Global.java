package com.ixnovan.app;

import android.content.Context;

import com.jalsator.app.BaseApplication;
import com.jalsator.utils.AppUtil;
import com.urbanairship.AirshipConfigOptions;

import java.lang.reflect.Field;

/**
 * Environment, API url and Airship settings for the app.
 */
public class Global {
    private String BaseAPIUrl;

    /**
     * Fixed at "production", so getPackageName always takes its non-debug branch.
     */
    public static String getEnvironment() {
        return "production";
    }


    /**
     * @return Base API Url from the services_realm resource.
     */
    public String getBaseAPIUrl(Context p_context) {
        // domain
        return BaseApplication.getContext().getString(R.string.services_realm);
    }

    public void setBaseAPIUrl(String NewURL) {
        this.BaseAPIUrl = NewURL;
    }

    /**
     * Creates airship config options
     *
     * @return config options, with InProduction set to true for non-DEBUG builds
     */
    public AirshipConfigOptions getUrbanAirshipOptions() {
        // Production by default. Only a debug BuildConfig whose DEBUG is true turns it off.
        boolean productionEnviornment = true;

        // Found by reflection, so builds without that class still run. A missing class or field,
        // or any other failure, lands in the catch and keeps production.
        try {
            Class<?> debugClass = Class.forName("com.ixnovan.app.debug.BuildConfig");
            Field debugField = debugClass.getField("DEBUG");
            if (debugField.getBoolean(null)) {
                productionEnviornment = false;
                AppUtil.toast("Production environment: " + productionEnviornment);
            }
        } catch (Exception ex) {
            // Will fall back to default behavior.
        }

        // Both key/secret pairs are always set, and setInProduction picks which pair Airship uses.
        return new AirshipConfigOptions.Builder()
                .setInProduction(productionEnviornment)
                .setDevelopmentAppKey(BaseApplication.getContext().getString(R.string.ua_development_key))
                .setDevelopmentAppSecret(BaseApplication.getContext().getString(R.string.ua_development_secret))
                .setProductionAppKey(BaseApplication.getContext().getString(R.string.ua_production_key))
                .setProductionAppSecret(BaseApplication.getContext().getString(R.string.ua_production_secret))
                .setGcmSender(BaseApplication.getContext().getString(R.string.gcm_sender))
                .build();
    }

    /**
     * Returns the debug package only for "development" or "local". With the current environment it
     * gives "com.ixnovan.app".
     */
    public static String getPackageName() {
        //Because debug is appended when environment is anything besides production,
        //we need to strip the debug if the environment is dev or local so the config loads properly.
        if (getEnvironment().compareTo("development") == 0 || getEnvironment().compareTo("local") == 0) {
            return "com.ixnovan.app.debug";
        } else {
            return "com.ixnovan.app";
        }
    }
}
