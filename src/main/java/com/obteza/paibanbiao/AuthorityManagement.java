/*
 * Wraps the device settings that the alarm needs behind static calls. It sets, reads and restores
 * the alarm stream volume, answers permission questions, and opens the settings page behind each
 * one. Every brand branch rests on the lowercased manufacturer string. isLockShow, isBackPop and
 * the two back-pop checks answer true for brands they are not for. The two brand page openers land
 * on this app's details page when no brand page resolves. The saved volume is the only shared
 * state: alarmClockVolume fills it on the first change and restoreAlarmClockVolume writes it back
 * and empties it, so every change between the two restores to the level before the first.
 */
package com.obteza.paibanbiao;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

import me.carda.awesome_notifications.core.utils.CommonUtil;
import me.carda.awesome_notifications.core.utils.SharedPreferencesUtils;

/**
 * Alarm volume, permission checks and the settings pages behind them. Vendor switches are read
 * the way CommonUtil reads them; a brand that a check is not for has no such restriction.
 */
public class AuthorityManagement {
    // The alarm volume before the first change, until it is restored; -1 when none is kept.
    private static int savedAlarmVolume = -1;

    /**
     * Locale.ROOT makes the lowercasing independent of the device language, so "HUAWEI" becomes
     * "huawei" and the equals checks below match.
     */
    private static String brand() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    private static boolean isHuawei() {
        // Two manufacturer strings share one set of pages and the op 100000 check.
        return brand().equals("huawei") || brand().equals("honor");
    }

    // OPPO's page that switches background start on.
    private static Intent oppoStartupPage() {
        return component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
    }

    private static boolean isOppo() {
        // Three manufacturer strings share the startup page, the permission page and the
        // overlay-based back-pop check.
        return brand().equals("oppo") || brand().equals("realme") || brand().equals("oneplus");
    }

    //设置闹钟音量，value为最大音量的比例
    public static void alarmClockVolume(Context context, Double value) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The volume is saved only when none is kept, so a second change, say to 0.5 after 1.0,
        // still restores to the level before the first.
        if (savedAlarmVolume < 0) {
            savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // value is a share of the stream's maximum, rounded to the nearest step: with a maximum of
        // 7, 0.5 gives 3.5, which rounds to 4. Flag 0 changes the volume without showing the
        // volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) Math.round(value * max), 0);
    }

    public static Double getAlarmClockVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The cast to double before dividing keeps the fraction: 4 of 7 steps reads back as about
        // 0.571, not 0.
        return (double) audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }

    public static void restoreAlarmClockVolume(Context context) {
        // With no saved volume nothing is written, so a restore without an earlier change, or a
        // second restore, leaves the volume as it is.
        if (savedAlarmVolume >= 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
            savedAlarmVolume = -1;
        }
    }

    // Starts the brand's page when the device has it, else this app's details page.
    private static void startSetting(Context context, Intent intent) {
        // A null intent means the brand matched no branch, and an intent that resolves to no
        // activity means the brand's page is absent on this device; both cases open the app
        // details page instead.
        if (intent == null || intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context));
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // The flag lets the page start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Uri packageUri(Context context) {
        // The "package:" scheme with this app's package name points the details page, the overlay
        // page and the battery request at this app.
        return Uri.parse("package:" + context.getPackageName());
    }

    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    //后台自启动设置
    public static void startToAutoStartSetting(Context context) {
        Intent intent = null;
        // Each branch names one brand's own startup-manager activity. A brand with no branch
        // leaves intent null, which startSetting turns into the details page.
        if (brand().equals("xiaomi")) {
            intent = component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (isHuawei()) {
            intent = component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (isOppo()) {
            intent = oppoStartupPage();
        } else if (brand().equals("vivo")) {
            intent = component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } else if (brand().equals("meizu")) {
            intent = component("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
        }
        startSetting(context, intent);
    }

    //应用权限设置
    public static void OpenPermission(Context context) {
        Intent intent = null;
        if (brand().equals("xiaomi")) {
            // This brand's editor is reached by action, with the package passed as an extra, not
            // by component name.
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.getPackageName());
        } else if (isHuawei()) {
            intent = component("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        } else if (isOppo()) {
            intent = component("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity");
        } else if (brand().equals("vivo")) {
            intent = component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                    .putExtra("packagename", context.getPackageName());
        } else if (brand().equals("meizu")) {
            // Like the first branch, this page is found by action, so it opens only if some
            // activity answers that action.
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", context.getPackageName());
        }
        startSetting(context, intent);
    }

    public static boolean isOverlay(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void openOverlay(Context context) {
        start(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)));
    }

    public static boolean isBatteryopt(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void ignoreBatteryOptimization(Context context) {
        start(context, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri(context)));
    }

    // A vendor's AppOps switch, through reflection as CommonUtil reads them; only MODE_ALLOWED counts.
    private static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow is looked up by reflection with an int op code, so op codes that
            // AppOpsManager does not name, such as the vendor ones below, can be passed. A missing
            // method, a failed cast or any other exception reads as not allowed.
            Method checkOp = appOps.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object mode = checkOp.invoke(appOps, op, android.os.Process.myUid(), context.getPackageName());
            // Any mode other than MODE_ALLOWED, including MODE_IGNORED, MODE_ERRORED and
            // MODE_DEFAULT, counts as not allowed.
            return (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //锁屏显示
    public static boolean isLockShow(Context context) {
        // Brands without a lock-screen switch fall to default and count as allowed. For the brand
        // read by status code, only status 0 counts as allowed.
        switch (brand()) {
            case "xiaomi":
                return CommonUtil.canShowLockView(context);
            case "vivo":
                return CommonUtil.getVivoLockStatus(context) == 0;
            case "meizu":
                return CommonUtil.meizuCanShowLockView(context);
            default:
                return true;
        }
    }

    //后台弹出界面
    public static boolean isBackPop(Context context) {
        switch (brand()) {
            case "xiaomi":
                // This brand reads op 10021 directly and skips the two checks below.
                return checkOp(context, 10021);
            default:
                // Every other brand must pass both checks, and each check passes for brands it is
                // not for, so a brand outside both families gets true.
                return checkHwBackPopPermission(context) && checkOppoBackPopPermission(context);
        }
    }

    public static boolean checkHwBackPopPermission(Context context) {
        // Short-circuits, so other brands get true without touching AppOps.
        return !isHuawei() || checkOp(context, 100000);
    }

    public static boolean checkOppoBackPopPermission(Context context) {
        // For these brands the answer is the overlay permission itself.
        return !isOppo() || Settings.canDrawOverlays(context);
    }

    // Whether this OPPO device has the page that switches background start on.
    public static boolean isOppoBgStartPermissionAvailable(Context context) {
        // Tries to resolve the startup page only on those brands and is false elsewhere, unlike
        // the checks above, which are true elsewhere.
        return isOppo() && oppoStartupPage().resolveActivityInfo(context.getPackageManager(), 0) != null;
    }

    /**
     * Whether the user has agreed to the privacy terms, as the Dart side stores it; absent means not.
     */
    public static boolean detectionAuthorization(Context context) {
        // The "flutter." prefix matches the keys in that file; a key never written gives false.
        return SharedPreferencesUtils.getSharedPreferences(context).getBoolean("flutter.agree_privacy", false);
    }
}
