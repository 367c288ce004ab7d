/*
 * Switches the service between headset mode, with its own timeout, and the normal timeout on
 * wired-headset plug events, then re-registers the sensors to fit the new mode.
 */
package com.eldeto.gravityscreenoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * With a wired headset plugged in (and the headset box set), only the proximity sensor turns the
 * screen off.
 */
class HeadsetPlugReceiver
        extends BroadcastReceiver {

    final GravityService service;

    HeadsetPlugReceiver(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A state of 1 means plugged in; a missing extra defaults to 0 and is handled as
        // unplugged.
        if (intent.getIntExtra("state", 0) == 1) {
            service.wiredHeadsetOn = true;
            // Headset mode needs both the saved headset box and the service's
            // proximity-with-headset flag.
            if (service.settingsPrefs.getBoolean("HEADSET_CHK_BOX_SET", false) && service.turnOffByProximityHeadset) {
                service.headsetMode = true;
                service.activeTimeout = service.headsetTimeout;
            }
        } else {
            service.wiredHeadsetOn = false;
            service.headsetMode = false;
            // Unplugging always leaves headset mode and restores the any-direction timeout or the
            // default one, depending on which mode is on.
            service.activeTimeout = service.anyDirectionEnabled ? service.anyDirectionTimeout : service.defaultTimeout;
        }
        service.refreshSensors();
    }
}
