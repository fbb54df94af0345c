/*
 * Pairs each warning kind with a drawable and a string resource id; both are fixed per constant
 * and are exposed only through the two getters.
 */
package ar.com.daldatix.simplealarm.enums;

import ar.com.daldatix.simplealarm.R;

public enum WarningType {

    BATTERY(R.drawable.ic_battery_alert_white_24dp, R.string.batteryLowWarning),
    CHANNEL_DISABLED(R.drawable.baseline_volume_off_white_24dp, R.string.channelMuted);

    private int drawableResource;
    private int stringResource;

    WarningType(int drawableResource, int stringResource) {
        this.drawableResource = drawableResource;
        this.stringResource = stringResource;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public int getStringResource() {
        return stringResource;
    }
}
