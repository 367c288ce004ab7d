package com.eldeto.gravityscreenoffpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldeto.gravityscreenoffpro.locale.api.bundle.BundleScrubber;
import com.eldeto.gravityscreenoffpro.locale.api.bundle.BundleValidator;

/**
 * This is the "fire" BroadcastReceiver for a Locale Plug-in.
 */
public final class FireReceiver extends BroadcastReceiver
{

    /**
     * @param context {@inheritDoc}.
     * @param intent the incoming fire setting Intent. It carries the plug-in Bundle with the message
     *            that selects whether the service is paused or resumed.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
        {
            /*
             * Always be strict on input parameters! A malicious third-party app could send a malformed Intent.
             */
            BundleScrubber.scrub(intent);

            final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            BundleScrubber.scrub(bundle);

            if (BundleValidator.isBundleValid(bundle))
            {
                String message = bundle.getString("com.yourcompany.yourapp.extra.STRING_MESSAGE");
                if (message.equals("pause")) {
                    context.sendBroadcast(new Intent("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_PAUSE"));
                }

                if (message.equals("resume")) {
                    context.sendBroadcast(new Intent("com.eldeto.gravityscreenoffpro.NOTIFICATION_EVENT_SERVICE_START"));
                }

            }// bundle is valid
        }// fire setting action
    }// onReceive
}// class
