/*
 * Wraps one interstitial ad load as a Runnable, so it can be handed to a thread or handler; run
 * passes the four values fixed at construction to InterstitialAd.load, which reports to the stored
 * callback.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdLoadTask implements Runnable {
	public final Context context;
	public final String adUnitId;
	public final AdRequest request;
	public final InterstitialAdLoadCallback listener;

	public AdLoadTask(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback listener) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.request = request;
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			InterstitialAd.load(context, adUnitId, request, listener);
		} catch (IllegalStateException e) {
			Log.e("InterstitialAd.load", "Interstitial load failed", e);
		}
	}
}
