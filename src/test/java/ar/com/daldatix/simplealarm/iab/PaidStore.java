package ar.com.daldatix.simplealarm.iab;

/**
 * Tests only: makes the billing stand-in report the product as bought, and unpaid again.
 */
public final class PaidStore {

    public static void buy(String sku) {
        IabHelper.purchasedSkus.add(sku);
    }

    public static void reset() {
        IabHelper.purchasedSkus.clear();
    }
}
