/*
 * Acts as the phone under Robolectric. Its methods set up the sensors and features, start the
 * service, open the screen with a working bind, and turn on the administrator. Others read the
 * keyguard and timeout, deliver sensor readings and broadcasts, and move the main looper's clock.
 * Sensors must be added before a service is created, and openApp must get an already created
 * service.
 */
package com.eldeto.gravityscreenoffpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the phone's part under Robolectric: its sensors, device administrator, screen timeout and
 * broadcasts.
 */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the phone the sensors of the given types. */
    static void addSensors(int... types) {
        for (int type : types) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
            // Each added type also sets a system feature: proximity maps to the proximity feature
            // and every other type to the accelerometer one.
            shadowOf(app().getPackageManager()).setSystemFeature(type == Sensor.TYPE_PROXIMITY
                    ? "android.hardware.sensor.proximity" : "android.hardware.sensor.accelerometer", true);
        }
    }

    /** An accelerometer, a proximity sensor and a created service. */
    static GravityService startService() {
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY);
        // create runs the service's onCreate, so the sensors must exist first.
        return Robolectric.buildService(GravityService.class).create().get();
    }

    /** Opens the screen, whose bind request gets the service's binder. */
    static ActivityMain openApp(GravityService service) {
        // onBind is called here with a null intent to get the binder that the shadow hands to the
        // activity's connection, which is why the service must already exist.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), GravityService.class), service.onBind(null));
        // setup runs create, start and resume, so onCreate's bind is answered before this returns.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static void activateAdmin() {
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), DeviceManagerReceiver.class));
    }

    static boolean locked() {
        // The tests treat a locked keyguard as proof that turnOffScreen locked the device.
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    static int screenTimeout() {
        // Returns -1 when the setting has never been written.
        return Settings.System.getInt(app().getContentResolver(), "screen_off_timeout", -1);
    }

    /** A reading of the sensor of the given type, handed to its listeners. */
    static void sense(int type, float... values) {
        final Sensor sensor = sensors().getDefaultSensor(type);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        // Idling runs only what is due now; turn-offs posted with a delay wait for after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void after(long millis) {
        // Advances the main looper's clock by millis and runs every message due by then; with 0 it
        // runs only what is due immediately.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
