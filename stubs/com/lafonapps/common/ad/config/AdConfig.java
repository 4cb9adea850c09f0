/*
 * Stand-in for the maker's ad library: the ad settings that AdApplication fills in.
 */
package com.lafonapps.common.ad.config;

public class AdConfig {
    public static String admobAppId;
    public static String admobBannerAdUnitId;
    public static String admobInterstitialAdUnitId;
    public static String admobNativeAdUnitId;
    public static String admobSplashAdUnitId;
    public static String admobVideoAdUnitId;
    public static String admobFloatAdUnitId;

    public static String altAppId;
    public static String altAppKey;
    public static String altSplashAdId;
    public static String altInterstitialAdId;
    public static String altNativeAdId;
    public static String altBannerAdId;
    public static String altFloatAdId;

    public static int launchAdInterval;
    public static String[] testDeviceIds;
}
