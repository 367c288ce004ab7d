package com.eldeto.gravityscreenoffpro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Turns the screen off once the phone has lain in the off position for the active timeout.
 * A pending turn-off is the posted message whose token is this listener.
 */
class GravitySensorListener
        implements SensorEventListener, Runnable {

    final GravityService service;

    GravitySensorListener(GravityService gs) {
        this.service = gs;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
        final double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0) {
            return;
        }
        // The top is not raised (lying down or head down); face up counts only if allowed
        final boolean offPosition = y / length < service.gravityThresholdXy
                && (z / length < service.gravityThresholdXz || service.turnOffIfFaceUp);
        if (offPosition) {
            if (service.screenOffAllowed && !service.timeoutHandler.hasMessages(0, this)) {
                service.timeoutHandler.postAtTime(this, this, SystemClock.uptimeMillis() + service.activeTimeout);
            }
        } else {
            service.timeoutHandler.removeCallbacks(this);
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
