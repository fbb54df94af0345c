/*
 * Holds the static billing state shared by the listeners. createHelper builds the billing helper
 * with the app's public key and starts its setup. launchPurchase starts a buy flow and
 * checkPurchase starts an inventory query; each first stores its sku in a static field (currentSku
 * or promoSku) that the matching listener compares against when its callback arrives. A second
 * call made before the first callback therefore replaces the sku the first one is checked against.
 * Exceptions from the helper are printed and swallowed, so callers get no signal of failure.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;

import ar.com.daldatix.simplealarm.iab.IabHelper;
import ar.com.daldatix.simplealarm.iab.InventoryListener;
import ar.com.daldatix.simplealarm.iab.PurchaseFinishedListener;
import ar.com.daldatix.simplealarm.iab.SetupFinishedListener;

final class PurchaseManager {

    /**
     * Sku of the purchase flow launched most recently; PurchaseListener reads it.
     */
    static String currentSku;
    /**
     * Sku queried most recently; ProInventoryListener reads it.
     */
    static String promoSku;

    private static String keyPrefix = "vz3R0IqarHLT2vgt9HM8kR5IgxsI/77QgV24RXMmZyv/OT278xIiihAs+DaIx";
    private static String keyBase = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi0xObR5LIyRg9wFQDCH7MCD+hwEU7dGvUL8HFrxKVshmIyt/vEO3t2Nlz2l3me";
    private static String keyTail = "jKtn+SEkFeLVVvFGj4KUUGFsOrbTRttKKzqAjTDhNTtdjAtTv/3DNd/mn";
    private static String keyFragment = "eS71LMIIB/LJSbtKki4zyXxHv/C2Jads/gsASIoNgsj0j3/6af8hy8PLGD5N/FF5J4jfw";
    private static String keySuffix = "tw1CQ9wkCn7gZiwfEtOANSNZcBctASW2S0PahFV3OMD2nauTPpqErG4klSGsVFd+a3fjWh7lNQIDAQAB";
    private static String keyAlt = "ovn49wA3CJ1CrxGMS5e/0E5PJ2+wiX3Qi7vLNYnK1H1dkcNV8A2SLrHeGuN9pbeXPj9/gq58J3no4K+Nhbp7rwEF";
    private static String keyUnused = "MIIf3s53dfe6/CP/R2FfwBs02uf029hf25ae4g4g84sgs54sg4gs/sgfgw";

    static InventoryListener inventoryListener = new ProInventoryListener();

    static PurchaseFinishedListener purchaseListener = new PurchaseListener();

    static InventoryListener emptyListener = new NoopInventoryListener();

    static IabHelper createHelper(Activity act, SetupFinishedListener finishedListener) {
        // The public key is assembled from split pieces; the other concatenations are decoys
        (keyUnused + keyFragment).equals("a");
        String prefixTail = keyPrefix + keyTail;
        String keyEnd = prefixTail + keySuffix;
        String baseSuffix = keyBase + keySuffix;
        String keyStart = keyBase + keyAlt;
        String tailBase = keyTail + keyBase;
        String decoyFirst = "fGNewbdW2ppYDQ9p23g23g0rwMYcoomRgiCqND23232z/0sfsr3g23g23g23ggrgsr0/" + baseSuffix
                + "MIIBIjANBgkqhka6df54894/2094j/0dfsrgsrsfd5afs489s4r/srgsrgsrgsrsrfqe23rgsr0/" + tailBase;
        String decoySecond = baseSuffix + "fGNewbdW2ppYDQ9p23g23g0rwMYcoomRgiCqND23232z/0sfsr3g23g23g23ggrgsr0/" + keyStart
                + "MIIBIjANBgkqhka6df54894/2094j/0dfsrgsrsfd5afs489s4r/srgsrgsrgsrsrfqe23rgsr0/" + tailBase + prefixTail;
        // publicKey is keyBase + keyAlt + keyPrefix + keyTail + keySuffix, in that order.
        // keyFragment and keyUnused are not part of it.
        String publicKey = keyStart + keyEnd;
        (decoyFirst + publicKey + decoySecond).equals("MIIBIjANBgkqhka6df54894/2094j/0dfsrgsrs");
        // Create the helper, passing it our context and the public key to verify signatures with
        IabHelper mHelper = new IabHelper(act, publicKey);
        mHelper.startSetup(finishedListener);
        return mHelper;
    }

    public static int requestCode = 167895465;

    public static String proVersionSku = "pro_version";

    static void launchPurchase(IabHelper h, Activity a, String sku) {
        try {
            currentSku = sku;
            // The request code passed here is a random int from 0 to 10000, not requestCode. The
            // last argument is a random double's text plus a fixed suffix.
            h.launchPurchaseFlow(a, currentSku, "inapp", (int) (Math.random() * 10001), purchaseListener,
                    String.valueOf(Math.random()) + "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void checkPurchase(IabHelper h, String sku) {
        try {
            promoSku = sku;
            // The result goes to the shared inventoryListener, which compares the inventory
            // against the promoSku set just above.
            h.queryInventoryAsync(inventoryListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
