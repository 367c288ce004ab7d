/*
 * Handles three notification actions on the service. Pause saves IS_PAUSED, drops the sensors and
 * shows the paused notification. Start saves the flag as false, registers the sensors again and
 * shows the running notification. Cancel takes the service out of the foreground. Any other action
 * does nothing.
 */
package com.eldeto.gravityscreenoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses and resumes the service from its notification (and the Locale/Tasker plug-in).
 */
class NotificationActionReceiver
        extends BroadcastReceiver {

    final GravityService service;

    NotificationActionReceiver(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_PAUSE".equals(action)) {
            service.paused = true;
            service.settingsEditor.putBoolean("IS_PAUSED", true);
            // commit writes synchronously, so IS_PAUSED is stored before the sensors are dropped.
            service.settingsEditor.commit();
            service.unregisterSensors();
            service.showPausedNotification();
        } else if ("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_START".equals(action)) {
            service.paused = false;
            service.settingsEditor.putBoolean("IS_PAUSED", false);
            service.settingsEditor.commit();
            // refreshSensors, not a plain registration, so the sensors come back in whatever mode
            // the service is in.
            service.refreshSensors();
            service.showRunningNotification();
        } else if ("com.eldeto.gravityscreenoffpro.NOTIFICATION_CANCEL".equals(action)) {
            // true also removes the notification; stopForeground does not stop the service itself.
            service.stopForeground(true);
        }
    }
}
