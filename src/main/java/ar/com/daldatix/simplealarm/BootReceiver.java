/*
 * When a broadcast arrives, such as at boot, starts the main SimpleAlarm activity with a "boot"
 * extra set to "true".
 */
package ar.com.daldatix.simplealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** BootReceiver: receives boot broadcasts from system */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleAlarm.logDebug("RECIBIDO UN BOOTEO");
		Intent i = new Intent(context, SimpleAlarm.class);
		Bundle b = new Bundle();
		b.putString("boot", "true");
		i.putExtras(b);
		// A receiver context is not an activity, so starting an activity from it needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
