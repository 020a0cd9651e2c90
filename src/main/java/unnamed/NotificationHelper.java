/*
 * Fetches the context's notification service, and each call to from builds a fresh wrapper, so
 * nothing is cached between calls.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** Holds a context's NotificationManager. */
public final class NotificationHelper {
    public final NotificationManager manager;

    private NotificationHelper(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationHelper from(Context context) {
        return new NotificationHelper((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
