/*
 * Reports notifyProStatus(false) when a successful inventory query includes the sku that
 * checkPurchase last stored in promoSku. A failed query, or a missing purchase, reports nothing.
 */
package ar.com.daldatix.simplealarm;

import ar.com.daldatix.simplealarm.iab.BillingResult;
import ar.com.daldatix.simplealarm.iab.Inventory;
import ar.com.daldatix.simplealarm.iab.InventoryListener;

final class ProInventoryListener implements InventoryListener {
    @Override
    public final void onQueryInventoryFinished(BillingResult billingResult, Inventory inventory) {
        if (!billingResult.isFailure()) {
            if (inventory.hasPurchase(PurchaseManager.promoSku)) {
                SimpleAlarm.notifyProStatus(false);
            }
        }
    }
}
