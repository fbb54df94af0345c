// Stand-in for the billing helper's purchase record.
package ar.com.daldatix.simplealarm.iab;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
