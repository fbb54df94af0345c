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
        // Ignores which button was pressed and deletes the alarm whose id is lastEventTime.
        activity.deleteAlarm(activity.lastEventTime);
    }
}
