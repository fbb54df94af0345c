package ar.com.daldatix.simplealarm.tracking;

/**
 * Usage events. No analytics server is reachable, so each event is written through Logger.
 */
public class Analytics {

    public static void logEvent(String event) {
        Logger.instance.log("event: " + event);
    }

    public static void logEventWithLabel(String event, String label) {
        Logger.instance.log("event: " + event + " label: " + label);
    }

    /**
     * Logs the time elapsed since startTime, in ms.
     */
    public static void logEventWithTime(String event, long startTime) {
        Logger.instance.log("event: " + event + " time: " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public static void trackEvent(String category, String action) {
        logEventWithLabel(category, action);
    }
}
