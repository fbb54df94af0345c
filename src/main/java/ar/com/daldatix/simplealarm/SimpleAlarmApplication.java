package ar.com.daldatix.simplealarm;

import android.app.Application;

/**
 * Application subclass with no behaviour of its own.
 */
public class SimpleAlarmApplication extends Application
{
}
