/*
 * Wraps the mobile ads SDK behind one process-wide instance. Banners and interstitials are
 * requested fresh on every call and are not kept. Native ads go through a single cached slot:
 * loadNativeAd starts at most one load at a time, keeps the ad that arrives and returns it on
 * every later call. populateAdView then binds such an ad into a layout.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads the app's banner, interstitial and native ads. Callers decide whether the user sees ads
 * (from the billing ledger) before calling in.
 */
public class AdLoader {

    private static AdLoader instance;
    /**
     * Holds the application context rather than the caller's, so an activity passed to getInstance
     * is not kept alive by the singleton.
     */
    private final Context context;
    /**
     * The cached native ad. Nothing here ever clears it, so once it is set, every later
     * loadNativeAd returns it without loading again.
     */
    private NativeAd nativeAd;
    /**
     * True from the start of a native load until its first ad or a failure; while it is set, no
     * second load is started.
     */
    private boolean nativeAdLoading = false;

    private AdLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; contexts passed in later calls are ignored.
     */
    public static AdLoader getInstance(Context context) {
        if (instance == null) instance = new AdLoader(context);
        return instance;
    }

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial for the unit and shows it over the activity once loaded.
     */
    public void showInterstitial(String adUnitId, final Activity activity) {
        // The request is handed to AdLoadTask and run at once. The callback shows the ad only if
        // the activity is non-null and not finishing, so nothing is shown over a closing activity.
        new AdLoadTask(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if (activity != null && !activity.isFinishing())
                    interstitialAd.show(activity);
            }
        }).run();
    }

    /**
     * Returns the native ad already loaded, or null; with none loaded and none on the way it
     * starts loading up to maxAds ads and hands each one to the listener as it arrives.
     */
    public NativeAd loadNativeAd(String adUnitId, final NativeAd.OnNativeAdLoadedListener listener, int maxAds) {
        // Example: the first call with nothing cached starts a load and returns null. A second
        // call before any ad arrives sees nativeAdLoading, sends no new request and also returns
        // null. Once an ad has arrived, calls return it.
        if (nativeAd == null && !nativeAdLoading) {
            nativeAdLoading = true;
            new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
                    .forNativeAd(ad -> {
                        // With maxAds above one, each arriving ad replaces the cached one and goes
                        // to the listener; loading is marked done at the first ad.
                        nativeAd = ad;
                        nativeAdLoading = false;
                        listener.onNativeAdLoaded(ad);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // Clearing the flag after a failure lets the next loadNativeAd call
                            // try again.
                            nativeAdLoading = false;
                        }
                    })
                    .build()
                    .loadAds(new AdRequest.Builder().build(), maxAds);
        }
        return nativeAd;
    }

    /**
     * Fills in only the headline, and only when the layout's headline view is a TextView;
     * setNativeAd then binds the ad to the view.
     */
    public void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        View headline = adView.getHeadlineView();
        if (headline instanceof TextView)
            ((TextView) headline).setText(nativeAd.getHeadline());
        adView.setNativeAd(nativeAd);
    }
}
