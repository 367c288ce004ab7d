/*
 * Robolectric tests of GravityService on its own. They cover the foreground notification and its
 * pause action, the screen-timeout value the service saves and restores, and the missing-sensor
 * broadcasts. They also cover locking only with the device administrator, the timeout alternative
 * and clean-up on destroy. Each test builds its phone state through Phone before creating the
 * service.
 */
package com.eldeto.gravityscreenoffpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GravityServiceTest {

    /**
     * Counts every broadcast sent so far with the given action, using Robolectric's record of the
     * application's broadcasts.
     */
    private static long broadcastsOf(String action) {
        final List<Intent> intents = shadowOf(Phone.app()).getBroadcastIntents();
        return intents.stream().filter(i -> action.equals(i.getAction())).count();
    }

    @Test
    public void startsInForegroundAndSavesTheUserScreenTimeout() {
        // The timeout is set to 1000 before start; the assertions expect both the system setting
        // and userScreenOffTimeout to read 30000 afterwards.
        Settings.System.putInt(Phone.app().getContentResolver(), "screen_off_timeout", 1000);
        final GravityService service = Phone.startService();

        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(Phone.app().getString(R.string.notification_running_clickable),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the running notification sends the pause action.
        assertEquals("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_PAUSE",
                shadowOf(notification.contentIntent).getSavedIntent().getAction());
        assertEquals(30000, Phone.screenTimeout());
        assertEquals(30000, service.userScreenOffTimeout);
        assertEquals(0, broadcastsOf("com.eldeto.gravityscreenoffpro.NO_PROXIMITY_SENSOR_FOUND"));
        assertEquals(0, broadcastsOf("com.eldeto.gravityscreenoffpro.NO_GRAVITY_SENSOR_FOUND"));
    }

    @Test
    public void missingSensorsAreReportedAndTheProximityDialogOnlyOnce() {
        // With no sensors added, each missing-sensor broadcast goes out once and the proximity
        // dialog flag is saved.
        Robolectric.buildService(GravityService.class).create();
        assertEquals(1, broadcastsOf("com.eldeto.gravityscreenoffpro.NO_GRAVITY_SENSOR_FOUND"));
        assertEquals(1, broadcastsOf("com.eldeto.gravityscreenoffpro.NO_PROXIMITY_SENSOR_FOUND"));
        assertTrue(Phone.app().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("FLAG_NO_PROXIMITY_SENSOR_FOUND_DIALOG_SHOWED", false));

        Phone.addSensors(Sensor.TYPE_ACCELEROMETER);
        // The second create finds the saved flag, so the proximity count stays at 1 even though
        // only an accelerometer was added.
        Robolectric.buildService(GravityService.class).create();
        assertEquals(1, broadcastsOf("com.eldeto.gravityscreenoffpro.NO_PROXIMITY_SENSOR_FOUND"));
    }

    @Test
    public void turningOffLocksOnlyWithTheDeviceAdministrator() {
        final GravityService service = Phone.startService();
        // Without the administrator, turning off does not lock and a toast reports the error
        // instead.
        service.turnOffScreen();
        assertFalse(Phone.locked());
        assertEquals("Please, restart the app. Error: Device Administrator was not accepted",
                ShadowToast.getTextOfLatestToast());

        Phone.activateAdmin();
        service.turnOffScreen();
        assertTrue(Phone.locked());
    }

    @Test
    public void screenTimeoutAlternativeShortensTheTimeoutUntilTheServiceStops() {
        Settings.System.putInt(Phone.app().getContentResolver(), "screen_off_timeout", 60000);
        Phone.activateAdmin();
        final GravityService service = Phone.startService();
        // The field is set directly, without going through the check box.
        service.screenTimeoutAlternative = true;

        service.turnOffScreen();
        // With the timeout alternative, turning off sets the system timeout to 1000 instead of
        // locking.
        assertEquals(1000, Phone.screenTimeout());
        assertFalse(Phone.locked());

        service.onDestroy();
        // onDestroy restores the user's 60000.
        assertEquals(60000, Phone.screenTimeout());
    }

    @Test
    public void stoppingUnregistersReceiversAndListeners() {
        final GravityService service = Phone.startService();
        assertTrue(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
        final int receivers = shadowOf(Phone.app()).getRegisteredReceivers().size();

        service.onDestroy();
        assertFalse(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
        // Five receivers fewer after destroy; a NO_LOCK_ON sent afterwards no longer changes the
        // service.
        assertEquals(receivers - 5, shadowOf(Phone.app()).getRegisteredReceivers().size());
        Phone.broadcast(new Intent("com.eldeto.gravityscreenoffpro.NO_LOCK_ON"));
        assertFalse(service.noLockEnabled);
    }
}
