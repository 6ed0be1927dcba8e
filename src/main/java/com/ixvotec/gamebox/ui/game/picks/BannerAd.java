/*
 * Wraps one Facebook NativeAd and registers itself as its listener, forwarding the loaded, error
 * and click callbacks to an optional BannerAdListener. The shown callback does not come from the
 * SDK here: attachView raises it itself after registering the view. Callers load, wait for
 * onAdLoaded or check isLoaded, then read the texts and images and attach a view.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * One Facebook native ad shown as a banner of the picks list.
 */
public class BannerAd implements AdListener {
    private final NativeAd nativeAd;
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onAdLoaded(Ad ad);

        void onError(Ad ad, AdError error);

        void onAdClicked(Ad ad);

        void onAdShown(Ad ad);
    }

    /**
     * style is the banner's ad style; the native ad takes any.
     */
    public BannerAd(Context context, int style, String placementId) {
        nativeAd = new NativeAd(context, placementId);
        // Each callback checks for a listener, so a callback arriving before setListener is
        // dropped.
        nativeAd.setAdListener(this);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        nativeAd.loadAd();
    }

    public boolean isLoaded() {
        return nativeAd.isAdLoaded();
    }

    /**
     * Binds the ad to the view that shows it, which counts as shown.
     */
    public void attachView(View view) {
        nativeAd.registerViewForInteraction(view);
        if (listener != null) {
            // Fires on every call, so attaching twice reports two shows.
            listener.onAdShown(nativeAd);
        }
    }

    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    public String getSubtitle() {
        return nativeAd.getAdSubtitle();
    }

    public String getActionText() {
        return nativeAd.getAdCallToAction();
    }

    public NativeAd.Image getIconImage() {
        return nativeAd.getAdIcon();
    }

    public NativeAd.Image getCoverImage() {
        return nativeAd.getAdCoverImage();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (listener != null) {
            listener.onError(ad, error);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }
}
