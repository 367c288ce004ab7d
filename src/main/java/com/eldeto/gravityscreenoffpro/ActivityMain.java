/*
 * Builds the settings screen from the "settings" preferences, then wires three check-box
 * listeners, asks for device-administrator rights when they are not active, registers for the
 * no-gravity-sensor broadcast, and starts and binds GravityService. The service field is set only
 * inside the connection callback, so anything reading it sees null before the bind completes and
 * after a disconnect. The preference defaults used here must match the ones the service reads, or
 * the screen shows a state the service does not use. onDestroy undoes the bind and the receiver
 * registration made at the end of onCreate.
 */
package com.eldeto.gravityscreenoffpro;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * The settings screen. It starts and binds GravityService; the box listeners change the bound
 * service and the "settings" preferences that the service reads.
 */
public class ActivityMain extends Activity {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes.
     */
    GravityService service;
    /**
     * Package-private, like the views below, so other classes in this package can reach the editor
     * and the views through the activity, as the tests do.
     */
    SharedPreferences.Editor prefsEditor;
    SeekBar directionControl;
    SeekBar secondDirectionControl;
    CheckBox anyDirectionCheckBox;
    CheckBox proximityAlternativelyCheckBox;
    CheckBox screenTimeoutAlternativelyCheckBox;
    HeavySensorMissingReceiver heavySensorMissingReceiver;

    /**
     * The binder is cast to ServiceBinder, so the service's onBind must return that type or the
     * cast throws.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ServiceBinder) binder).service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        anyDirectionCheckBox = findViewById(R.id.any_direction);
        directionControl = findViewById(R.id.direction_xy);
        secondDirectionControl = findViewById(R.id.direction_xz);
        proximityAlternativelyCheckBox = findViewById(R.id.proximity_alternatively);
        screenTimeoutAlternativelyCheckBox = findViewById(R.id.screen_timeout_alternatively);

        // Shown as saved, with the defaults that the service reads
        final boolean anyDirection = prefs.getBoolean("ANY_DIRECTION_CHK_BOX_SET", false);
        anyDirectionCheckBox.setChecked(anyDirection);
        // Defaults of 70 and 45 apply only when nothing has been saved yet; for example, a saved
        // 60 shows 60 on the first control.
        directionControl.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XY_PROGRESS", 70));
        secondDirectionControl.setProgress(prefs.getInt("SEEKBAR_GRAVITY_XZ_PROGRESS", 45));
        // Both angle controls are disabled exactly when any direction is set; a saved true leaves
        // both disabled.
        directionControl.setEnabled(!anyDirection);
        secondDirectionControl.setEnabled(!anyDirection);
        proximityAlternativelyCheckBox.setChecked(
                prefs.getBoolean("TURN_SCREEN_BY_PROXIMITY_ALTERNATIVELY_CHK_BOX_SET", true));
        screenTimeoutAlternativelyCheckBox.setChecked(
                prefs.getBoolean("FLAG_TURN_SCREEN_OFF_BY_SCREEN_TIMEOUT_ALTERNATIVELY", false));

        // Listeners are attached after the initial states are set, and OnClickListener fires only
        // on a click or performClick, so the setChecked calls above do not trigger them.
        anyDirectionCheckBox.setOnClickListener(new AnyDirectionCheckListener(this));
        proximityAlternativelyCheckBox.setOnClickListener(new TurnScreenByProximityCheckListener(this));
        screenTimeoutAlternativelyCheckBox.setOnClickListener(new TurnScreenOffByTimeoutCheckListener(this));

        // The service locks the device through the device administrator
        final ComponentName adminComponent = new ComponentName(this, DeviceManagerReceiver.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The system's add-admin screen is started only when the administrator is not yet active;
        // without it, the service's turnOffScreen shows an error toast instead of locking.
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            final Intent adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            startActivity(adminIntent);
        }

        heavySensorMissingReceiver = new HeavySensorMissingReceiver(this);
        // Registered before the service is started, so the broadcast the service sends when it
        // finds no accelerometer reaches this screen.
        registerReceiver(heavySensorMissingReceiver, new IntentFilter("com.eldeto.gravityscreenoffpro.NO_GRAVITY_SENSOR_FOUND"));

        final Intent serviceIntent = new Intent(this, GravityService.class);
        // Started as well as bound, so the service keeps running after unbindService in onDestroy;
        // a service that is only bound ends once its last client unbinds.
        startService(serviceIntent);
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Releases both registrations made in onCreate; skipping either leaks the connection or
        // the receiver held for this activity.
        unbindService(connection);
        unregisterReceiver(heavySensorMissingReceiver);
        super.onDestroy();
    }
}
