package com.eldeto.gravityscreenoffpro.locale.api.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Guards against extras from another app that can't be read (a private Parcelable or Serializable
 * class, or a malformed parcel): such contents are dropped.
 */
public final class BundleScrubber {

    private BundleScrubber() {
    }

    public static void scrub(final Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // Reading a key unparcels the extras
            intent.hasExtra(null);
        } catch (final RuntimeException e) {
            intent.replaceExtras((Bundle) null);
        }
    }

    public static void scrub(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            for (final String key : bundle.keySet()) {
                bundle.get(key);
            }
        } catch (final RuntimeException e) {
            bundle.clear();
        }
    }
}
