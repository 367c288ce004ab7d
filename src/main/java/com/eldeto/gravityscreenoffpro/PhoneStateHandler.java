package com.eldeto.gravityscreenoffpro;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The screen is not turned off while the phone rings or a call is on.
 */
class PhoneStateHandler
        extends PhoneStateListener {

    final GravityService service;
    boolean callActive = false;

    PhoneStateHandler(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            callActive = true;
            service.unregisterSensors();
        } else if (callActive) {
            // Idle is also reported when listening starts, before the sensors are set up
            callActive = false;
            service.refreshSensors();
        }
    }
}
