package com.ixnovan.app;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.jalsator.app.BaseApplication;
import com.urbanairship.UAirship;

/**
 * The ixnovan application. The services read the base API URL through it
 * (getGlobalProperties); every injected field comes from the Guice injector of DependencyModule.
 */
public class App extends BaseApplication {

    @Override
    protected Injector getInjector() {
        return Guice.createInjector(new DependencyModule(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Push needs the Global that super.onCreate makes.
        UAirship.takeOff(this, getGlobalProperties().getUrbanAirshipOptions());
    }
}
