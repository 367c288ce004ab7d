package com.eldeto.gravityscreenoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off: the gravity listener rests and, if the service turned the screen off, the
 * proximity listener waits to turn it on. Screen on: the service's mode is set up again.
 */
class ScreenStateReceiver
        extends BroadcastReceiver {

    final GravityService service;

    ScreenStateReceiver(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // An alarm's gate lasts until the screen has gone off
            service.alarmRinging = false;
            service.unregisterGravityListener();
            if (service.screenOffInProgress && service.turnsOnByProximity()) {
                service.registerProximityListener();
            }
        } else {
            service.screenOffInProgress = false;
            service.screenOffAllowed = true;
            service.restoreScreenTimeout();
            service.refreshSensors();
        }
    }
}
