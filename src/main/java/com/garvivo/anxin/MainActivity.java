/*
 * Bridges method-channel calls from the app's UI layer to Android services: launcher aliases,
 * clock-app alarms, battery and notification settings, wallpaper, SMS, phone calls, gallery saves
 * and per-medication alarms through AlarmManager. Every request enters through handleMethodCall,
 * which switches on the method name, reads typed arguments with fallbacks and replies exactly once
 * through the result. Two SharedPreferences files hold shared state. "anxin_sim" keeps the SIM
 * subscription used by the last placed call, which SMS sending later tries. "anxin_native_meds"
 * keeps a medication JSON snapshot that is stored here but never read.
 */
package com.garvivo.anxin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityRunnable;
import unnamed.AlarmChannelFactory;
import unnamed.ArrayCollection;
import unnamed.BaseActivity;
import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.CollectionHelpers;
import unnamed.CollectionSizes;
import unnamed.EmptyItemList;
import unnamed.Equality;
import unnamed.MapFactory;
import unnamed.MedAlarmScheduler;
import unnamed.NotificationHelper;
import unnamed.Pairs;
import unnamed.StringParsing;

public final class MainActivity extends BaseActivity {
    /** The method channel the UI layer calls; every call on it goes to handleMethodCall. */
    public static final String CHANNEL = "com.garvivo.anxin/native";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMethodCallHandler(CHANNEL, (call, result) -> handleMethodCall(this, call, result));
    }

    /**
     * Returns the subscription id cached by placeCall, or else one parsed from the default
     * outgoing "tel" account, or the first call-capable account when there is no default.
     * Integer.MIN_VALUE means nothing is cached. A fallback result is not written back, so it is
     * looked up again on every call. A non-numeric account id, a missing account or any exception
     * (for example a missing phone permission) gives null.
     */
    public final Integer getLastCallSubId() {
        var cached = getSharedPreferences("anxin_sim", Context.MODE_PRIVATE)
                .getInt("last_call_sub_id", Integer.MIN_VALUE);
        if (cached != Integer.MIN_VALUE) return cached;
        Integer subId = null;
        try {
            var tm = getSystemService(TelecomManager.class);
            var handle = tm.getDefaultOutgoingPhoneAccount("tel");
            if (handle == null) { var accounts = tm.getCallCapablePhoneAccounts(); handle = accounts != null ? CollectionHelpers.firstOrNull(accounts) : null; }
            if (handle == null) return null;
            var id = handle.getId();
            subId = id != null ? StringParsing.toIntOrNull(id) : null;
        } catch (Exception ignored) {}
        return subId;
    }
    public static final int NONE = 0;

    /**
     * Dispatches one channel call by method name, and every branch returns right after it replies.
     * Most branches report expected failures as success(false) or as error(code, message, null)
     * instead of throwing. An unknown name gets notImplemented.
     */
    public static void handleMethodCall(MainActivity activity, ChannelCall call, ChannelResult result) {
        switch (call.method) {
            case "setLauncherAlias": {
                var alias = (String) call.argument("alias");
                if (alias == null) alias = "";
                var enabled = (Boolean) call.argument("enabled");
                boolean enable = enabled != null ? enabled : false;
                try {
                    var pm = activity.getPackageManager();
                    var target = android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    // DONT_KILL_APP keeps the process running while the alias's enabled state
                    // changes. Failures are swallowed, because the reply below reads the real
                    // state back anyway.
                    pm.setComponentEnabledSetting(activity.aliasComponent(alias), enable ? target : android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, android.content.pm.PackageManager.DONT_KILL_APP);
                } catch (Exception ignored) {}
                boolean on;
                try {
                    // Only an explicit ENABLED state counts as on. An alias left at its manifest
                    // default reads as off, and an empty or unknown alias name makes the lookup
                    // throw, which also yields false.
                    on = activity.getPackageManager().getComponentEnabledSetting(activity.aliasComponent(alias)) == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                } catch (Exception e) { on = false; }
                result.success(on);
                return;
            }
            case "getLauncherAlias": {
                var alias = (String) call.argument("alias");
                if (alias == null) alias = "";
                boolean on;
                try {
                    on = activity.getPackageManager().getComponentEnabledSetting(activity.aliasComponent(alias)) == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                } catch (Exception e) { on = false; }
                result.success(on);
                return;
            }
            case "setSystemAlarm": {
                try {
                    var hourIn = (Integer) call.argument("hour");
                    var hour = hourIn != null ? hourIn : 0;
                    var minuteIn = (Integer) call.argument("minute");
                    var minute = minuteIn != null ? minuteIn : 0;
                    var messageIn = (String) call.argument("message");
                    var message = messageIn != null ? messageIn : "";
                    // The alarm is handed to the device's clock app, not scheduled by this app.
                    // EXTRA_SKIP_UI asks it to save without showing its editor. A missing hour or
                    // minute falls back to 0, so a call with neither sets 00:00.
                    var intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                    intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
                    intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
                    intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
                    intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
                    intent.putExtra(AlarmClock.EXTRA_VIBRATE, true);
                    // Days 1 to 7 are Calendar.SUNDAY through Calendar.SATURDAY, so the alarm
                    // repeats every day.
                    ArrayCollection<Integer> allDays = new ArrayCollection<>(new Integer[]{1, 2, 3, 4, 5, 6, 7});
                    intent.putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(allDays));
                    // Throws if no app handles ACTION_SET_ALARM, which turns into success(false).
                    // True only means the intent was delivered.
                    activity.startActivity(intent);
                    result.success(Boolean.TRUE);
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                }
                return;
            }
            case "isIgnoringBattery": {
                var pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                result.success(pm.isIgnoringBatteryOptimizations(activity.getPackageName()));
                return;
            }
            case "openBatteryOptimization": {
                try {
                    var uri = Uri.parse("package:" + activity.getPackageName());
                    // Opens the system prompt to exempt this package. True means the prompt was
                    // shown, not that the user granted the exemption.
                    activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri));
                    result.success(Boolean.TRUE);
                } catch (Exception e) {
                    result.success(Boolean.FALSE);
                }
                return;
            }
            case "openNotificationSettings": {
                try {
                    Intent intent;
                    // Channel-level settings exist only from API 26. Older devices get the app
                    // details page instead.
                    if (Build.VERSION.SDK_INT >= 26) {
                        intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()).putExtra(Settings.EXTRA_CHANNEL_ID, AlarmChannelFactory.CHANNEL_ID);
                    } else {
                        var uri = Uri.parse("package:" + activity.getPackageName());
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    }
                    activity.startActivity(intent);
                    result.success(Boolean.TRUE);
                } catch (Exception e) {
                    // Unlike the neighbouring settings branches, a failure here is sent as an
                    // error, not as false.
                    result.error("settings", e.getMessage(), null);
                }
                return;
            }
            case "testNativeIn30s": {
                try {
                    // Re-registers the alarm channel with the default alarm ringtone, vibration
                    // and DND bypass before scheduling.
                    if (Build.VERSION.SDK_INT >= 26) {
                        var nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        var ch = AlarmChannelFactory.create();
                        var attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                        ch.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), attrs);
                        ch.enableVibration(true);
                        ch.setBypassDnd(true);
                        nm.createNotificationChannel(ch);
                    }
                    var alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    var intent = new Intent(activity, AlarmReceiver.class);
                    // The fixed test medId 999001 combined with index 0 gives request code 999001
                    // * 100 + 0 = 99900100, the same scheme the per-medication branches use.
                    intent.putExtra("medId", 999001);
                    intent.putExtra("idx", 0);
                    intent.putExtra("title", "原生闹钟测试");
                    intent.putExtra("body", "如果你看到这条全屏提醒,说明闹钟引擎正常");
                    intent.putExtra("hhmm", "");
                    var pi = PendingIntent.getBroadcast(activity, 99900100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // FLAG_UPDATE_CURRENT plus this cancel means a repeated test replaces the
                    // pending one instead of stacking.
                    alarmManager.cancel(pi);
                    var trigger = System.currentTimeMillis() + 30000;
                    // From API 31 exact alarms need the user's permission. Without it the alarm is
                    // set inexactly, and the reply says which kind was used.
                    var inexact = Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms();
                    if (inexact) alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi); else alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi);
                    result.success(inexact ? "inexact" : "exact");
                } catch (Exception e) {
                    result.error("alarm", e.getMessage(), null);
                }
                return;
            }
            case "playAlarmTone": {
                // The work runs on a new thread, and true is sent at once without waiting for it.
                new Thread(new ActivityRunnable(1, activity)).start();
                result.success(Boolean.TRUE);
                return;
            }
            case "setLockWallpaper": {
                var png = (byte[]) call.argument("png");
                if (png == null) { result.error("args", "png bytes required", null); return; }
                try {
                    // decodeByteArray returns null for bytes it cannot decode. The following
                    // getWidth call then throws and lands in the error branch, where the class
                    // name stands in for a missing message.
                    var src = BitmapFactory.decodeByteArray(png, 0, png.length);
                    var m = new DisplayMetrics();
                    // Real metrics include the system bars, so the target is the full panel size.
                    // A 1080x1920 source on a 1080x2400 display is stretched to 1080x2400 without
                    // keeping its aspect ratio.
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(m);
                    var bmp = src;
                    if (src.getWidth() != m.widthPixels || src.getHeight() != m.heightPixels) {
                        var scaled = Bitmap.createScaledBitmap(src, m.widthPixels, m.heightPixels, true);
                        // The source is recycled only when scaling produced a different bitmap, so
                        // the bitmap handed on is never recycled.
                        if (!Equality.areEqual(scaled, src)) src.recycle();
                        bmp = scaled;
                    }
                    var wm = WallpaperManager.getInstance(activity);
                    // FLAG_LOCK changes only the lock-screen wallpaper. The home screen is left
                    // untouched.
                    wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                    result.success(Boolean.TRUE);
                } catch (Exception e) {
                    var msg = e.getMessage();
                    result.error("wallpaper", msg != null ? msg : e.getClass().getSimpleName(), null);
                }
                return;
            }
            case "sendSms": {
                var phone = (String) call.argument("phone");
                var body = (String) call.argument("body");
                if (phone == null || phone.length() == 0 || body == null || body.length() == 0) {
                    result.error("args", "phone/body required", null);
                    return;
                }
                // Subscription ids to try in order; Integer.MAX_VALUE stands for the default SmsManager.
                var candidates = new ArrayList<Integer>();
                // Stays empty when the subscription list is unavailable, for example when
                // SubscriptionManager throws SecurityException without phone-state permission.
                List subIds = EmptyItemList.EMPTY;
                try {
                    var sm = activity.getSystemService(android.telephony.SubscriptionManager.class);
                    var active = sm.getActiveSubscriptionInfoList();
                    if (active != null) {
                        var ids = new ArrayList<Integer>(CollectionSizes.sizeHint(active));
                        for (SubscriptionInfo info : active) ids.add(info.getSubscriptionId());
                        subIds = ids;
                    }
                } catch (Exception ignored) {}
                var firstActive = (Integer) CollectionHelpers.firstOrNull(subIds);
                Integer primary;
                if (firstActive != null) {
                    primary = firstActive;
                } else {
                    try {
                        var handle = activity.getSystemService(TelecomManager.class).getDefaultOutgoingPhoneAccount("tel");
                        var id = handle != null ? handle.getId() : null;
                        primary = id != null ? StringParsing.toIntOrNull(id) : null;
                    } catch (Exception e) { primary = null; }
                }
                // Candidate order is the primary subscription, then the one last used for a call,
                // then the default-manager sentinel. A null entry also selects the default
                // manager.
                candidates.add(primary);
                candidates.add(activity.getLastCallSubId());
                candidates.add(Integer.MAX_VALUE);
                var succeeded = false;
                Throwable lastError = null;
                // The LinkedHashSet drops duplicates but keeps first-seen order. Primary 2 and
                // last-call 2 become the tries [2, MAX_VALUE]. The first attempt that does not
                // throw ends the loop.
                for (var subId : CollectionHelpers.toList(new LinkedHashSet<>(candidates))) {
                    try {
                        var sms = subId != null && subId != Integer.MAX_VALUE ? SmsManager.getSmsManagerForSubscriptionId(subId) : Build.VERSION.SDK_INT >= 31 ? activity.getSystemService(SmsManager.class) : SmsManager.getDefault();
                        // divideMessage splits long or non-GSM text into SMS-sized segments. One
                        // segment is sent as plain text and several as a multipart message.
                        var parts = sms.divideMessage(body);
                        // No sent or delivery intents are passed, so success only means the send
                        // call returned without throwing.
                        if (parts.size() == 1) sms.sendTextMessage(phone, null, body, null, null); else sms.sendMultipartTextMessage(phone, null, parts, null, null);
                        succeeded = true;
                        break;
                    } catch (Exception e) { lastError = e; }
                }
                if (succeeded) result.success(Boolean.TRUE); else {
                    var msg = lastError != null ? lastError.getMessage() : null;
                    // Only the error from the last attempted candidate is reported.
                    result.error("sms", msg != null ? msg : "send failed", null);
                }
                return;
            }
            case "placeCall": {
                var phone = (String) call.argument("phone");
                if (phone == null || phone.length() == 0) { result.error("args", "phone required", null); return; }
                try {
                    var tm = activity.getSystemService(TelecomManager.class);
                    var uri = Uri.parse("tel:" + phone);
                    PhoneAccountHandle handle = null;
                    var denied = false;
                    // A SecurityException here marks access as denied. The call then goes out
                    // without an explicit account, and the system chooses one.
                    try { handle = tm.getDefaultOutgoingPhoneAccount("tel"); } catch (SecurityException e) { denied = true; }
                    // Fall back to the first call-capable account unless access was denied.
                    if (handle == null && !denied) {
                        try { var accounts = tm.getCallCapablePhoneAccounts(); handle = accounts != null ? CollectionHelpers.firstOrNull(accounts) : null; } catch (SecurityException ignored) {}
                    }
                    var extras = new Bundle();
                    if (handle != null) {
                        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);
                        var subId = StringParsing.toIntOrNull(handle.getId());
                        if (subId != null) {
                            // Saves the account's numeric id for getLastCallSubId and sendSms.
                            // MAX_VALUE is skipped because sendSms uses it to mean the default
                            // manager.
                            if (subId != Integer.MAX_VALUE) activity.getSharedPreferences("anxin_sim", Context.MODE_PRIVATE).edit().putInt("last_call_sub_id", subId).apply();
                        }
                    }
                    tm.placeCall(uri, extras);
                    result.success(Boolean.TRUE);
                } catch (Exception e) {
                    var msg = e.getMessage();
                    result.error("call", msg != null ? msg : e.getClass().getSimpleName(), null);
                }
                return;
            }
            case "savePngToGallery": {
                var png = (byte[]) call.argument("png");
                if (png == null) { result.error("args", "png bytes required", null); return; }
                try {
                    // The millisecond timestamp keeps names unique between saves, unless two saves
                    // land in the same millisecond.
                    var name = "anxin_card_" + System.currentTimeMillis() + ".png";
                    // From API 29 the file goes through MediaStore with a relative path, so no
                    // storage permission is needed. Older versions write straight into public
                    // Pictures and then ask the media scanner to index the file.
                    if (Build.VERSION.SDK_INT >= 29) {
                        var values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/云信贴心守护");
                        var uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri == null) throw new IllegalStateException("cannot insert into MediaStore");
                        var os = activity.getContentResolver().openOutputStream(uri);
                        try { if (os != null) os.write(png); } finally { if (os != null) os.close(); }
                        // Both branches reply with the same relative path string, not a content
                        // URI or absolute path.
                        result.success("Pictures/云信贴心守护/" + name);
                    } else {
                        var pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        var dir = new File(pictures, "云信贴心守护");
                        if (!dir.exists()) dir.mkdirs();
                        var file = new File(dir, name);
                        try (var f = new FileOutputStream(file)) { f.write(png); }
                        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
                        result.success("Pictures/云信贴心守护/" + name);
                    }
                } catch (Exception e) {
                    var msg = e.getMessage();
                    result.error("gallery", msg != null ? msg : e.getClass().getSimpleName(), null);
                }
                return;
            }
            case "saveImageToGallery": {
                var bytes = (byte[]) call.argument("bytes");
                if (bytes == null) { result.error("args", "bytes null", null); return; }
                try {
                    // Like savePngToGallery but with a different name prefix. Here the pre-29
                    // branch replies with the absolute file path and does not run the media
                    // scanner, so the reply format depends on the API level.
                    var name = "anxin_" + System.currentTimeMillis() + ".png";
                    if (Build.VERSION.SDK_INT >= 29) {
                        var values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/云信贴心守护");
                        var uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        var os = activity.getContentResolver().openOutputStream(uri);
                        try { os.write(bytes); } finally { os.close(); }
                        result.success("Pictures/云信贴心守护/" + name);
                    } else {
                        var pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        var dir = new File(pictures, "云信贴心守护");
                        if (!dir.exists()) dir.mkdirs();
                        var file = new File(dir, name);
                        try (var os = new FileOutputStream(file)) { os.write(bytes); }
                        result.success(file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    result.error("save", e.getMessage(), null);
                }
                return;
            }
            case "scheduleMedNative": {
                var medIdIn = (Integer) call.argument("medId");
                // A missing medId becomes -1, and a missing active flag becomes true.
                var medId = medIdIn != null ? medIdIn : -1;
                List timeList = (List) call.argument("times");
                if (timeList == null) timeList = EmptyItemList.EMPTY;
                var nameIn = (String) call.argument("name");
                var name = nameIn != null ? nameIn : "";
                var dosageIn = (String) call.argument("dosage");
                var dosage = dosageIn != null ? dosageIn : "";
                var activeIn = (Boolean) call.argument("active");
                var active = activeIn != null ? activeIn : true;
                var alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // Each medication owns the request codes medId * 100 + 0..19.
                for (var idx = 0; idx < 20; idx++) {
                    var pi = PendingIntent.getBroadcast(activity, medId * 100 + idx, new Intent(activity, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    if (pi != null) alarmManager.cancel(pi);
                }
                long first = 0;
                if (medId > 0 && active && !timeList.isEmpty()) {
                    // An empty dosage gives a generic reminder text. Otherwise the text names the
                    // medication and its dosage.
                    var body = dosage.length() == 0 ? "到时间了,记得吃药" : "请服用:" + name + " " + dosage;
                    var idx = 0;
                    // Each time string is scheduled with its position in the list as idx, which
                    // ties it to one of the request codes cleared above.
                    for (var hhmm : timeList) { MedAlarmScheduler.schedule(activity, medId, idx, "吃药时间到", body, (String) hhmm); idx++; }
                    // firstTrigger is computed from the first listed time, not the earliest. It
                    // stays 0 when nothing was scheduled or nextTriggerAt returns null.
                    var nearest = MedAlarmScheduler.nextTriggerAt((String) CollectionHelpers.first(timeList));
                    first = nearest != null ? nearest : 0;
                }
                // Replies with a map built from the pairs (TRUE, "ok") and (first,
                // "firstTrigger").
                result.success(MapFactory.mapOf(Pairs.of(Boolean.TRUE, "ok"), Pairs.of(first, "firstTrigger")));
                return;
            }
            case "cancelMedNative": {
                var medIdIn = (Integer) call.argument("medId");
                var medId = medIdIn != null ? medIdIn : -1;
                var alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // Clears the same 20 request codes that scheduleMedNative owns for this medId. A
                // missing medId clears codes -100 to -81.
                for (var idx = 0; idx < 20; idx++) {
                    var pi = PendingIntent.getBroadcast(activity, medId * 100 + idx, new Intent(activity, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    if (pi != null) alarmManager.cancel(pi);
                }
                result.success(Boolean.TRUE);
                return;
            }
            case "syncNativeMeds": {
                // Stores the JSON text unparsed, or "[]" when it is absent. apply() writes
                // asynchronously, so success is sent before the value reaches disk.
                activity.getSharedPreferences("anxin_native_meds", Context.MODE_PRIVATE)
                        .edit().putString("meds", call.argument("json") != null ? (String) call.argument("json") : "[]").apply();
                result.success(Boolean.TRUE);
                return;
            }
            case "nativeAlarmInfo": {
                var alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // Below API 31 exact alarms need no permission, so they count as allowed.
                var exact = Build.VERSION.SDK_INT >= 31 ? alarmManager.canScheduleExactAlarms() : true;
                var notif = NotificationHelper.from(activity).manager.areNotificationsEnabled();
                var pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                var battery = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
                // Reports the next alarm clock scheduled on the device by any app. Alarms set with
                // setExactAndAllowWhileIdle or setAndAllowWhileIdle, like the test alarm above, do
                // not show here.
                var info = alarmManager.getNextAlarmClock();
                // This placeholder is sent as nextAlarm when no alarm clock is pending. Otherwise
                // the trigger time is formatted as month-day hour:minute, for example "03-07
                // 08:30".
                var nextAlarm = "无";
                if (info != null) {
                    nextAlarm = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(info.getTriggerTime()));
                }
                result.success(MapFactory.mapOf(Pairs.of(exact, "exact"), Pairs.of(notif, "notifications"), Pairs.of(battery, "battery"), Pairs.of(nextAlarm, "nextAlarm")));
                return;
            }
            default:
                result.notImplemented();
                return;
        }
    }
    /**
     * Builds the alias component as "<package>.<alias>" in this package, so alias "Green" becomes
     * "<package>.Green". An empty alias gives "<package>.", which names no component.
     */
    public final ComponentName aliasComponent(String alias) {
        return new ComponentName(getPackageName(), getPackageName() + "." + alias);
    }

}
