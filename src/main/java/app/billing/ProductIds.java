/*
 * Fixed product ids for the billing code: the slot list sets the order slots are sold in, and its
 * size caps purchaseNextSlot. The full list is the set PurchaseLedger accepts.
 */
package app.billing;

import java.util.Arrays;
import java.util.List;

public class ProductIds {

    /**
     * Order matters: the first id with no recorded purchase is the next one sold, so slot1 always
     * goes before slot2.
     */
    public static final List<String> slotProductIds =
            Arrays.asList("scheduler.schedule.slot1",
                    "scheduler.schedule.slot2",
                    "scheduler.schedule.slot3",
                    "scheduler.schedule.slot4",
                    "scheduler.schedule.slot5",
                    "scheduler.schedule.slot6",
                    "scheduler.schedule.slot7",
                    "scheduler.schedule.slot8",
                    "scheduler.schedule.slot9",
                    "scheduler.schedule.slot10");

    /**
     * Adds one extra id plus the ad-removal and pro ids to the slots; addPurchase drops any
     * purchase whose first product is outside this list.
     */
    public static final List<String> allProductIds =
            Arrays.asList("android.test.purchased",
                    "scheduler.app.removeads",
                    "scheduler.app.propack",
                    "scheduler.schedule.slot1",
                    "scheduler.schedule.slot2",
                    "scheduler.schedule.slot3",
                    "scheduler.schedule.slot4",
                    "scheduler.schedule.slot5",
                    "scheduler.schedule.slot6",
                    "scheduler.schedule.slot7",
                    "scheduler.schedule.slot8",
                    "scheduler.schedule.slot9",
                    "scheduler.schedule.slot10");
}
