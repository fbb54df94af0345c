// Stand-in for the in-app billing helper: no store is reachable here, so it answers unpaid. Setup
// succeeds, the inventory holds no purchase and every purchase flow ends unpaid. Only the tests
// fill purchasedSkus, to play a store that reports a purchase. Like the real helper it answers
// later, on the main thread, never inside the call.
package ar.com.daldatix.simplealarm.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    static final Set<String> purchasedSkus = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public IabHelper(Activity activity, String publicKey) {
    }

    public void startSetup(SetupFinishedListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful.")));
        }
    }

    public void queryInventoryAsync(InventoryListener listener) {
        final Inventory inventory = new Inventory(new HashSet<>(purchasedSkus));
        mainHandler.post(() -> listener.onQueryInventoryFinished(
                new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        final boolean paid = purchasedSkus.contains(sku);
        mainHandler.post(() -> listener.onPurchaseFinished(
                new BillingResult(paid ? BillingResult.OK : BillingResult.USER_CANCELED, paid ? "Success" : "Not paid"),
                paid ? new Purchase(sku) : null));
    }

    /**
     * The purchase flow answers at once, so no activity result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
