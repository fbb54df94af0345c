/*
 * Handles the end of a purchase flow. Failures are logged. A purchase of the sku that
 * launchPurchase stored in currentSku reports pro status true, but only when that sku is the pro
 * version. Any other sku is logged.
 */
package ar.com.daldatix.simplealarm;

import android.util.Log;

import ar.com.daldatix.simplealarm.iab.BillingResult;
import ar.com.daldatix.simplealarm.iab.Purchase;
import ar.com.daldatix.simplealarm.iab.PurchaseFinishedListener;

final class PurchaseListener implements PurchaseFinishedListener {
    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isFailure()) {
            Log.d("IAB", "Error purchasing: " + result.getMessage());
        } else if (purchase.getSku().equals(PurchaseManager.currentSku)) {
            // A matching purchase of a sku other than the pro version does nothing more.
            if (PurchaseManager.currentSku.equals(PurchaseManager.proVersionSku)) {
                SimpleAlarm.notifyProStatus(true);
            }
        } else {
            Log.d("IAB", "Other purchased: " + result.getMessage());
        }
    }
}
