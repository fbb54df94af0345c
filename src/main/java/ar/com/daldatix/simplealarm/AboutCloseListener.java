/*
 * Closes the about screen: a click on any view this listener is attached to finishes the held
 * AboutSimpleAlarm activity.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener
{
    final AboutSimpleAlarm activity;

    AboutCloseListener(final AboutSimpleAlarm aboutSimpleAlarm)
    {
        activity = aboutSimpleAlarm;
    }

    @Override
    public final void onClick(View currentView)
    {
        activity.finish();
    }
}
