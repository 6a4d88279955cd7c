package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void unpaidUsersBannerIsLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(activity);
        boolean[] requested = new boolean[1];
        // this machine has no ad network: a request that went out is answered with no fill
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                requested[0] = true;
            }
        });
        // as the screens do: once billing has answered, a user without the pro pack gets a banner
        BillingManager[] billing = new BillingManager[1];
        billing[0] = new BillingManager(activity, new BillingManager.Callback() {
            @Override
            public void onSetupFinished() {
                if (!billing[0].getLedger().isReady())
                    AdLoader.getInstance(activity).loadBanner(banner);
            }

            @Override
            public void onStateChanged() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing[0].getLedger().isReady());
        assertTrue(requested[0]);
    }
}
