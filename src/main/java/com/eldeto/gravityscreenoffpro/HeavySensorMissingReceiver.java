package com.eldeto.gravityscreenoffpro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeavySensorMissingReceiver
        extends BroadcastReceiver {

    final ActivityMain activity;

    public HeavySensorMissingReceiver(ActivityMain ac) {
        this.activity = ac;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog is built on the activity rather than the receiver's context, because an
        // AlertDialog needs an activity window to show in.
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(activity);
        // The message and title say no gravity sensor was recognized and ask whether to close the
        // app. Both buttons get this receiver.
        dialogBuilder.setMessage("抱歉，没有识别到重力传感器，您要关闭这款应用吗？")
                       .setPositiveButton(
                                "是", new PositiveDialogListener(this))
                       .setNegativeButton(
                                "否", new NegativeDialogListener(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle("没有发现重力传感器");
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.show();
    }
}
