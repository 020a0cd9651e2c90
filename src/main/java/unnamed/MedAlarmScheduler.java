package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garvivo.anxin.AlarmReceiver;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Sets one-shot medication alarms that broadcast to AlarmReceiver. Each alarm uses the request code
 * medId * 100 + idx, which scheduleMedNative and cancelMedNative clear, and AlarmReceiver sets the
 * same time again once it fires, so each time rings daily.
 */
public final class MedAlarmScheduler {
    private MedAlarmScheduler() {}

    private static final Pattern HHMM = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /**
     * The epoch millis of the next "H:mm" or "HH:mm" on this device's clock: today when it is still
     * ahead, else tomorrow. Null for text that is no valid time.
     */
    public static Long nextTriggerAt(String hhmm) {
        if (hhmm == null) return null;
        var m = HHMM.matcher(hhmm.trim());
        if (!m.matches()) return null;
        var hour = Integer.parseInt(m.group(1));
        var minute = Integer.parseInt(m.group(2));
        if (hour > 23 || minute > 59) return null;
        var now = Calendar.getInstance();
        var at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (!at.after(now)) at.add(Calendar.DAY_OF_YEAR, 1);
        return at.getTimeInMillis();
    }

    /** Sets the reminder for the next hhmm; nothing when hhmm is no valid time. */
    public static void schedule(Context context, int medId, int idx, String title, String body, String hhmm) {
        var trigger = nextTriggerAt(hhmm);
        if (trigger == null) return;
        var intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("medId", medId);
        intent.putExtra("idx", idx);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("hhmm", hhmm);
        var pi = PendingIntent.getBroadcast(context, medId * 100 + idx, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        var alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the exact-alarm permission (API 31+) the alarm is set inexactly, as in testNativeIn30s.
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi);
        else alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi);
    }
}
