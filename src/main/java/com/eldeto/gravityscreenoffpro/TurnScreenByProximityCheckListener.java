package com.eldeto.gravityscreenoffpro;

import android.view.View;
import android.widget.CheckBox;

class TurnScreenByProximityCheckListener
        implements View.OnClickListener {

    final ActivityMain activity;

    TurnScreenByProximityCheckListener(ActivityMain ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            if (activity.service != null) {
                activity.service.proximityAlternative = true;
            }
            activity.prefsEditor.putBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true);
            activity.prefsEditor.commit();
            // The two alternative modes exclude each other
            if(activity.screenTimeoutAlternativelyCheckBox.isChecked()) {
                // Calling setChecked from code does not fire the other box's OnClickListener, so
                // its service flag and preference are cleared here by hand.
                activity.screenTimeoutAlternativelyCheckBox.setChecked(false);
                if (activity.service != null) {
                    activity.service.screenTimeoutAlternative = false;
                }
                // This key must match the one TurnScreenOffByTimeoutCheckListener writes for the
                // same setting.
                activity.prefsEditor.putBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", false);
                activity.prefsEditor.commit();
            }
        } else {
            // Unchecking leaves the screen-timeout alternative as it was.
            if (activity.service != null) {
                activity.service.proximityAlternative = false;
            }
            activity.prefsEditor.putBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", false);
            activity.prefsEditor.commit();
        }
    }
}
