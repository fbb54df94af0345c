// Stand-in for the billing helper's inventory: the products the store reports as bought.
package ar.com.daldatix.simplealarm.iab;

import java.util.Set;

public class Inventory {

    private final Set<String> purchasedSkus;

    Inventory(Set<String> purchasedSkus) {
        this.purchasedSkus = purchasedSkus;
    }

    public boolean hasPurchase(String sku) {
        return purchasedSkus.contains(sku);
    }
}
