package ar.com.daldatix.simplealarm.kill_rescue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ar.com.daldatix.simplealarm.SimpleAlarm;

/**
 * Re-arms the next enabled alarm from the saved alarms, and asks to be started again when the app
 * is killed, so the alarm stays scheduled.
 */
public class KillRescueService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SimpleAlarm.scheduleNextAlarm(this, SimpleAlarm.loadAlarms(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
