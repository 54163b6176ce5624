package com.ixnovan.app;

import com.jalsator.app.BaseApplication;

/**
 * The ixnovan application. The services read the base API URL through it
 * (getGlobalProperties).
 */
public class App extends BaseApplication {
}
