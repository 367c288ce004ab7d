package com.eldeto.gravityscreenoffpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, on a phone with an accelerometer and a
 * proximity sensor, and prints what the screen and the notification show. Run by -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        final GravityService service = Phone.startService();
        final ActivityMain activity = Phone.openApp(service);

        for (CheckBox box : new CheckBox[]{activity.anyDirectionCheckBox,
                activity.proximityAlternativelyCheckBox, activity.screenTimeoutAlternativelyCheckBox}) {
            System.out.println("[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        }
        for (SeekBar control : new SeekBar[]{activity.directionControl, activity.secondDirectionControl}) {
            System.out.println("direction control: " + control.getProgress() + " of " + control.getMax()
                    + (control.isEnabled() ? "" : " (disabled)"));
        }
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
