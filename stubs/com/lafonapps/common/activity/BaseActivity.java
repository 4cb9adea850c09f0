/*
 * Stand-in for the maker's ad library's activity: it shows no ad and logs what it would show.
 */
package com.lafonapps.common.activity;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.lafonapps.common.ad.config.AdConfig;

public class BaseActivity extends Activity {

    static final String TAG = "BaseActivity";

    @Override
    protected void onResume() {
        super.onResume();
        ViewGroup banner = getBannerViewContainer();
        Log.i(TAG, "banner " + AdConfig.admobBannerAdUnitId + " in " + (banner == null ? null : banner.getId())
                + (isMainActivity() ? " on the main screen" : ""));
        if (shouldAutoShowInterstitialAd()) {
            showInterstitialAd();
        }
    }

    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    protected boolean shouldAutoShowInterstitialAd() {
        return true;
    }

    protected boolean isMainActivity() {
        return false;
    }

    public void showInterstitialAd() {
        Log.i(TAG, "interstitial " + AdConfig.admobInterstitialAdUnitId);
    }
}
