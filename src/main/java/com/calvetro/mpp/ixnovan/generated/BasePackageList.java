/*
 * Supplies a fixed list of unimodule packages, creating a new instance of each on every call.
 */
package com.calvetro.mpp.ixnovan.generated;

import expo.modules.application.ApplicationPackage;
import expo.modules.av.AVPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.device.DevicePackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.screenorientation.ScreenOrientationPackage;
import expo.modules.splashscreen.SplashScreenPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  /**
   * Callers get a fixed-size list from Arrays.asList, so add or remove throws
   * UnsupportedOperationException. Elements can still be replaced with set.
   */
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // The explicit type argument types the list as the Package interface, not a narrower common
    // supertype of the ten classes.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new ApplicationPackage(),
        new AVPackage(),
        new ConstantsPackage(),
        new DevicePackage(),
        new FileSystemPackage(),
        new FontLoaderPackage(),
        new ImageLoaderPackage(),
        new LinearGradientPackage(),
        new ScreenOrientationPackage(),
        new SplashScreenPackage()
    );
  }
}
