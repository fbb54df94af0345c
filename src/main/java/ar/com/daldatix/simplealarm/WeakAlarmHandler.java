/*
 * Handler that calls onProUnlocked on the SimpleAlarm activity when a message's arg1 equals
 * SimpleAlarm.defaultMessageCode.
 */
package ar.com.daldatix.simplealarm;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

//Handler que mantiene una referencia débil a SimpleAlarm.
final class WeakAlarmHandler extends Handler {
	/**
	 * The reference is weak so queued messages don't keep the activity alive; once it is
	 * collected, messages do nothing.
	 */
	private WeakReference alarmRef;

	WeakAlarmHandler(SimpleAlarm alarm) {
		alarmRef = new WeakReference(alarm);
	}

	@Override
	public final void handleMessage(Message msg) {
		SimpleAlarm weakAlarm = (SimpleAlarm) alarmRef.get();
		if (weakAlarm != null && msg.arg1 == SimpleAlarm.defaultMessageCode) {
			weakAlarm.onProUnlocked();
		}
	}
}
