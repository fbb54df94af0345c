package ar.com.daldatix.simplealarm;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * AnalyticsHolder proveedor de objetos glocales necesarios para rastrear la 
 * aplicación
 * 
 */
public final class AnalyticsHolder {

	private static Tracker tracker = null;
	
	/**
	 * Obtener el <code>Tracker</code> propio: se agrupa en este proveedor, para notificar eventos
	 * personalizados a Analytics.
	 * @param context <code>Context</code> que lo solicita
	 * @return Tracker para enviar los eventos
	 */
	public static synchronized Tracker getTracker(Context context) {
		// Created once per process and shared; synchronized so two first calls cannot build two
		// trackers.
		if (tracker == null) {
			// Application context, so the shared tracker does not hold on to an activity.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());			
			tracker = analytics.newTracker(R.xml.analytics);
		}
		return tracker;
	}
}
