/*
 * Wraps the Play Billing client to sell schedule slots one at a time and to track which slots and
 * ad-removal products are owned. The constructor builds the client and connects on the main
 * looper. Setup sets ready and calls refreshPurchases, which clears the ledger and queries owned
 * purchases into onPurchasesLoaded. Buying runs purchaseNextSlot, then purchaseProduct, then a
 * details query, then launchPurchaseFlow. Results return through onPurchasesUpdated, which
 * acknowledges new purchases and refreshes again. Callback hears about setup and each state
 * change, and two static flags keep each error toast to one showing.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener{

    /**
     * onSetupFinished runs each time the setup callback fires. onStateChanged runs after purchases
     * load, after a flow is launched and after acknowledgements.
     */
    public interface Callback{
        void onSetupFinished();
        void onStateChanged();
    }

    /**
     * Static, so every manager and every AcknowledgeListener share one flag; while it is true the
     * pending-transaction toast is not shown again.
     */
    public static boolean pendingErrorShown = false;
    /**
     * Cleared when setup finishes, so a later run of failed reconnects can show the connection
     * toast again.
     */
    public static boolean connectionErrorShown = false;
    BillingClient billingClient;
    /**
     * Set only by the setup callback; every public entry point returns early until it is true.
     */
    boolean ready = false;
    /**
     * Set when a loaded purchase is PENDING; while true both purchaseNextSlot and
     * nextSlotProductId refuse to sell.
     */
    boolean transactionPending = false;
    /**
     * Reconnect budget consumed by the predecrement in onBillingServiceDisconnected.
     */
    int retriesLeft = 3;
    /**
     * refreshPurchases clears this same object, so a reference taken from getLedger sees later
     * reloads.
     */
    PurchaseLedger ledger = new PurchaseLedger();
    final Context context;
    Callback listener;

    /**
     * Returns the first id in slotProductIds with no matching purchase in the ledger. If slot1 and
     * slot2 are recorded, it returns slot3. It returns null when not ready, when a transaction is
     * pending, or when every slot is recorded.
     */
    private String nextSlotProductId(){
        if(!ready) {
            Log.d("ProductManager", "purchaseNextSlot: NOT READY");
            return null;
        }
        if(transactionPending)
            return null;
        //Find the next product that is not purchased
        for (int i=0;i<ProductIds.slotProductIds.size();i++) {
            String productId = ProductIds.slotProductIds.get(i);
            if(!getLedger().containsProduct(productId)){
                return productId;
            }
        }
        return null;
    }

    /**
     * Runs on the query callback after refreshPurchases has emptied the ledger and sorts each
     * purchase by state. Acknowledged purchases go into the ledger, unacknowledged ones are
     * acknowledged, pending ones mark a pending transaction, and any other state is consumed.
     */
    void onPurchasesLoaded(BillingResult billingResult,
                                   List<Purchase> purchases){
        for (Purchase purchase : purchases) {
            List<String> skus = purchase.getProducts();
            Log.d("ProductManager", "loadPurchasedProducts: " + skus.get(0) + " State:" + purchase.getPurchaseState());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.isAcknowledged()) {
                // Only the first product id is used; ids outside these cases are neither stored
                // nor flagged.
                switch (skus.get(0)) {
                    case "scheduler.schedule.slot1":
                    case "scheduler.schedule.slot2":
                    case "scheduler.schedule.slot3":
                    case "scheduler.schedule.slot4":
                    case "scheduler.schedule.slot5":
                    case "scheduler.schedule.slot6":
                    case "scheduler.schedule.slot7":
                    case "scheduler.schedule.slot8":
                    case "scheduler.schedule.slot9":
                    case "scheduler.schedule.slot10":
                        ledger.addPurchase(purchase);
                        break;

                    case "scheduler.app.removeads":
                    // Both ids set the ledger's ready flag through updateRemoveAds.
                    case "scheduler.app.propack": ledger.updateRemoveAds(purchase);
                }
            } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && !purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // On success AcknowledgeListener calls refreshPurchases again, and that next pass
                // loads the now-acknowledged purchase into the ledger.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(this));
            } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                transactionPending = true;
                if(!pendingErrorShown) {
                    Toast.makeText(context.getApplicationContext(), "A Transaction is pending!", Toast.LENGTH_SHORT).show();
                }
                pendingErrorShown = true;
            } else {
                // States other than PURCHASED and PENDING are consumed, with the result passed to
                // onProductConsumed.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(
                        consumeParams,
                        BillingManager::onProductConsumed);
            }
        }
        if(listener != null)
            listener.onStateChanged();
    }

    /**
     * Runs on the product-details callback; only the first details entry is sold, and an empty
     * list ends the attempt with a log line.
     */
    private void launchPurchaseFlow(Activity activity, BillingResult billingResult, List<ProductDetails> productDetailsList){
        ProductDetails productDetails = productDetailsList.isEmpty() ? null : productDetailsList.get(0);
        if (productDetails == null) {
            Log.d("ProductManager", "purchaseProduct: Product not Found!");
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams
                        .newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
        // The flow launches before the response code is checked; the code only gates the title
        // logging below.
        billingClient.launchBillingFlow(activity, billingFlowParams);

        if(billingResult.getResponseCode() == 0){
            for (ProductDetails product : productDetailsList)
                Log.d("ProductManager", "purchaseProduct: " + product.getTitle());
        }

        // Notifies the owner once the flow is launched, before the purchase result arrives in
        // onPurchasesUpdated.
        if(listener != null)
            listener.onStateChanged();

    }

    /**
     * Queries owned one-time products. The ledger is cleared before the asynchronous query, so
     * readers see an empty ledger until onPurchasesLoaded refills it.
     */
    final void refreshPurchases() {
        if (!ready) {
            Log.d("ProductManager", "loadPurchasedProducts: NOT READY");
            return;
        }
        ledger.reset();
        QueryPurchasesParams queryPurchaseParams =
                QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        billingClient.queryPurchasesAsync(queryPurchaseParams, this::onPurchasesLoaded);
    }


    /**
     * Receives every billing flow result because the client was built with setListener(this).
     * Nothing happens unless the code is 0 and the list is non-null, so cancellations and errors
     * leave state unchanged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
                    // Each new purchase is acknowledged here; the reply only notifies the owner,
                    // and the ledger picks the purchase up from a refresh.
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());

                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult acknowledgePurchaseResponseResult) {
                            if(listener != null)
                                listener.onStateChanged();
                        }
                    };
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
            // Does not wait for the acknowledgements, so a purchase still unacknowledged at query
            // time gets another acknowledge call from onPurchasesLoaded.
            refreshPurchases();
            if(listener != null)
                listener.onStateChanged();
        }
    }

    public BillingManager(Context context, Callback listener) {
        this.context = context;
        this.listener = listener;
        // Pending purchases are enabled for one-time products, which is how PENDING states reach
        // onPurchasesLoaded.
        billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build())
                        .setListener(this)
                        .build();
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // ready is set whatever the setup response code is.
                ready = true;
                refreshPurchases();
                if(BillingManager.this.listener != null)
                    BillingManager.this.listener.onSetupFinished();
                connectionErrorShown = false;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Starting from 3, the first two disconnects reconnect (2, then 1 left); the third
                // reaches 0 and reports failure.
                if(--retriesLeft > 0) {
                    billingClient.startConnection(this);
                } else {
                    Log.d("TAG", "ProductManager: Couldn't connect to service");
                    if(!connectionErrorShown) {
                        Toast.makeText(context, "Error! Couldn't connect to Google Play", Toast.LENGTH_SHORT).show();
                    }
                    connectionErrorShown = true;
                }
            }
        };
        // Without a store the client answers at once; posting lets the caller's constructor
        // return (and its field be set) before the callbacks run.
        new Handler(Looper.getMainLooper()).post(() -> billingClient.startConnection(billingClientStateListener));
    }

    /**
     * Buys the next unowned slot unless not ready, a transaction is pending, or getSlotCount
     * already reaches the number of slot ids. With 8 recorded slots the count is 10, equal to the
     * 10 ids, so nothing is bought.
     */
    public void purchaseNextSlot(final Activity activity){
        if(!ready) {
            Log.d("ProductManager", "purchaseNextSlot: NOT READY");
            return;
        }
        if(transactionPending)
            return;
        if(getLedger().getSlotCount() >= ProductIds.slotProductIds.size()){
            Log.d("ProductManager", "purchaseNextSlot: No more slots to buy!");
            return;
        }
        // A NullPointerException while choosing or querying the product becomes a toast instead of
        // propagating.
        try {
            String productId = nextSlotProductId();
            purchaseProduct(activity, productId);
        } catch (NullPointerException e){
            Toast.makeText(context.getApplicationContext(),"Error Occurred! Try Again Later", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up one in-app product and hands its details to launchPurchaseFlow on the callback,
     * carrying along the activity that shows the flow.
     */
    public void purchaseProduct(final Activity activity, String productId){
        if(!ready) {
            Log.d("ProductManager", "purchaseNextSlot: NOT READY");
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .setProductId(productId)
                .build()
        );

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                params,
                (billingResult, productDetails) -> {
                    launchPurchaseFlow(activity, billingResult, productDetails);
                }
        );
    }

    private static void onProductConsumed(BillingResult billingResult, String productId){
    }

    /**
     * Returns the live ledger object that refreshPurchases clears and refills.
     */
    public PurchaseLedger getLedger() {
        return ledger;
    }

    public boolean isTransactionPending() {
        return transactionPending;
    }

    public boolean isReady() {
        return ready;
    }
}
