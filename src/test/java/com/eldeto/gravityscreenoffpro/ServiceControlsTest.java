/*
 * Robolectric tests that drive GravityService through broadcasts, simulated sensor readings and
 * call states via the Phone helper, then check listener registration, foreground notification
 * text, stored preferences and whether the phone locks. The helper locksWhenLaidDown is the shared
 * probe: each test sets a condition, then calls it to see whether laying the phone down locks it.
 * Every test starts the service through Phone.startService first. Only the tests that call
 * Phone.activateAdmin beforehand use the lock probe.
 */
package com.eldeto.gravityscreenoffpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceControlsTest {

    private static final String PAUSE = "com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_PAUSE";
    private static final String START = "com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_START";

    /**
     * The keyguard is reset to unlocked first, so the result reflects only a lock caused by this
     * reading; that lets one test call the probe several times in a row.
     */
    private static boolean locksWhenLaidDown() {
        shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // The reading has x and y at zero and all of gravity's -9.8 on the z axis.
        Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8F);
        Phone.after(5000);
        return Phone.locked();
    }

    private static String notificationText(GravityService service) {
        // Takes the text extra of the last foreground notification; a missing extra would throw
        // NullPointerException here.
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * With a null bundle the extra is left out entirely, which differs from attaching an empty
     * bundle; the plugin test sends both.
     */
    private static Intent fire(Bundle bundle) {
        final Intent intent = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING");
        if (bundle != null) {
            intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
        }
        return intent;
    }

    private static Intent fire(String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("com.yourcompany.yourapp.extra.STRING_MESSAGE", message);
        return fire(bundle);
    }

    @Test
    public void notificationPausesAndResumes() {
        Phone.activateAdmin();
        final GravityService service = Phone.startService();

        Phone.broadcast(new Intent(PAUSE));
        assertFalse(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
        assertEquals(Phone.app().getString(R.string.notification_paused_clickable), notificationText(service));
        // The default of false means this passes only if IS_PAUSED was actually written as true.
        assertTrue(service.settingsPrefs.getBoolean("IS_PAUSED", false));
        // While paused, laying the phone down must not lock it, even with admin active.
        assertFalse(locksWhenLaidDown());

        Phone.broadcast(new Intent(START));
        assertEquals(Phone.app().getString(R.string.notification_running_clickable), notificationText(service));
        // The default of true makes this require IS_PAUSED stored as false, not merely absent.
        assertFalse(service.settingsPrefs.getBoolean("IS_PAUSED", true));
        assertTrue(locksWhenLaidDown());
    }

    @Test
    public void pluginPausesAndResumesOnlyWithItsMessage() {
        final GravityService service = Phone.startService();
        Phone.broadcast(fire("pause"));
        assertTrue(service.paused);

        // Neither a missing bundle nor an empty one carries a message, so the service must stay
        // paused.
        Phone.broadcast(fire((Bundle) null));
        Phone.broadcast(fire(new Bundle()));
        assertTrue(service.paused);

        Phone.broadcast(fire("resume"));
        assertFalse(service.paused);
        assertTrue(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
    }

    @Test
    public void headsetSwitchesToProximityOnly() {
        // The headset option is stored in the "settings" preferences before the service starts.
        Phone.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("HEADSET_CHK_BOX_SET", true).commit();
        final GravityService service = Phone.startService();

        // A state of 1 means a headset is plugged in: the gravity listener is swapped for the
        // proximity listener and the timeout becomes 1500.
        Phone.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
        assertTrue(shadowOf(Phone.sensors()).hasListener(service.proximityListener));
        assertEquals(1500L, service.activeTimeout);

        // A state of 0 means the headset is unplugged, which restores the gravity listener and
        // sets the timeout back to 0.
        Phone.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(shadowOf(Phone.sensors()).hasListener(service.gravityListener));
        assertFalse(shadowOf(Phone.sensors()).hasListener(service.proximityListener));
        assertEquals(0L, service.activeTimeout);
    }

    @Test
    public void noLockDuringCalls() {
        Phone.activateAdmin();
        Phone.startService();
        final TelephonyManager telephony = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);

        // Both ringing and off-hook must block locking; only idle lets the probe lock again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(locksWhenLaidDown());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(locksWhenLaidDown());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(locksWhenLaidDown());
    }

    @Test
    public void noLockDisablesAndReenablesTheKeyguard() {
        final GravityService service = Phone.startService();
        // The shadow of the service's keyguard lock exposes its enabled flag for the checks below.
        final ShadowKeyguardManager.ShadowKeyguardLock lock = shadowOf(service.keyguardLock);

        Phone.broadcast(new Intent("com.eldeto.gravityscreenoffpro.NO_LOCK_ON"));
        assertFalse(lock.isEnabled());
        Phone.broadcast(new Intent("com.eldeto.gravityscreenoffpro.NO_LOCK_OFF"));
        assertTrue(lock.isEnabled());
    }

    @Test
    public void ringingAlarmKeepsTheScreenOnUntilItGoesOff() {
        Phone.activateAdmin();
        Phone.startService();

        Phone.broadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        assertFalse(locksWhenLaidDown());

        // A screen-off followed by a screen-on ends the alarm's hold, so locking works again.
        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(locksWhenLaidDown());
    }
}
