/*
 * Holds the slot purchases from the latest query plus a flag for an owned ad-removal or pro
 * product. BillingManager resets it before each query and fills it from the results.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseLedger {

    private List<Purchase> purchases = new ArrayList<>();
    /**
     * Means an ad-removal or pro purchase was seen; reset clears it.
     */
    private boolean ready = false;

    void addPurchase(Purchase purchase){
        if(purchases.contains(purchase)) return;
        // Only the purchase's first product id is checked.
        if(!ProductIds.allProductIds.contains(purchase.getProducts().get(0))) return;
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        purchases.add(purchase);
    }

    boolean containsProduct(String productId){
        boolean b = false;
        for(Purchase purchase : purchases){
            b = purchase.getProducts().contains(productId);
            if(b){
                break;
            }
        }
        return b;
    }

    void reset(){
        ready = false;
        purchases.clear();
    }

    void updateRemoveAds(Purchase purchase){
        if(!purchase.getProducts().contains("scheduler.app.removeads") &&
                !purchase.getProducts().contains("scheduler.app.propack"))
            return;
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;
        ready = true;
    }

    public int getSlotCount(){
        // Two slots count as owned without purchase; with 3 recorded slot purchases this returns
        // 5.
        return purchases.size() + 2;
    }

    public boolean isReady() {
        return ready;
    }
}
