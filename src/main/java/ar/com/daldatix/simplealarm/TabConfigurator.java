/*
 * Gives each tab the title of the MainScreenTab at the same position in the activity's tab list,
 * so that list must match the one the pager adapter pages through.
 */
package ar.com.daldatix.simplealarm;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

// Pone a cada pestaña el título de su pantalla.
final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    final SimpleAlarm activity;

    TabConfigurator(SimpleAlarm activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(activity.tabs.get(position).getTitle(activity));
    }
}
