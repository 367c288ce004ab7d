package com.eldeto.gravityscreenoffpro;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator that lets the service lock the device (force-lock policy).
 */
public class DeviceManagerReceiver extends DeviceAdminReceiver {
}
