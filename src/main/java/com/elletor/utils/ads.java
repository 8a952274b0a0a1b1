/*
 * Owns at most one banner view and one interstitial and routes show and hide requests through a
 * Handler. The static show and hide methods only post a message whose what is a HANDLER_ code and
 * whose obj is gAd. The instance methods ending in View touch the ads and are marked for the UI
 * thread. setupBanner or setupInterstitial must run before the matching View methods, which use
 * the ads without a null check.
 */
package com.elletor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ads {
    private Context mContext;

    /**
     * Last constructed instance. The static methods read it, so a constructor call must come
     * first.
     */
    public static ads gAd;

    public static final int HANDLER_SHOW_BANNER = 0;
    public static final int HANDLER_HIDE_BANNER = 1;
    public static final int HANDLER_SHOW_INTERSTITAL = 2;
    public static final int HANDLER_HIDE_INTERSTITIAL = 3;

    /**
     * Ids accepted by the setup calls; any other id makes setup do nothing.
     */
    public static final int BANNER_ADMOB = 0;
    public static final int INTERSTITAL_ADMOB = 20;

    private adsAdMobBanner mBannerAdMob; // We should only 1 ads banner is displayed
    private adsAdMobInterstitial mInterstitialAdMob;  // We should only 1 ads interstitial is displayed

    private Handler mHandler;
    private int mAdNum;

    public ads(Context ctx, Handler handler)
    {
        mContext = ctx;
        mBannerAdMob = null;
        mInterstitialAdMob = null;
        mHandler = handler;
        gAd = this;
    }

    public Handler getHandler()
    {
        return mHandler;
    }

    public void setupBanner(int id, String configId)
    {
        switch (id)
        {
        case BANNER_ADMOB:
        { 
            if(mBannerAdMob == null) {
                // The context is cast to Activity to attach the banner over the content, so a
                // non-Activity context throws ClassCastException here. Repeated calls keep the
                // first banner and ignore the new configId.
                mBannerAdMob = new adsAdMobBanner(mContext, adsAdMobBanner.BANNER, configId);
                ((Activity) mContext).addContentView(mBannerAdMob, mBannerAdMob.getLayoutParams());
            }
            break;
        }
        default:
        }
    }

    public void setupInterstitial(int id, String configId)
    {
        switch (id)
        {
        case INTERSTITAL_ADMOB:
        { 
            if(mInterstitialAdMob==null) {
                mInterstitialAdMob = new adsAdMobInterstitial(mContext, configId);
            }
            break;
        }
        default:
        }
    }

    public void showBannerView() // you must call this function in ui thread
    {
        mBannerAdMob.showAdView();
    }

    public void getNextBannerAd()
    {
        mAdNum ++;
    }

    public static void showBanner()
    {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_BANNER;
        msg.obj = gAd;
        gAd.getHandler().sendMessage(msg);
    }

    public static void hideBanner()
    {
        Message msg = new Message();
        msg.what = HANDLER_HIDE_BANNER;
        msg.obj = gAd;
        gAd.getHandler().sendMessage(msg);
    }

    public void hideBannerView() // you must call this function in ui thread
    {
        mBannerAdMob.hideAdView();
    }

    public static void showInterstitial()
    {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_INTERSTITAL;
        msg.obj = gAd;
        gAd.getHandler().sendMessage(msg);
    }

    public void showInterstitialView() // you must call this function in ui thread
    {
        mInterstitialAdMob.show();

    }

    public static void hideInterstitial()
    {
        Message msg = new Message();
        msg.what = HANDLER_HIDE_INTERSTITIAL;
        msg.obj = gAd;
        gAd.getHandler().sendMessage(msg);
    }

    public void hideInterstitialView() // you must call this function in ui thread
    {
        mInterstitialAdMob.close();
    }

    /**
     * Lifecycle forwarding covers only the banner's AdView, and does nothing when no banner was
     * set up.
     */
    public void pause()
    {
        if (mBannerAdMob != null)
            mBannerAdMob.getAdView().pause();
    }

    public void resume()
    {
        if (mBannerAdMob != null)
            mBannerAdMob.getAdView().resume();
    }

    public void destroy()
    {
        if (mBannerAdMob != null)
            mBannerAdMob.getAdView().destroy();
    }

}
