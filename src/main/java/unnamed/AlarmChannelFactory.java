package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The notification channel of the medication reminders (API 26+). */
public final class AlarmChannelFactory {
    private AlarmChannelFactory() {}

    public static final String CHANNEL_ID = "med_alarm_v2";

    /** The channel, importance high; callers add sound, vibration and DND bypass. */
    public static NotificationChannel create() {
        return new NotificationChannel(CHANNEL_ID, "服药提醒", NotificationManager.IMPORTANCE_HIGH);
    }
}
