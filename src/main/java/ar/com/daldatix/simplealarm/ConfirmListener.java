package ar.com.daldatix.simplealarm;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener
{
    final SimpleAlarm activity;

    ConfirmListener(final SimpleAlarm simplealarm)
    {
        activity = simplealarm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Ignores which button was pressed and passes the activity's lastEventTime to access$200.
        SimpleAlarm.access$200(activity, activity.lastEventTime);
    }
}
