package com.eldeto.gravityscreenoffpro;

import android.os.Binder;

/**
 * Hands the bound activity its service.
 */
class ServiceBinder extends Binder {

    final GravityService service;

    ServiceBinder(GravityService gs) {
        this.service = gs;
    }
}
