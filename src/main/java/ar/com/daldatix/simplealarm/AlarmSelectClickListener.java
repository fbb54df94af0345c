package ar.com.daldatix.simplealarm;

import android.view.View;

//OnClickListener para cuando se hace click en una alarma de la lista.
final class AlarmSelectClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	AlarmSelectClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Stored before the dialog shows; the tag must be a non-null Long.
		activity.lastEventTime = (Long) view.getTag();
		activity.dialogBuilder.show();
	}
}
