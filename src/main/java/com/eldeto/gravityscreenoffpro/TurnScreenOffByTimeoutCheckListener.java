package com.eldeto.gravityscreenoffpro;

import android.view.View;
import android.widget.CheckBox;

class TurnScreenOffByTimeoutCheckListener
        implements View.OnClickListener {

    final ActivityMain activity;

    TurnScreenOffByTimeoutCheckListener(ActivityMain ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            if (activity.service != null) {
                activity.service.screenTimeoutAlternative = true;
            }
            activity.prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", true);
            activity.prefsEditor.commit();
            // The two alternative modes exclude each other
            if(activity.proximityAlternativelyCheckBox.isChecked()) {
                // Calling setChecked from code does not trigger
                // TurnScreenByProximityCheckListener, so its flag and preference are reset
                // directly here.
                activity.proximityAlternativelyCheckBox.setChecked(false);
                if (activity.service != null) {
                    activity.service.proximityAlternative = false;
                }
                // This key must match the one the proximity listener writes, or the two listeners
                // would save the setting under different entries.
                activity.prefsEditor.putBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
                activity.prefsEditor.commit();
            }
        } else {
            // Unchecking only turns this mode off and does not touch the proximity alternative.
            if (activity.service != null) {
                activity.service.screenTimeoutAlternative = false;
            }
            activity.prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", false);
            activity.prefsEditor.commit();
        }
    }
}
