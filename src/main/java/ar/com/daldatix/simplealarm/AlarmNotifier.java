/*
 * Builds and posts, or removes, the ongoing status-bar notification that announces the next alarm.
 * showNotification reads the time format and the showNotifications switch from the app's private
 * preferences. When the switch is off it calls cancelNotification instead. Both methods use the
 * same fixed notification id, so each new post replaces the previous one and one cancel clears it.
 * Any Exception or Error is caught and printed, so callers never see a failure from here.
 */
package ar.com.daldatix.simplealarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ar.com.daldatix.simplealarm.utils.TimeToText;

//Clase para centralizar todos los tema de notificaciones de alarmas.
final class AlarmNotifier {
	// Muestra la notificación.
	static void showNotification(Context context, Alarm alarm) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
			// A stored 0 selects 12-hour AM/PM text; any other value, including the default 1 when
			// the key is absent, selects 24-hour text.
			boolean is12Hour = prefs.getInt("timeFormat", 1) == 0;
			TimeToText.TimeStringSetting timeFormat = is12Hour ? TimeToText.TimeStringSetting.HOURS_12_AM_PM : TimeToText.TimeStringSetting.HOURS_24;
			
			if (prefs.getBoolean("showNotifications", true)) {
				//Hora de la notificación
				String notificationTitle = context.getString(R.string.nextAlarm);
				// The day name is added only when getDayNameIfNotToday returns non-empty text;
				// otherwise the title is just the label followed by the time.
				if (!alarm.getDayNameIfNotToday(context).equals("")) notificationTitle += " " + alarm.getDayNameIfNotToday(context);

				notificationTitle += " " + alarm.getTimeText(context, timeFormat);

				//Segunda línea de la notificación
				String notificationBody = context.getString(R.string.clickToView);
				if (alarm.message != null && !alarm.message.equals("")) {
					String secondLine = alarm.message;
					// When the time in the title differs from getAlarmTimeText, that alarm time
					// goes in parentheses before the message; a null or empty message keeps the
					// clickToView text.
					if (!alarm.getTimeText(context, timeFormat).equals(alarm.getAlarmTimeText(context, timeFormat))) {
						secondLine = "(" + alarm.getAlarmTimeText(context, timeFormat) + ") " + secondLine;
					}
					notificationBody = secondLine;
				}

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// From Android 8 on, a notification shows only on a channel of the app's own.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Creating a channel whose id already exists is allowed, so this can run on
					// every post; the id must match the one given to the builder.
					notificationManager.createNotificationChannel(new NotificationChannel("next_alarm", context.getString(R.string.nextAlarmChannel), NotificationManager.IMPORTANCE_LOW));
				}

				//Iconos y textos de la notificación
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "next_alarm").setSmallIcon(R.drawable.simplealarm_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.simplealarm)).setContentTitle(notificationTitle)
						.setContentText(notificationBody).setOngoing(true);

				//Intent y botones de la notificación
				Intent editIntent = new Intent(context.getApplicationContext(), SimpleAlarm.class);
				editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				editIntent.setAction("edit");
				editIntent.putExtra("alarm_id", alarm.uniqueId);
				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so
				// alarm_id always names the alarm from the latest call; request codes 100 and 101
				// keep the edit and new actions apart.
				PendingIntent editPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 100, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Intent newIntent = new Intent(context.getApplicationContext(), SimpleAlarm.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.setAction("new");
				PendingIntent newPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 101, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				builder.addAction(R.drawable.edit_action_icon, context.getString(R.string.edit), editPendingIntent).addAction(R.drawable.new_action_icon, context.getString(R.string.newWord), newPendingIntent);

				Notification notif;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Intent resultIntent = new Intent(context.getApplicationContext(), SimpleAlarm.class);

					TaskStackBuilder resultBuilder = TaskStackBuilder.create(context);
					resultBuilder.addParentStack(SimpleAlarm.class);
					resultBuilder.addNextIntent(resultIntent);
					// On API 16 and up, a tap on the notification opens SimpleAlarm through a back
					// stack built from its declared parent activities.
					builder.setContentIntent(resultBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
					notif = builder.build();
					try {
						// contentView may be null on some platforms; the try lets the notification
						// still be posted when the icon swap fails.
						notif.contentView.setImageViewResource(android.R.id.icon, R.drawable.simplealarm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					notif = builder.build();
					try {
						notif.contentView.setImageViewResource(android.R.id.icon, R.drawable.simplealarm);
					} catch (Exception e) {
					}
					Intent resultIntent = new Intent(context.getApplicationContext(), SimpleAlarm.class);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Older platforms get the content intent set directly on the built
					// Notification, with the same task flags as the action buttons.
					notif.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, resultIntent, 0);
				}

				// The same id is used by cancelNotification, so a repeated call updates this
				// notification in place.
				notificationManager.notify(1245976713, notif);
			} else {
				cancelNotification(context);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	// Cancela la notificación.
	static void cancelNotification(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1245976713);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
}
