package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.a80;
import com.google.android.gms.internal.ads.pf0;

import v2.AdLoadRequest;

public final class AdLoadTask implements Runnable {
	public final Context context;
	public final String adUnitId;
	public final AdLoadRequest request;
	public final ClassInfo listener;

	public AdLoadTask(Context context, String adUnitId, AdLoadRequest request, ClassInfo listener) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.request = request;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// An IllegalStateException from creating or loading the ad is reported under the tag
		// "InterstitialAd.load" and does not escape run(); other exceptions still propagate.
		try {
			a80 interstitialAd = new a80(context, adUnitId);
			interstitialAd.i(request.getRequestData(), listener);
		} catch (IllegalStateException e) {
			pf0.c(context).a(e, "InterstitialAd.load");
		}
	}
}
