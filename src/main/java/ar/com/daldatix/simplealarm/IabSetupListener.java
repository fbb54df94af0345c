/*
 * Receives the in-app billing setup result. On failure it only logs; on success it has
 * PurchaseManager check the pro-version purchase through the activity's billingHelper.
 */
package ar.com.daldatix.simplealarm;

import android.util.Log;

import ar.com.daldatix.simplealarm.iab.BillingResult;
import ar.com.daldatix.simplealarm.iab.SetupFinishedListener;

// Listener para el resultado de chequear la configuración de inapp billing.
final class IabSetupListener implements SetupFinishedListener {
	final SimpleAlarm alarm;

	IabSetupListener(SimpleAlarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void onIabSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			Log.d("IAB", "Problem setting up In-app Billing: " + result);
		} else {
			Log.d("IAB", "IAB Successfuly setup: " + result);
			
			SimpleAlarm currentAlarm = alarm;
        	
        	try {
				// Exceptions from the purchase check are caught and printed, so a billing problem
				// does not escape the setup callback.
				PurchaseManager.checkPurchase(currentAlarm.billingHelper, PurchaseManager.proVersionSku);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
