/*
 * Drives AuthorityManagement through the method channel of a MainActivity built by Robolectric.
 * Each test sets device state through shadows and reads back the channel's answer or the activity
 * it started. The default manufacturer matches none of the brand strings, so the early assertions
 * see the generic answers; later ones switch the brand with ShadowBuild.
 */
package com.obteza.paibanbiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AuthorityManagementTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so it is resumed before each
        // test calls through it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent startedBy(String method) {
        // Screen methods are expected to answer true once they have started their page.
        assertEquals(true, Channel.call(activity, method, null)); // answered
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // start in AuthorityManagement adds this flag, and every page opened here is expected to
        // carry it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private void setAppOp(int op, int mode) {
        // Sets the mode that checkOp reads for this app's uid and package, so the vendor op codes
        // can be switched in the test.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(op, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void alarmVolumeIsSetAsAShareAndRestoredToWhatItWasFirst() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // A known starting level of 3 is what the restore must bring back.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

        assertEquals(true, Channel.call(activity, "alarm_clock_volume", 1.0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The second change must not overwrite the saved 3. With a maximum of 7, the read-back
        // would be round(3.5)/7, that is 4/7.
        Channel.call(activity, "alarm_clock_volume", 0.5);
        assertEquals(Math.round(0.5 * max) / (double) max, (Double) Channel.call(activity, "get_alarm_clock_volume", null), 1e-9);

        assertEquals(true, Channel.call(activity, "restore_alarm_clock_volume", null));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void checksAnswerFromTheDeviceState() {
        // canDrawOverlays is static shadow state, so setting it flips is_overLay directly.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, Channel.call(activity, "is_overLay", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, Channel.call(activity, "is_overLay", null));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(true, Channel.call(activity, "is_battery_opt", null));
        // A brand that a check is not for has no such restriction.
        assertEquals(true, Channel.call(activity, "is_lock_show", null));
        assertEquals(true, Channel.call(activity, "is_back_pop", null));
        assertEquals(true, Channel.call(activity, "check_hw_back_pop", null));
        // False here, unlike the checks above, because it needs both the brand and its page.
        assertEquals(false, Channel.call(activity, "is_oppo_bg_start", null));
    }

    @Test
    public void vendorChecksReadTheVendorsSwitch() {
        // The mixed case checks that the manufacturer is lowercased before matching.
        ShadowBuild.setManufacturer("Xiaomi");
        // The assertions expect is_lock_show on this brand to follow op 10020.
        setAppOp(10020, AppOpsManager.MODE_IGNORED);
        assertEquals(false, Channel.call(activity, "is_lock_show", null));
        setAppOp(10020, AppOpsManager.MODE_ALLOWED);
        assertEquals(true, Channel.call(activity, "is_lock_show", null));
        setAppOp(10021, AppOpsManager.MODE_IGNORED);
        assertEquals(false, Channel.call(activity, "is_back_pop", null));

        ShadowBuild.setManufacturer("HUAWEI");
        // With op 100000 ignored, both calls fail, since is_back_pop on this brand goes through
        // check_hw_back_pop.
        setAppOp(100000, AppOpsManager.MODE_IGNORED);
        assertEquals(false, Channel.call(activity, "check_hw_back_pop", null));
        assertEquals(false, Channel.call(activity, "is_back_pop", null));

        ShadowBuild.setManufacturer("OPPO");
        // For this brand the overlay permission is the whole back-pop check.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, Channel.call(activity, "check_oppo_back_pop", null));
        assertEquals(false, Channel.call(activity, "is_oppo_bg_start", null));
        // Registering the startup activity lets it resolve, which is all is_oppo_bg_start needs.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity"));
        assertEquals(true, Channel.call(activity, "is_oppo_bg_start", null));
    }

    @Test
    public void screensOpenTheirSettingsPages() {
        String app = "package:" + activity.getPackageName();
        Intent overlay = startedBy("open_overLay");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(app, overlay.getDataString());
        Intent battery = startedBy("battery_opt");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(app, battery.getDataString());
        // Checks only the target package of the fixed component it starts.
        assertEquals("com.iqoo.powersaving", startedBy("vivo_battery_opt").getComponent().getPackageName());
        assertEquals(Settings.ACTION_SETTINGS, startedBy("setting").getAction());
    }

    @Test
    public void brandPagesFallBackToTheAppsDetails() {
        // The default brand has no permission-page branch, so startSetting falls back to the app's
        // details.
        Intent details = startedBy("open_permission");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        ShadowBuild.setManufacturer("Xiaomi");
        // The brand matches but its page is not installed, so the fallback still applies; once the
        // activity is added, the brand page itself is started.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedBy("background_autostart").getAction());
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(autoStart);
        assertEquals(autoStart, startedBy("background_autostart").getComponent());
    }
}
