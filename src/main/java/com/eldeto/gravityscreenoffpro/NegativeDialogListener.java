package com.eldeto.gravityscreenoffpro;

import android.content.DialogInterface;

/**
 * "No" in the no-gravity-sensor dialog: closes the dialog and the app goes on.
 */
class NegativeDialogListener
        implements DialogInterface.OnClickListener {

    final HeavySensorMissingReceiver receiver;

    NegativeDialogListener(HeavySensorMissingReceiver r) {
        this.receiver = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
