/*
 * Schedules a screen turn-off when the sensor reads covered in headset or any-direction mode, and
 * cancels it when the sensor reads uncovered. When the service has turned the screen off,
 * uncovering wakes the screen with a short wake lock. The proximityPending flag and the queued
 * Runnable change together: set and posted on cover, cleared and removed on uncover.
 */
package com.eldeto.gravityscreenoffpro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.PowerManager;

/**
 * Covering the sensor turns the screen off in headset or any-direction mode; uncovering it wakes
 * the screen that the service turned off.
 */
class ProximitySensorListener
        implements SensorEventListener, Runnable {

    final GravityService service;

    ProximitySensorListener(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to proximityCoveredDistance still counts as covered.
        if (event.values[0] <= service.proximityCoveredDistance) {
            // In headset mode only the headset flag decides; otherwise both any-direction and the
            // proximity flag must be set.
            final boolean turnOff = service.headsetMode ? service.turnOffByProximityHeadset
                    : service.anyDirectionEnabled && service.turnOffByProximity;
            // proximityPending stops repeated covered readings from posting more runs, so the
            // delay counts from the first covered reading.
            if (turnOff && !service.screenOffInProgress && !service.proximityPending) {
                service.proximityPending = true;
                service.timeoutHandler.postDelayed(this, service.activeTimeout);
            }
        } else {
            // Cancelling here means a cover shorter than activeTimeout never turns the screen off.
            service.timeoutHandler.removeCallbacks(this);
            service.proximityPending = false;
            if (service.screenOffInProgress && service.turnsOnByProximity()) {
                // Created once and then reused; because it is not reference counted, repeated
                // acquires need no matching releases.
                if (service.proximityHeldWakeLock == null) {
                    service.proximityHeldWakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeLockProximityTurnOn");
                    service.proximityHeldWakeLock.setReferenceCounted(false);
                }
                // The timeout releases the lock after 3000 ms; ACQUIRE_CAUSES_WAKEUP is what turns
                // the screen on.
                service.proximityHeldWakeLock.acquire(3000L);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void run() {
        service.turnOffScreen();
    }
}
