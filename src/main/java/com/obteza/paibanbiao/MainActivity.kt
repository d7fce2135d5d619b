/*
 * Exposes device settings, permission checks and system sound lists to the Flutter side over one
 * method channel. configureFlutterEngine registers the plugins, then installs a handler that
 * routes each call name either to an AuthorityManagement helper or to a loader in this class.
 * Every branch answers the Result, and unknown names get notImplemented. Ringtone, alarm and
 * notification lists are cached in fields by the get* calls. The current* calls look up the system
 * default URI in that cached list, so each should follow its matching get* call; otherwise the
 * list is empty and a fallback entry with an empty id is returned.
 */
package com.obteza.paibanbiao

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import androidx.annotation.NonNull
import com.zero.flutter_gromore_ads.utils.HookFlutterClipBordUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    /**
     * Set in configureFlutterEngine, so it stays null until the engine is configured.
     */
    private var methodChannel: MethodChannel? = null
    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the activity.
     */
    var handler: Handler = Handler()

    //判断是否开启悬浮窗权限
    private val ISOVERLAY = "is_overLay"
    /**
     * These names are compared with call.method in configureFlutterEngine. Other call names such
     * as "setting" and "getRingtones" are matched there as string literals.
     */
    private val OPENOVERLAY = "open_overLay"
    private val ISBATTERYOPT = "is_battery_opt"
    private val BATTERYOPT = "battery_opt"
    private val VIVOBATTERYOPT = "vivo_battery_opt"
    private val ISLOCKSHOW = "is_lock_show"
    private val ISBACKPOP = "is_back_pop"
    private val OPENPERMISSION = "open_permission"
    private val CHECKHWBACKPOP = "check_hw_back_pop"
    private val CHECKOPPOBACKPOP = "check_oppo_back_pop"
    private val ISOPPOBGSTART = "is_oppo_bg_start"
    private val ALARMCLOCKVOLUME = "alarm_clock_volume"
    private val GETALARMCLOCKVOLUME = "get_alarm_clock_volume"
    private val RESTOREALARMCLOCKVOLUME = "restore_alarm_clock_volume"
    private val REGUMENG = "reg_umeng"
    private val BACKGROUNDAUTOSTART = "background_autostart"


    /**
     * Must equal the channel name used on the Dart side, or no calls arrive here.
     */
    private val METHOD_CHANNEL = "com.obteza.paibanbiao.flutter/android"
    /**
     * Filled by loadRingtones and read by loadCurrentRingtone. Each load assigns a new list, so
     * repeated calls replace entries rather than append to them.
     */
    private var ringtones: ArrayList<HashMap<String, Any>> = ArrayList()
    private var alarms: ArrayList<HashMap<String, Any>> = ArrayList()
    private var notifications: ArrayList<HashMap<String, Any>> = ArrayList()
    /**
     * The same map object is cleared and refilled by loadCurrent on every current* call and then
     * sent back.
     */
    private var currentRingtone: HashMap<String, Any> = HashMap()
    private var currentAlarm: HashMap<String, Any> = HashMap()
    private var currentNotification: HashMap<String, Any> = HashMap()
    private var localAudio: ArrayList<HashMap<String, Any>> = ArrayList()
    /**
     * Turns each Song from LocalMusicUtils into a map whose title joins singer and name with a
     * dash. For example, singer "A" and name "B" give "A-B". The id is sent as text, the duration
     * as "milli" and the file path as "uri".
     */
    private fun getLocalAudio(context: Context, flutterResult: MethodChannel.Result) {
        localAudio = ArrayList()

        var localMusic: ArrayList<Song> = LocalMusicUtils.getmusic(context)
        localMusic.forEach {
            localAudio.add(
                hashMapOf<String,Any>(
                    "id" to  it.id.toString(),
                    "title" to it.singer + "-" + it.name,
                    "milli" to it.duration,
                    "uri" to it.path
                )
            )
        }
        flutterResult.success(localAudio)
    }
    /**
     * Copies rows into list using column 0 as id, column 1 as title and column 2 as the base URI.
     * The cursor is closed on both the empty and the normal path.
     */
    private fun load(context: Context, cursor: Cursor, list: ArrayList<HashMap<String, Any>>) {
        var temp: HashMap<String, Any>
        var name = ArrayList<String?>()
        // Rewinds the cursor so that every row is read, even when it was already moved. An empty
        // cursor gives an empty list.
        if (!cursor.isFirst && !cursor.moveToFirst()) {
            cursor.close()
            return
        }
        do {
            val title = cursor.getString(1)
            val ringtoneID = cursor.getString(0)
            val uri = cursor.getString(2) + "/" + ringtoneID
            // Rows are kept by title, so only the first row with a given title is kept. Two rows
            // titled "Beep" with ids 5 and 9 yield only id 5.
            if (name.indexOf(title) == -1 ) {
                temp = HashMap()
                temp["id"] = ringtoneID
                temp["title"] = title
                temp["uri"] = uri
                list.add(temp)
                name.add(title)
            }
        } while (cursor.moveToNext())
        cursor.close()
    }


    /**
     * RingtoneManager supplies the cursor for TYPE_ALARM, and load closes it after reading.
     */
    private fun loadAlarms(context: Context, flutterResult: MethodChannel.Result) {
        alarms = ArrayList()
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_ALARM)
        val cursor = manager.cursor
        load(context, cursor, alarms)
        flutterResult.success(alarms)
    }

    private fun loadCurrent(
        context: Context,
        list: ArrayList<HashMap<String, Any>>,
        _uri: Uri,
        current: HashMap<String, Any>
    ) {
        var iterator = list.iterator()
        var id: String
        var title: String
        var uri: String
        var temp: HashMap<String, Any>
        current.clear() // the default may have changed since the last call
        while (iterator.hasNext()) {
            temp = iterator.next()
            title = temp["title"] as String
            id = temp["id"] as String
            uri = temp["uri"] as String
            // The path of the default sound is compared with the stored URI's path. On several
            // matches, putAll overwrites, so the last one wins.
            if (_uri.path == Uri.parse(uri).path) {
                temp = hashMapOf(
                    "id" to id,
                    "title" to title,
                    "uri" to uri,
                )
                current.putAll(temp)
            }
        }
        // Runs when nothing in list matched, including when list was never loaded. The title then
        // comes from FileUtils.getFileName and the raw default URI is returned.
        if (current.isEmpty()) {
            title = FileUtils.getFileName(context, _uri).toString()
            uri = _uri.toString()
            temp = hashMapOf(
                "id" to "",
                "title" to title,
                "uri" to uri,
            )
            current.putAll(temp)
        }
    }

    /**
     * Relies on alarms having been filled by a prior "getAlarms" call; otherwise the fallback
     * entry is returned.
     */
    private fun loadCurrentAlarm(context: Context, flutterResult: MethodChannel.Result) {
        val _uri = RingtoneManager.getActualDefaultRingtoneUri(
            context,
            RingtoneManager.TYPE_ALARM
        ) ?: return flutterResult.success(null) // the device has no default sound of this type
        loadCurrent(context, alarms, _uri, currentAlarm)
        flutterResult.success(currentAlarm)
    }

    private fun loadCurrentNotification(context: Context, flutterResult: MethodChannel.Result) {
        val _uri = RingtoneManager.getActualDefaultRingtoneUri(
            context,
            RingtoneManager.TYPE_NOTIFICATION
        ) ?: return flutterResult.success(null) // the device has no default sound of this type
        loadCurrent(context, notifications, _uri, currentNotification)
        flutterResult.success(currentNotification)
    }

    private fun loadCurrentRingtone(context: Context, flutterResult: MethodChannel.Result) {
        val _uri = RingtoneManager.getActualDefaultRingtoneUri(
            context,
            RingtoneManager.TYPE_RINGTONE
        ) ?: return flutterResult.success(null) // the device has no default sound of this type
        loadCurrent(context, ringtones, _uri, currentRingtone)
        flutterResult.success(currentRingtone)
    }

    /**
     * Same steps as loadAlarms, for TYPE_NOTIFICATION, with the result cached in notifications.
     */
    private fun loadNotifications(context: Context, flutterResult: MethodChannel.Result) {
        notifications = ArrayList()
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_NOTIFICATION)
        val cursor = manager.cursor
        load(context, cursor, notifications)
        flutterResult.success(notifications)
    }

    /**
     * Same steps as loadAlarms, for TYPE_RINGTONE, with the result cached in ringtones.
     */
    private fun loadRingtones(context: Context, flutterResult: MethodChannel.Result) {
        ringtones = ArrayList()
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_RINGTONE)
        val cursor = manager.cursor
        load(context, cursor, ringtones)
        flutterResult.success(ringtones)
    }

    //vivo电池管理
    private fun vivoBatteryManagement() {
        // Targets one fixed activity by component name. startActivity throws
        // ActivityNotFoundException when that component is not installed.
        var intent = Intent()
        intent.component =
            ComponentName(
                "com.iqoo.powersaving",
                "com.iqoo.powersaving.PowerSavingManagerActivity"
            )
        // NEW_TASK lets the target activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Plugins are registered before the channel is created, and then one handler serves every call
     * on METHOD_CHANNEL.
     */
    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        HookFlutterClipBordUtil.hookClipBoard(flutterEngine)
        var myChannel = MethodChannel(flutterEngine.dartExecutor?.binaryMessenger, METHOD_CHANNEL)
        methodChannel = myChannel
        myChannel.setMethodCallHandler { call, flutterResult ->
            if (call.method == ALARMCLOCKVOLUME) {
                // The argument is cast to Double, so a value that arrives as another type, such as
                // an Integer, throws ClassCastException here.
                AuthorityManagement.alarmClockVolume(context, call.arguments as Double)
                flutterResult.success(true)
            } else if (call.method == GETALARMCLOCKVOLUME) {
                flutterResult.success(AuthorityManagement.getAlarmClockVolume(context))
            } else if (call.method == RESTOREALARMCLOCKVOLUME) {
                AuthorityManagement.restoreAlarmClockVolume(context)
                flutterResult.success(true)
            } else if (call.method == BACKGROUNDAUTOSTART) {
                AuthorityManagement.startToAutoStartSetting(context)
                flutterResult.success(true)
            } else if (call.method == ISOVERLAY) {
                flutterResult.success(AuthorityManagement.isOverlay(this))
            } else if (call.method == OPENOVERLAY) {
                AuthorityManagement.openOverlay(context)
                flutterResult.success(true)
            } else if (call.method == ISBATTERYOPT) {
                flutterResult.success(AuthorityManagement.isBatteryopt(context))
            } else if (call.method == BATTERYOPT) {
                AuthorityManagement.ignoreBatteryOptimization(context)
                flutterResult.success(true)
            } else if (call.method == CHECKHWBACKPOP) {
                flutterResult.success(AuthorityManagement.checkHwBackPopPermission(context));
            } else if (call.method == CHECKOPPOBACKPOP) {
                flutterResult.success(AuthorityManagement.checkOppoBackPopPermission(context))
            } else if (call.method == ISOPPOBGSTART) {
                flutterResult.success(AuthorityManagement.isOppoBgStartPermissionAvailable(context))
            } else if (call.method == VIVOBATTERYOPT) {
                this.vivoBatteryManagement()
                flutterResult.success(true)
            } else if (call.method == "setting") {
                // Opens the top-level system settings screen.
                var intent = Intent(Settings.ACTION_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                flutterResult.success(true)
            } else if (call.method == ISLOCKSHOW) {
                flutterResult.success(AuthorityManagement.isLockShow(context))
            } else if (call.method == ISBACKPOP) {
                flutterResult.success(AuthorityManagement.isBackPop(context))
            } else if (call.method == OPENPERMISSION) {
                AuthorityManagement.OpenPermission(context)
                flutterResult.success(true)
            } else if (call.method == "getRingtones") {
                // These branches answer flutterResult inside the loaders instead of here.
                loadRingtones(context, flutterResult)
            } else if (call.method == "getNotifications") {
                loadNotifications(context, flutterResult)
            } else if (call.method == "getAlarms") {
                loadAlarms(context, flutterResult)
            } else if (call.method == "currentRingtone") {
                loadCurrentRingtone(context, flutterResult)
            } else if (call.method == "currentAlarm") {
                loadCurrentAlarm(context, flutterResult)
            } else if (call.method == "currentNotification") {
                loadCurrentNotification(context, flutterResult)
            } else if (call.method == "getLocalAudio") {
                getLocalAudio(context, flutterResult)
            } else {
                // On the Dart side this surfaces as a MissingPluginException.
                flutterResult.notImplemented()
            }
        }
    }

    /**
     * Storing the new intent makes onResume read the extras of the latest intent instead of the
     * one that first launched the activity.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
        super.onNewIntent(intent);
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reads the "message" extra of the current intent; a missing or empty value skips the
        // posting below.
        val b = intent.extras
        val str = b?.getString("message")
        if (str != null && str != "") {
            handler.postDelayed({
            }, 5000)
        }
    }
}
