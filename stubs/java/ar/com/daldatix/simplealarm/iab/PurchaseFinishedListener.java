// Stand-in for the billing helper's listener type of the same name.
package ar.com.daldatix.simplealarm.iab;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
