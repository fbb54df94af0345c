package ar.com.daldatix.simplealarm;

import android.view.View;

//OnClickListener para las acciones de cada item de la lista de alarmas.
final class AlarmTagActionClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	AlarmTagActionClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Same tag rule as the toggle listener: a non-null Long alarm id.
		long alarmId = (Long) view.getTag();
		activity.handleAlarmAction(alarmId);
	}
}
