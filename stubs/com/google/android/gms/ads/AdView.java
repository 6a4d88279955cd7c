// Stand-in for Google Mobile Ads (not served here): a banner view. A load request is kept as
// outstanding until the (absent) ad network answers no fill; the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;
    private AdRequest pendingRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        pendingRequest = request;
        LoadAdError.postNoFill(() -> {
            if (pendingRequest != request) return;
            pendingRequest = null;
            if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.noFill());
        });
    }

    public boolean isLoading() {
        return pendingRequest != null;
    }
}
