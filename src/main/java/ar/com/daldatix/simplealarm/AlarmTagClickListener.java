package ar.com.daldatix.simplealarm;

import android.view.View;

//OnClickListener para los items de la lista de alarmas. Activa o desactiva la alarma.
final class AlarmTagClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	AlarmTagClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The tag must be a non-null Long id, or unboxing or casting throws.
		long alarmId = (Long) view.getTag();
		activity.toggleAlarm(alarmId);
	}
}
