/*
 * Stand-in for the maker's ad library: init only logs the ad app it would start with.
 */
package com.lafonapps.common;

import android.app.Application;
import android.util.Log;

import com.lafonapps.common.ad.config.AdConfig;

public class CommonManager {

    public static void init(Application application) {
        Log.i("CommonManager", "ads for app " + AdConfig.admobAppId);
    }
}
