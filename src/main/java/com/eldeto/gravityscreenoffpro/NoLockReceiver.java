/*
 * Turns the keyguard off or back on for the service and records the current choice in
 * noLockEnabled.
 */
package com.eldeto.gravityscreenoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Disables the keyguard on NO_LOCK_ON and enables it again on NO_LOCK_OFF.
 */
class NoLockReceiver
        extends BroadcastReceiver {

    final GravityService service;

    NoLockReceiver(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than NO_LOCK_ON, including a null action, takes the re-enable branch.
        if ("com.eldeto.gravityscreenoffpro.NO_LOCK_ON".equals(intent.getAction())) {
            service.noLockEnabled = true;
            service.keyguardLock.disableKeyguard();
        } else {
            service.noLockEnabled = false;
            service.keyguardLock.reenableKeyguard();
        }
    }
}
