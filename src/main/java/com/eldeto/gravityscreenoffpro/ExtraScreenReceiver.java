package com.eldeto.gravityscreenoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * While a clock app's alarm or timer rings, the screen is not turned off; the gate is cleared
 * when the screen goes off.
 */
class ExtraScreenReceiver
        extends BroadcastReceiver {

    final GravityService service;

    ExtraScreenReceiver(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.timeoutHandler.removeCallbacksAndMessages(null);
        service.alarmRinging = true;
    }
}
