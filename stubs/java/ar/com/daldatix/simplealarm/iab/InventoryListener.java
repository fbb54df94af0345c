// Stand-in for the billing helper's listener type of the same name.
package ar.com.daldatix.simplealarm.iab;

public interface InventoryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
