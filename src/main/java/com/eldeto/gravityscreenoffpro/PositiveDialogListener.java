/*
 * Stops GravityService and finishes the screen when the user answers yes in the no-gravity-sensor
 * dialog.
 */
package com.eldeto.gravityscreenoffpro;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Yes" in the no-gravity-sensor dialog: closes the app.
 */
class PositiveDialogListener
        implements DialogInterface.OnClickListener {

    final HeavySensorMissingReceiver receiver;

    PositiveDialogListener(HeavySensorMissingReceiver r) {
        this.receiver = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity both started and bound the service, so stopService plus the unbind in the
        // activity's onDestroy are both needed for the service to end.
        receiver.activity.stopService(new Intent(receiver.activity, GravityService.class));
        receiver.activity.finish();
    }
}
