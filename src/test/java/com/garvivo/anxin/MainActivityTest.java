/*
 * Each test gets a new MainActivity, sends calls through invokeMethod with a hand-built argument
 * map, and checks the single Reply. It then inspects the Robolectric shadows of the system
 * services the handler touched: started activities, the alarm and notification managers, SMS,
 * telecom, wallpaper, the content resolver and shared preferences. The alarm tests go further.
 * They fire a pending alarm through the shadow AlarmManager and drain the main looper, so they can
 * check the notification that AlarmReceiver posts and the alarm it sets again.
 */
package com.garvivo.anxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.MedAlarmScheduler;

/** Sends each job's call through MainActivity's channel, as the UI layer does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The one reply a call gets: "success", "error:CODE" or "notImplemented", and its value. */
    static final class Reply implements ChannelResult {
        /**
         * Stays null until some reply arrives, so a call that never answers fails any equality
         * check on kind, and a second reply would overwrite the first.
         */
        String kind;
        Object value;

        @Override public void success(Object result) { kind = "success"; value = result; }
        /**
         * The code goes into kind and the message into value, so error tests compare kind against
         * strings such as "error:sms".
         */
        @Override public void error(String code, String message, Object details) { kind = "error:" + code; value = message; }
        /**
         * Leaves value untouched, which is null on a fresh Reply.
         */
        @Override public void notImplemented() { kind = "notImplemented"; }
    }

    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through creation and resume before every test, so no state
        // carries over from one test's activity to the next.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls method with the arguments given as name, value, name, value … */
    private Reply call(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as consecutive name and value pairs: ("phone", "10086", "body",
        // "hi") gives {phone=10086, body=hi}. An odd count runs past the end of the array, and a
        // name that is not a String fails the cast.
        for (var i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        var reply = new Reply();
        // The reply is read as soon as invokeMethod returns, so these tests only see replies that
        // the handler sends before returning.
        activity.invokeMethod(MainActivity.CHANNEL, new ChannelCall(method, map), reply);
        return reply;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        // Lists only the alarms still pending in the shadow, so a cancelled or fired one-shot
        // alarm drops out of this list.
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Lets the alarm go off: its broadcast reaches the manifest's AlarmReceiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // Draining the main looper delivers the broadcast, so AlarmReceiver has posted its
        // notification and set any repeat alarm before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // The id is the one AlarmReceiver posts with, medId * 100 + idx.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method name the activity does not handle must come back as notImplemented, not as
        // success or error.
        assertEquals("notImplemented", call("noSuchMethod").kind);
    }

    @Test
    public void launcherAliasIsTurnedOnAndOff() {
        // The alias starts disabled, and setLauncherAlias replies with the state it just applied,
        // which getLauncherAlias then reads back.
        assertEquals(false, call("getLauncherAlias", "alias", "Green").value);
        assertEquals(true, call("setLauncherAlias", "alias", "Green", "enabled", true).value);
        assertEquals(true, call("getLauncherAlias", "alias", "Green").value);
        assertEquals(false, call("setLauncherAlias", "alias", "Green", "enabled", false).value);
        assertEquals(false, call("getLauncherAlias", "alias", "Green").value);
    }

    @Test
    public void systemAlarmGoesToTheClockAppRepeatingDaily() {
        assertEquals(true, call("setSystemAlarm", "hour", 7, "minute", 30, "message", "吃药").value);
        var intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, intent.getAction());
        assertEquals(7, intent.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, intent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("吃药", intent.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        // The days are all seven Calendar day numbers, Sunday (1) through Saturday (7), which
        // makes the clock app repeat the alarm every day.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), intent.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));

        // With activity checking on, an intent that no installed activity resolves cannot start,
        // so this call (which also omits minute) must reply false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, call("setSystemAlarm", "hour", 7).value);
    }

    @Test
    public void batteryOptimisationStateAndPrompt() {
        // The shadow PowerManager reports no exemption until one is set for this package.
        assertEquals(false, call("isIgnoringBattery").value);
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.garvivo.anxin", true);
        assertEquals(true, call("isIgnoringBattery").value);

        assertEquals(true, call("openBatteryOptimization").value);
        var intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.getAction());
        // The request targets this package through a package: URI.
        assertEquals(Uri.parse("package:com.garvivo.anxin"), intent.getData());
    }

    @Test
    public void notificationSettingsOpenTheAlarmChannel() {
        assertEquals(true, call("openNotificationSettings").value);
        var intent = shadowOf(activity).getNextStartedActivity();
        // Settings must open on the same channel id that AlarmChannelFactory creates.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.garvivo.anxin", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("med_alarm_v2", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void testAlarmRingsIn30sWithAFullScreenReminder() {
        // This static switch decides what canScheduleExactAlarms returns, and with it whether the
        // call replies "exact" or, further down, "inexact".
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        var before = System.currentTimeMillis();
        assertEquals("exact", call("testNativeIn30s").value);
        assertEquals(1, scheduled().size());
        var alarm = scheduled().get(0);
        // The trigger must lie 30 s after a moment between the call's start and its end, which
        // brackets whatever clock reading the handler took.
        assertTrue(alarm.triggerAtTime >= before + 30_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30_000);
        // The channel exists before the alarm fires, so scheduling already created it.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("med_alarm_v2"));

        fire(alarm);
        // This id is what medId * 100 + idx gives in AlarmReceiver for the test alarm's extras.
        var shown = notification(99900100);
        assertEquals("原生闹钟测试", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("med_alarm_v2", shown.getChannelId());
        assertEquals(Notification.CATEGORY_ALARM, shown.category);
        // Tapping the notification or its full-screen form must open MainActivity.
        assertEquals(new ComponentName(activity, MainActivity.class), shadowOf(shown.fullScreenIntent).getSavedIntent().getComponent());
        // The test alarm (hhmm "") is not set again.
        assertTrue(scheduled().isEmpty());

        // Without exact-alarm permission the call still sets one alarm, now inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals("inexact", call("testNativeIn30s").value);
        assertEquals(1, scheduled().size());
    }

    @Test
    public void alarmToneRepliesAtOnce() {
        // Nothing waits for the tone to finish, so the true reply must already be there when
        // invokeMethod returns.
        assertEquals(true, call("playAlarmTone").value);
    }

    @Test
    public void lockWallpaperIsScaledToTheDisplay() {
        var png = new ByteArrayOutputStream();
        // A 4×3 PNG, far smaller than any display, so a matching size below proves it was scaled.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(true, call("setLockWallpaper", "png", png.toByteArray()).value);
        var display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        var wallpapers = shadowOf(WallpaperManager.getInstance(activity));
        var lock = wallpapers.getBitmap(WallpaperManager.FLAG_LOCK);
        // The lock bitmap must match the display's real size, in both width and height.
        assertEquals(display.widthPixels, lock.getWidth());
        assertEquals(display.heightPixels, lock.getHeight());
        // Only the lock screen is set, and the home wallpaper stays empty.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Three arbitrary bytes do not decode as an image, so the call must answer with the
        // "wallpaper" error code.
        assertEquals("error:wallpaper", call("setLockWallpaper", "png", new byte[] {1, 2, 3}).kind);
    }

    @Test
    public void smsGoesOutThroughTheActiveSim() {
        // With no active subscription there is no SIM to send through, and the call fails with
        // "sms".
        assertEquals("error:sms", call("sendSms", "phone", "10086", "body", "hi").kind);
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(
                List.of(SubscriptionInfoBuilder.newBuilder().setId(5).buildSubscriptionInfo()));
        assertEquals(true, call("sendSms", "phone", "10086", "body", "hi").value);
        // The message must go through the SmsManager of subscription 5, the only active one.
        var sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(5));
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", sms.getLastSentTextMessageParams().getText());

        // 400 characters exceed one SMS, so the body goes out as a multipart message whose parts,
        // joined, give back the full text.
        var longBody = "x".repeat(400);
        assertEquals(true, call("sendSms", "phone", "10086", "body", longBody).value);
        var parts = sms.getLastSentMultipartTextMessageParams().getParts();
        assertTrue(parts.size() > 1);
        assertEquals(longBody, String.join("", parts));

        // Without phone the call fails with "args" before anything is sent.
        assertEquals("error:args", call("sendSms", "body", "hi").kind);
    }

    @Test
    public void callGoesOutAndCachesTheSimForSms() {
        var telecom = shadowOf(activity.getSystemService(TelecomManager.class));
        var account = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "7");
        telecom.setDefaultOutgoingPhoneAccount("tel", account);
        assertEquals(true, call("placeCall", "phone", "10086").value);
        var placed = telecom.getLastOutgoingCall();
        assertEquals(Uri.parse("tel:10086"), placed.address);
        assertEquals(account, placed.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle.class));
        // The account id "7" of the default outgoing account is cached as sub id 7 in the
        // anxin_sim preferences.
        assertEquals(7, activity.getSharedPreferences("anxin_sim", Context.MODE_PRIVATE).getInt("last_call_sub_id", 0));
        telecom.removeDefaultOutgoingPhoneAccount("tel");
        // With the default account removed, getLastCallSubId still returns 7, so it falls back to
        // the cached value.
        assertEquals(Integer.valueOf(7), activity.getLastCallSubId());

        assertEquals("error:args", call("placeCall").kind);
    }

    @Test
    public void imagesAreSavedIntoTheAppFolderOfPictures() {
        var resolver = shadowOf(activity.getContentResolver());
        // The first insert then gets row 1, whose URI matches the stream registered below, so the
        // written bytes are captured.
        resolver.setNextDatabaseIdForInserts(1);
        var written = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        var path = (String) call("savePngToGallery", "png", new byte[] {1, 2, 3}).value;
        // The reply is the relative folder plus a file name that ends in digits.
        assertTrue(path, path.matches("Pictures/云信贴心守护/anxin_card_\\d+\\.png"));
        var values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/云信贴心守护", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The stored display name must equal the last path segment of the reply.
        assertEquals(path.substring(path.lastIndexOf('/') + 1), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertArrayEquals(new byte[] {1, 2, 3}, written.toByteArray());

        // saveImageToGallery takes its data under "bytes" and names files with the plain anxin_
        // prefix.
        path = (String) call("saveImageToGallery", "bytes", new byte[] {4}).value;
        assertTrue(path, path.matches("Pictures/云信贴心守护/anxin_\\d+\\.png"));
        assertEquals(2, resolver.getInsertStatements().size());
    }

    @Test
    public void medicationTimesAreScheduledAndCancelled() {
        // Medicine 3 with two times gets request codes 300 and 301 (3 * 100 + idx, idx in list
        // order), and the firstTrigger in the reply is the next 20:30, the first listed time.
        var reply = (Map<?, ?>) call("scheduleMedNative", "medId", 3, "times", List.of("20:30", "08:00"), "name", "A", "dosage", "1片").value;
        assertEquals(true, reply.get("ok"));
        assertEquals(MedAlarmScheduler.nextTriggerAt("20:30"), reply.get("firstTrigger"));
        var byCode = new TreeMap<Integer, ShadowAlarmManager.ScheduledAlarm>();
        // Keying by request code tells the two alarms apart whatever order the shadow lists them
        // in.
        for (var alarm : scheduled()) byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        assertEquals(Set.of(300, 301), byCode.keySet());
        var second = byCode.get(301);
        assertEquals(MedAlarmScheduler.nextTriggerAt("08:00").longValue(), second.triggerAtTime);
        var extras = shadowOf(second.operation).getSavedIntent();
        assertEquals("08:00", extras.getStringExtra("hhmm"));
        // The body is built from name and dosage.
        assertEquals("请服用:A 1片", extras.getStringExtra("body"));

        assertEquals(true, call("cancelMedNative", "medId", 3).value);
        // cancelMedNative must clear both codes, 300 and 301.
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void firedMedicationAlarmShowsTheReminderAndIsSetAgain() {
        // Without name or dosage, the default title and body below apply.
        call("scheduleMedNative", "medId", 3, "times", List.of("08:00"));
        fire(scheduled().get(0));
        // The notification id 300 is 3 * 100 + 0, the only time's index.
        var shown = notification(300);
        assertEquals("吃药时间到", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("到时间了,记得吃药", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, scheduled().size());
        // After firing, exactly one alarm is pending again, under the same code 300: the repeat
        // for the next day.
        assertEquals(300, shadowOf(scheduled().get(0).operation).getRequestCode());
    }

    @Test
    public void inactiveOrInvalidMedicationSchedulesNothing() {
        // An inactive medicine sets nothing, and the reply's firstTrigger is 0 rather than null.
        assertEquals(0L, ((Map<?, ?>) call("scheduleMedNative", "medId", 3, "times", List.of("08:00"), "active", false).value).get("firstTrigger"));
        // Hour 25 fails nextTriggerAt's range check, so this also gives 0 and no alarm.
        assertEquals(0L, ((Map<?, ?>) call("scheduleMedNative", "medId", 4, "times", List.of("25:00")).value).get("firstTrigger"));
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void nextTriggerIsTheNextOccurrenceOfTheTime() {
        var now = System.currentTimeMillis();
        var hhmm = new SimpleDateFormat("HH:mm", Locale.ROOT);
        // Formatting as HH:mm drops the seconds: at 10:15:40, now + 2 min gives "10:17", which is
        // 10:17:00, 80 s ahead and never more than 120 s.
        long ahead = MedAlarmScheduler.nextTriggerAt(hhmm.format(new Date(now + 120_000)));
        assertTrue(ahead > now && ahead <= now + 120_000);
        // Seconds and milliseconds are zeroed, so the trigger falls on a whole minute.
        assertEquals(0, ahead % 60_000);
        long past = MedAlarmScheduler.nextTriggerAt(hhmm.format(new Date(now - 120_000)));
        // A time already passed today moves to tomorrow, more than 23 hours away.
        assertTrue(past > now + 23 * 3_600_000L);
        // "24:00" matches the pattern but fails the hour range, and "noon" fails the pattern
        // itself.
        assertNull(MedAlarmScheduler.nextTriggerAt("24:00"));
        assertNull(MedAlarmScheduler.nextTriggerAt("noon"));
    }

    @Test
    public void medicationSnapshotIsStored() {
        assertEquals(true, call("syncNativeMeds", "json", "[{\"id\":3}]").value);
        // The JSON text is stored as given under the key meds.
        assertEquals("[{\"id\":3}]", activity.getSharedPreferences("anxin_native_meds", Context.MODE_PRIVATE).getString("meds", null));
    }

    @Test
    public void alarmStatusReportsEachStateByName() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Each state is reported under its own name, and "无" stands for no alarm clock being set.
        assertEquals(Map.of("exact", true, "notifications", false, "battery", false, "nextAlarm", "无"), call("nativeAlarmInfo").value);

        var at = System.currentTimeMillis() + 3_600_000;
        var show = PendingIntent.getActivity(activity, 0, new Intent(activity, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // An alarm clock one hour ahead becomes the system's next alarm, which the reply formats
        // as month-day and hour:minute in local time.
        activity.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(at, show), show);
        var expected = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(at));
        assertEquals(expected, ((Map<?, ?>) call("nativeAlarmInfo").value).get("nextAlarm"));
    }
}
