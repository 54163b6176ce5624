/*
 * Sets up app-wide services once per process: crash reporting, an image loader and an optional
 * dependency injector. It also gives static access to itself, its context and a lazily created
 * analytics Tracker. Activities and services call setupDependencies with themselves to get their
 * members injected.
 */
package com.jalsator.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixnovan.app.Global;
import com.ixnovan.app.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Injector;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

public class BaseApplication extends Application {

    public static final String DEBUG_CONFIG_CLASS = "com.ixnovan.app.debug.BuildConfig";
    public static final String EMPTY = "";
    private static BaseApplication GlobalApp;
    private static Context context;
    private static Tracker mTracker;
    public static BaseApplication getInstance() {
        return GlobalApp;
    }

    private Global GlobalProperties;



    public Global getGlobalProperties() {
        return GlobalProperties;
    }

    // Public Methods

    public void setupDependencies(Object p_value)
    {

        // Does nothing while no injector is set, which is true before onCreate and whenever
        // getInjector returns null.
        if(this.m_injector != null)this.m_injector.injectMembers(p_value);

    }

    // Protected Members

    protected Injector m_injector;

    // Protected Methods

    protected Injector getInjector()
    {

        // Subclasses return their injector here; returning null leaves injection off.
        return null;

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        GlobalProperties = new Global();
        // These static handles are set only in onCreate, so getInstance, getContext and
        // getDefaultTracker work only after it has run.
        GlobalApp = this;
        context = this;

        Fabric.with(this, new Crashlytics());

        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).build();

        // Loader threads run at NORM_PRIORITY - 2, which is 3. Images are cached in memory and on
        // disk under MD5 file names, and the newest requests are served first.
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(this)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .defaultDisplayImageOptions(imageOptions)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .build());

        // The injector is created before the application injects itself, so its own members are
        // filled in too.
        this.m_injector = this.getInjector();
        this.setupDependencies(this);

    }

    public static Context getContext(){
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in the extra dex files can load before any app code
        // uses them.
        MultiDex.install(this);
    }

    synchronized public static Tracker getDefaultTracker() {
        // The synchronized lazy creation gives one shared Tracker even when it is called from
        // several threads.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
            mTracker = analytics.newTracker(R.xml.analytics);
        }
        return mTracker;
    }

}
