// Stand-in for Google Mobile Ads (not served here): the reason an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError {

    public LoadAdError(int code, String message) {
    }

    /**
     * This stand-in has no ad network behind it: every request ends without an ad, reported on
     * the main thread like the real SDK's callbacks.
     */
    static void postNoFill(Runnable onNoFill) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(onNoFill);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
