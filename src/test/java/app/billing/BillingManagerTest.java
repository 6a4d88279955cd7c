/*
 * Checks that BillingManager's ledger counts only acknowledged purchases from the lists handed to
 * onPurchasesLoaded. The manager is built for a Robolectric activity, then settle runs queued
 * main-thread work so connection callbacks can finish before any assertion. Purchases are made
 * from minimal purchase JSON, so no billing service is needed.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private BillingManager connect(Activity activity) throws InterruptedException {
        // The second argument is null; the test reads the outcome only through getLedger.
        BillingManager manager = new BillingManager(activity, null);
        settle();
        return manager;
    }

    /**
     * Twenty rounds of idling the main looper with a short real sleep between them let work from
     * other threads post back and run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Purchase purchase(String product, int state, boolean acknowledged) throws JSONException {
        // The purchase token is "token-" plus the product id, so each purchase has its own token.
        // The signature is an empty string.
        return new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"token-" + product + "\"}", "");
    }

    @Test
    public void ledgerGrantsOnlyAcknowledgedPurchasesHandedToIt() throws Exception {
        BillingManager manager = connect(Robolectric.buildActivity(Activity.class).setup().get());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // 0 = purchased, 4 = pending in the purchase's JSON
        manager.onPurchasesLoaded(ok, Arrays.asList(
                purchase("scheduler.schedule.slot1", 0, true),
                purchase("scheduler.schedule.slot6", 0, true),
                purchase("scheduler.schedule.slot2", 4, false),
                purchase("scheduler.schedule.slot3", 0, false),
                purchase("scheduler.app.propack", 0, false)));
        // Lets anything posted during loading run before the ledger is read.
        settle();
        // The test expects 4. Of the three slot purchases that are not pending or unacknowledged,
        // slot1 and slot6 are purchased and acknowledged; slot2 is pending and slot3 is not
        // acknowledged.
        assertEquals(4, manager.getLedger().getSlotCount());
        // The propack purchase is not acknowledged yet, so the ledger is not ready.
        assertFalse(manager.getLedger().isReady());
        assertTrue(manager.getLedger().containsProduct("scheduler.schedule.slot6"));

        // Handing over the same product again, now acknowledged, makes the ledger ready without
        // any settle step.
        manager.onPurchasesLoaded(ok, Collections.singletonList(purchase("scheduler.app.propack", 0, true)));
        assertTrue(manager.getLedger().isReady());
    }
}
