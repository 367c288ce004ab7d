package com.eldeto.gravityscreenoffpro.locale.api.bundle;

import android.os.Bundle;

/**
 * Checks the plug-in Bundle that the Locale/Tasker host sends with its fire setting Intent.
 */
public final class BundleValidator {

    private BundleValidator() {
    }

    /**
     * @return true only for a Bundle holding a String message.
     */
    public static boolean isBundleValid(final Bundle bundle) {
        return bundle != null && bundle.getString("com.yourcompany.yourapp.extra.STRING_MESSAGE") != null;
    }
}
