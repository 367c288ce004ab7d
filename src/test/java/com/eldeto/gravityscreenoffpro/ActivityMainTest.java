/*
 * Robolectric tests of the settings screen. They check that saved preferences are shown on open,
 * that administrator rights are requested, and that the service is started and bound. They also
 * check that the two alternative boxes exclude each other and test both answers in the dialog
 * shown when no accelerometer is found. Phone supplies the sensors and the binder before each
 * screen is opened.
 */
package com.eldeto.gravityscreenoffpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private SharedPreferences settings() {
        return Phone.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void openingShowsSavedStatesAsksForAdminAndBindsService() {
        // Saves non-default values (any direction on, proximity off, an angle of 60) so the test
        // can see the screen read them.
        settings().edit().putBoolean("ANY_DIRECTION_CHK_BOX_SET", true)
                .putBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false)
                .putInt("SEEKBAR_GRAVITY_XY_PROGRESS", 60).commit();
        final GravityService service = Phone.startService();
        final ActivityMain activity = Phone.openApp(service);

        assertTrue(activity.anyDirectionCheckBox.isChecked());
        assertFalse(activity.proximityAlternativelyCheckBox.isChecked());
        assertFalse(activity.screenTimeoutAlternativelyCheckBox.isChecked());
        assertEquals(60, activity.directionControl.getProgress());
        // A saved any-direction true leaves both angle controls disabled.
        assertFalse(activity.directionControl.isEnabled());
        assertFalse(activity.secondDirectionControl.isEnabled());
        // No administrator is active unless Phone.activateAdmin is called, so the add-admin screen
        // is the next activity started.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(GravityService.class.getName(),
                shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
        // The screen holds the same instance whose binder openApp registered.
        assertSame(service, activity.service);
    }

    @Test
    public void alternativeBoxesExcludeEachOther() {
        final GravityService service = Phone.startService();
        final ActivityMain activity = Phone.openApp(service);
        // With nothing saved, the proximity box defaults to checked.
        assertTrue(activity.proximityAlternativelyCheckBox.isChecked());

        // performClick runs the box's listener, which the test expects to uncheck the other box,
        // set both service flags and save both keys.
        activity.screenTimeoutAlternativelyCheckBox.performClick();
        assertFalse(activity.proximityAlternativelyCheckBox.isChecked());
        assertTrue(service.screenTimeoutAlternative);
        assertFalse(service.proximityAlternative);
        assertTrue(settings().getBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", false));
        assertFalse(settings().getBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true));

        // The reverse click restores the original pairing: proximity on and timeout off, in the
        // service and in the preferences.
        activity.proximityAlternativelyCheckBox.performClick();
        assertFalse(activity.screenTimeoutAlternativelyCheckBox.isChecked());
        assertTrue(service.proximityAlternative);
        assertFalse(service.screenTimeoutAlternative);
        assertTrue(settings().getBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false));
        assertFalse(settings().getBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", true));
    }

    /** The screen is open when the service finds no accelerometer. */
    private ActivityMain openWithoutAccelerometer() {
        // Only a proximity sensor is added, so the service finds no accelerometer.
        Phone.addSensors(Sensor.TYPE_PROXIMITY);
        final ServiceController<GravityService> controller = Robolectric.buildService(GravityService.class);
        // The screen opens before the service is created, so its receiver is already registered
        // when the no-gravity broadcast goes out.
        final ActivityMain activity = Phone.openApp(controller.get());
        controller.create();
        // Runs the main-looper work that is due now, which delivers the broadcast and shows the
        // dialog.
        Phone.after(0);
        return activity;
    }

    @Test
    public void noGravitySensorYesClosesTheApp() {
        final ActivityMain activity = openWithoutAccelerometer();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.after(0);
        // Yes finishes the screen and stops the service.
        assertTrue(activity.isFinishing());
        assertEquals(GravityService.class.getName(),
                shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noGravitySensorNoKeepsTheAppRunning() {
        final ActivityMain activity = openWithoutAccelerometer();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.after(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // No answers with null because no service was stopped.
        assertEquals(null, shadowOf(Phone.app()).getNextStoppedService());
    }
}
