/*
 * Stand-in for the support library's notification builder, which GravityService calls under its
 * shortened name and which can't be had here. It hands every call on to the framework's
 * Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class af {

    private final Notification.Builder builder;

    public af(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Small icon. */
    public af a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Title. */
    public af a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Priority. */
    public af b(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /** Text. */
    public af b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Ticker. */
    public af c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Ongoing. */
    public af a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Content intent. */
    public af a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
