/*
 * Drives the quick-settings tile service under Robolectric. listening() creates the service,
 * starts it listening, then pumps the main looper while the billing client's answer comes back
 * from its own thread, so the tile begins in its unpaid state. buyPro then feeds a purchase
 * straight into the tile's billing manager through the private onPurchasesLoaded callback. After
 * that, each click flips the liveTimetableIndicator setting and the tile state. idle() follows
 * every click so the service start it asks for is queued before getNextStartedService reads it.
 */
package com.zalririx.app.scheduler.AndroidService;

import static app.scheduler2.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.service.quicksettings.Tile;

import app.billing.BillingManager;
import app.prefs.SettingsManager;
import app.scheduler2.Fixtures;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveTimetableIndicatorTileServiceTest {
    Application context = RuntimeEnvironment.getApplication();

    @Rule
    public final Fixtures install = new Fixtures();

    /**
     * Twenty rounds of idle() plus a 20 ms sleep give the billing thread about 400 ms to post its
     * reply to the main looper. With fewer rounds the tests could read the tile before that reply
     * has been applied.
     */
    LiveTimetableIndicatorTileService listening() throws InterruptedException {
        LiveTimetableIndicatorTileService tile = Robolectric.buildService(LiveTimetableIndicatorTileService.class).create().get();
        tile.onStartListening();
        // The billing client answers from its own thread: no store here, so unpaid.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
        return tile;
    }

    /** The test's own purchase: an acknowledged pro pack handed to the tile's billing manager. */
    static void buyPro(BillingManager manager) throws Exception {
        Purchase pro = new Purchase("{\"productIds\":[\"scheduler.app.propack\"],\"purchaseState\":0,"
                + "\"acknowledged\":true,\"purchaseToken\":\"token\"}", "");
        // The callback is private, so it is looked up by name and exact parameter types and then
        // opened with setAccessible. Renaming it or changing its signature makes getDeclaredMethod
        // throw NoSuchMethodException.
        Method loaded = BillingManager.class.getDeclaredMethod("onPurchasesLoaded", BillingResult.class, List.class);
        loaded.setAccessible(true);
        // Response code 0 is the billing library's OK code, so the manager accepts the one-item
        // list as the loaded purchases.
        loaded.invoke(manager, BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(pro));
    }

    @Test
    public void unpaidUserSeesTheTileUnavailable() throws Exception {
        Tile tile = listening().getQsTile();
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getState());
        assertEquals("(Pro feature)", tile.getSubtitle().toString());
    }

    @Test
    public void proUserTurnsTheIndicatorOnAndOff() throws Exception {
        LiveTimetableIndicatorTileService service = listening();
        // observer is the tile's own BillingManager, so the purchase lands in the same manager the
        // tile consults when it redraws.
        buyPro(service.observer);
        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        service.onClick();
        assertTrue(new SettingsManager(context).getSettings().liveTimetableIndicator);
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        idle();
        // getNextStartedService removes the oldest queued start, so the check after the second
        // click sees only that click's intent.
        assertEquals("ACTION_FORCE_RESTART_SERVICE", shadowOf(context).getNextStartedService().getAction());

        service.onClick();
        assertFalse(new SettingsManager(context).getSettings().liveTimetableIndicator);
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        idle();
        assertEquals("ACTION_STOP_SERVICE", shadowOf(context).getNextStartedService().getAction());
    }
}
