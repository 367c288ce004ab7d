/*
 * Robolectric tests that feed accelerometer and proximity readings through Phone and judge each
 * outcome by whether the keyguard locks. They cover the saved angles, the face-up flag,
 * any-direction covering, waking on uncover after the timeout alternative, and the covered
 * distance by model and by saved value. unlock resets the screen state between checks.
 */
package com.eldeto.gravityscreenoffpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    /** The user unlocks the device and the screen is on. */
    private static void unlock() {
        // The screen-on broadcast makes the service reset its screen-off state and sensors, so
        // each check starts from an unlocked, awake phone.
        shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
    }

    /** Whether the reading, held for the given time, locks the device. */
    private static boolean locksAfter(long millis, float x, float y, float z) {
        // A true result after 0 ms means the turn-off was due at once.
        unlock();
        Phone.sense(Sensor.TYPE_ACCELEROMETER, x, y, z);
        Phone.after(millis);
        return Phone.locked();
    }

    private static void settings(String key, boolean value) {
        Phone.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    @Test
    public void layingDownLocksByTheSavedAngles() {
        Phone.activateAdmin();
        final GravityService service = Phone.startService();
        // Flat face down and face up both lock, while upright does not lock even after a minute.
        assertTrue(locksAfter(0, 0, 0, -9.8F));
        assertFalse(locksAfter(60000, 0, 9.8F, 0));
        assertTrue(locksAfter(0, 0, 0, 9.8F));
        // A tilt of 60 degrees from upright, face down
        assertFalse(locksAfter(60000, 0, 4.9F, -8.5F));
        service.onDestroy();

        settings("FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false);
        Phone.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 30).commit();
        Phone.startService();
        // With face up switched off, z/length is 1, so face up is no longer an off position.
        assertFalse(locksAfter(60000, 0, 0, 9.8F));
        assertTrue(locksAfter(0, 0, 4.9F, -8.5F));
    }

    @Test
    public void anyDirectionLocksWhenCoveredWhateverTheAngle() {
        Phone.activateAdmin();
        final GravityService service = Phone.startService();
        final ActivityMain activity = Phone.openApp(service);
        activity.anyDirectionCheckBox.performClick();
        // The upright reading means any lock below comes from the proximity sensor.
        Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 9.8F, 0);

        Phone.sense(Sensor.TYPE_PROXIMITY, 0);
        // Covered for 1000 ms and then uncovered, the turn-off is cancelled; because 1500 ms does
        // lock next, the timeout in this mode is more than 1000 and at most 1500.
        Phone.after(1000);
        Phone.sense(Sensor.TYPE_PROXIMITY, 5);
        Phone.after(5000);
        assertFalse(Phone.locked());

        Phone.sense(Sensor.TYPE_PROXIMITY, 0);
        Phone.after(1500);
        assertTrue(Phone.locked());
        unlock();

        // A second click turns any direction off, which removes the proximity listener.
        activity.anyDirectionCheckBox.performClick();
        assertFalse(shadowOf(Phone.sensors()).hasListener(service.proximityListener));
        assertFalse(service.proximityActive);
        Phone.sense(Sensor.TYPE_PROXIMITY, 0);
        Phone.after(5000);
        assertFalse(Phone.locked());
    }

    @Test
    public void uncoveringWakesTheScreenTheServiceTurnedOff() {
        Settings.System.putInt(Phone.app().getContentResolver(), "screen_off_timeout", 60000);
        Phone.activateAdmin();
        final GravityService service = Phone.startService();
        service.screenTimeoutAlternative = true;
        Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8F);
        // The turn-off is due at once and, with the timeout alternative, sets the timeout to 1000
        // instead of locking.
        Phone.after(0);
        assertEquals(1000, Phone.screenTimeout());
        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off removes the gravity listener.
        assertFalse(shadowOf(Phone.sensors()).hasListener(service.gravityListener));

        Phone.sense(Sensor.TYPE_PROXIMITY, 0);
        // Covering does not wake the screen; only uncovering acquires the wake lock.
        assertFalse(service.proximityHeldWakeLock != null && service.proximityHeldWakeLock.isHeld());
        Phone.sense(Sensor.TYPE_PROXIMITY, 5);
        assertTrue(service.proximityHeldWakeLock.isHeld());

        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen on restores the user's 60000 and registers the gravity listener again.
        assertEquals(60000, Phone.screenTimeout());
        assertTrue(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
    }

    @Test
    public void motorolaModelsCountThreeAsCovered() {
        settings("ANY_DIRECTION_CHK_BOX_SET", true);
        Phone.activateAdmin();
        final GravityService service = Phone.startService();
        // On the default model a reading of 3 is not covered, so nothing locks after 5000 ms.
        Phone.sense(Sensor.TYPE_PROXIMITY, 3);
        Phone.after(5000);
        assertFalse(Phone.locked());
        service.onDestroy();

        // Model XT890 makes the service count 3 as covered, so the lock comes within 1500 ms.
        ShadowBuild.setModel("XT890");
        final GravityService motorola = Phone.startService();
        Phone.sense(Sensor.TYPE_PROXIMITY, 3);
        Phone.after(1500);
        assertTrue(Phone.locked());
        motorola.onDestroy();

        // A covered distance the user stored wins over the model's
        Phone.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("PROXIMITY_COVERED_DISTANCE", 0).commit();
        unlock();
        Phone.startService();
        Phone.sense(Sensor.TYPE_PROXIMITY, 3);
        Phone.after(5000);
        // With a saved distance of 0, the reading of 3 is above it, so it counts as uncovered and
        // nothing locks.
        assertFalse(Phone.locked());
    }
}
