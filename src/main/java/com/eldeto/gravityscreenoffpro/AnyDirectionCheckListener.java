/*
 * Handles taps on the any-direction checkbox. It copies the choice into the running service when
 * one exists, commits it to preferences, and disables or re-enables the two direction controls to
 * match. Checking switches the service to its any-direction timeout and refreshes its sensors.
 * Unchecking restores the default timeout and the saved direction settings.
 */
package com.eldeto.gravityscreenoffpro;

import android.view.View;
import android.widget.CheckBox;

class AnyDirectionCheckListener
        implements View.OnClickListener {

    final ActivityMain activity;

    AnyDirectionCheckListener(ActivityMain ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the listener is only attached to a CheckBox, whose checked state has
        // already toggled by the time onClick runs.
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            // With no service, only the preference and the controls change.
            if (activity.service != null) {
                activity.service.anyDirectionEnabled = true;
                activity.service.activeTimeout = activity.service.anyDirectionTimeout;
                activity.service.refreshSensors();
            }
            activity.prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", true);
            activity.prefsEditor.commit();
            // Direction-specific controls are not used while any direction is allowed
            activity.directionControl.setEnabled(false);
            activity.secondDirectionControl.setEnabled(false);
        } else {
            if (activity.service != null) {
                activity.service.anyDirectionEnabled = false;
                activity.service.activeTimeout = activity.service.defaultTimeout;
                // Direction settings are restored before they are applied, so the apply step works
                // on the restored values.
                activity.service.restoreDirectionSettings();
                activity.service.applyDirectionSettings();
            }
            activity.prefsEditor.putBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
            activity.prefsEditor.commit();
            // Re-enable the direction-specific controls
            activity.directionControl.setEnabled(true);
            activity.secondDirectionControl.setEnabled(true);
        }
    }
}
