/*
 * Handles the reply to a purchase acknowledgement: success reloads the manager's purchases,
 * anything else shows the pending toast, once while the static flag it shares with BillingManager
 * stays set.
 */
package app.billing;

import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener{

    final BillingManager manager;

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult acknowledgePurchaseResponseResult) {
        // Response code 0 is success; every other code is reported as a pending transaction.
        if (acknowledgePurchaseResponseResult.getResponseCode() == 0) {
            manager.refreshPurchases();
        } else {
            if(!BillingManager.pendingErrorShown) {
                Toast.makeText(manager.context.getApplicationContext(), "A Transaction is pending!", Toast.LENGTH_SHORT).show();
            }
            BillingManager.pendingErrorShown = true;
        }
    }

    AcknowledgeListener(BillingManager manager) {
        this.manager = manager;
    }
}
