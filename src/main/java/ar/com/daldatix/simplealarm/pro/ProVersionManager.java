/*
 * Keeps the app's free/PRO status in a static field for the process and writes it to the
 * isProVersion shared preference on every change. verifyPurchases asks the billing helper for the
 * inventory asynchronously and sets PRO if any known SKU has a purchase, FREE otherwise. Switching
 * to PRO can track a purchase event and then calls each still-alive registered listener.
 */
package ar.com.daldatix.simplealarm.pro;

import android.app.Activity;
import android.content.Context;

import ar.com.daldatix.simplealarm.ErrorLogger;
import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;
import ar.com.daldatix.simplealarm.tracking.Analytics;
import ar.com.daldatix.simplealarm.iab.BillingResult;
import ar.com.daldatix.simplealarm.iab.IabHelper;
import ar.com.daldatix.simplealarm.iab.Inventory;
import ar.com.daldatix.simplealarm.iab.InventoryListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ProVersionManager {
    /**
     * Treats the change as a restored purchase, so no Bought PRO event is tracked.
     */
    public static void setStatus(Activity activity, FreemiumStatus status) {
        setStatus(activity, status, PurchaseTime.PREVIOUS_PURCHASE);
    }

    public enum FreemiumStatus {
        FREE, PRO
    }

    public enum PurchaseTime {
        JUST_BOUGHT, PREVIOUS_PURCHASE
    }

    /**
     * Starts as FREE on each process start until setStatus runs; the stored preference is written
     * here but never read back.
     */
    private static FreemiumStatus currentStatus = FreemiumStatus.FREE;
    /**
     * Only a switch to PRO notifies listeners; setting FREE just updates the field and the
     * preference.
     */
    public static void setStatus(Activity activity, FreemiumStatus status, PurchaseTime justBought) {
        currentStatus = status;
        SharedPreferencesUtil.putBoolean(activity, "isProVersion", isPro());
        if (isPro()) {
            if (justBought == PurchaseTime.JUST_BOUGHT) {
                Analytics.trackEvent("Bought PRO", "Bought PRO Version");
            }
            notifyListeners(activity);
        }
    }

    /**
     * WeakReference uses identity equality, so registering one listener twice stores two entries,
     * and cleared references stay in the set and are skipped when notifying.
     */
    private static final Set<WeakReference<ProStatusListener>> listeners =
            new HashSet<>();

    public interface ProStatusListener {
        void onProStatusChanged();
    }

    public synchronized static void addListener(ProStatusListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public static void verifyPurchases(IabHelper helper, final Activity activity) {
        try {
            helper.queryInventoryAsync(new InventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                    // A failed query leaves the current status untouched; the loop stops at the
                    // first SKU with a purchase, and an empty SKU list yields FREE.
                    if (result.isSuccess()) {
                        boolean subValid = false;
                        for (String sku : ProSkus.SKUS) {
                            subValid = inv.hasPurchase(sku);
                            if (subValid) {
                                break;
                            }
                        }
                        if (subValid) {
                            setStatus(activity, FreemiumStatus.PRO, PurchaseTime.PREVIOUS_PURCHASE);
                        } else {
                            setStatus(activity, FreemiumStatus.FREE, PurchaseTime.PREVIOUS_PURCHASE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logException(e, true);
        }
    }

    private static boolean isPro() {
        return currentStatus == FreemiumStatus.PRO;
    }

    public static boolean shouldShowAds(Context context) {
        boolean shouldShowAds = !isPro();
        // Not PRO: still true while a recent video reward or a hide-ads period is active
        if (shouldShowAds) {
            long timeExpired = SharedPreferencesUtil.getLong(context, "last_video_reward_timestamp", 0L);
            // The window is the last 14 days (14*24*60*60*1000 = 1,209,600,000 ms), allowing up to
            // 10 s in the future; a reward stored 3 days ago keeps this true.
            boolean showAdsTillDays = timeExpired > 0 && timeExpired < System.currentTimeMillis() + 10000L && timeExpired > System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000L;
            if (!showAdsTillDays) {
                long endTime = SharedPreferencesUtil.getLong(context, "hide_ads_until_timestamp", 0L);
                // Accepts only an end time still ahead and less than 86,400,000 ms (one day) away;
                // an end time two days ahead fails this check.
                showAdsTillDays = endTime > 0 && System.currentTimeMillis() < endTime && endTime - System.currentTimeMillis() < 24 * 60 * 60 * 1000L;
                if (!showAdsTillDays) {
                    return false;
                }
            }
        }
        // Reached when PRO, or when not PRO and either window matched; false comes only from the
        // branch above.
        return true;
    }

    public synchronized static void notifyListeners(Context context) {
        if (!shouldShowAds(context)) {
            return;
        }
        try {
            for (WeakReference<ProStatusListener> listener : listeners) {
                ProStatusListener actualListener = listener.get();
                if (actualListener != null) {
                    actualListener.onProStatusChanged();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, true);
        }
    }
}
