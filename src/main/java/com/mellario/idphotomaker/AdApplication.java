/*
 * Application subclass that, when the process starts, fills the static AdConfig fields with ad
 * unit IDs for two ad networks, a launch ad interval and test device IDs, then initialises
 * CommonManager with the application.
 */
package com.mellario.idphotomaker;

import android.app.Application;

import com.lafonapps.common.CommonManager;
import com.lafonapps.common.ad.config.AdConfig;

public class AdApplication extends Application {



    private static AdApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();

        // Keeps a static reference to the Application object as soon as the framework creates it.
        instance = this;

        AdConfig.admobAppId = "YOUR_ADMOB_APP_ID";
        AdConfig.admobBannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        AdConfig.admobInterstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

        AdConfig.admobNativeAdUnitId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
        AdConfig.admobSplashAdUnitId = "YOUR_ADMOB_SPLASH_AD_UNIT_ID";
        AdConfig.admobVideoAdUnitId = "YOUR_ADMOB_VIDEO_AD_UNIT_ID";
        AdConfig.admobFloatAdUnitId = "YOUR_ADMOB_FLOAT_AD_UNIT_ID";

        AdConfig.altAppId = "YOUR_APP_ID";
        AdConfig.altAppKey = "YOUR_APP_KEY";

        AdConfig.altSplashAdId = "YOUR_SPLASH_AD_ID";
        AdConfig.altInterstitialAdId = "YOUR_INTERSTITIAL_AD_ID";
        AdConfig.altNativeAdId = "YOUR_NATIVE_AD_ID";
        AdConfig.altBannerAdId = "YOUR_BANNER_AD_ID";
        AdConfig.altFloatAdId = "YOUR_FLOAT_AD_ID";

        AdConfig.launchAdInterval = 7;
        AdConfig.testDeviceIds = new String[]{"YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2", "YOUR_TEST_DEVICE_ID_3", "YOUR_TEST_DEVICE_ID_4", "YOUR_TEST_DEVICE_ID_5"};
        // Runs last, so every AdConfig field above is already assigned when init is called.
        CommonManager.init(this);


    }


}
