/*
 * Shows a full-screen alarm built from a notification passed as JSON in the "detail" extra. It
 * vibrates, plays the alarm's ringtone (optionally after speaking the current time) and fills in
 * the time, date, title and content views. The payload map decides the speech, sound, text and
 * auto-close timer through its "timeBroadcast", "audio", "content", "type" and "autoCloseSecond"
 * entries. The close button, the countdown's finish callback and onDestroy all call closeAlarm.
 * closeAlarm releases sound, speech, vibration and the timer, deletes the rung alarm, reschedules
 * the stored alarms and finishes.
 */
package me.carda.awesome_notifications.core.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.carda.awesome_notifications.R;
import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;
import me.carda.awesome_notifications.core.models.NotificationContentModel;
import me.carda.awesome_notifications.core.models.NotificationModel;
import me.carda.awesome_notifications.core.utils.Alarm;
import me.carda.awesome_notifications.core.utils.AlarmCountdownTimer;
import me.carda.awesome_notifications.core.utils.AlarmUtils;
import me.carda.awesome_notifications.core.utils.DateUtils;
import me.carda.awesome_notifications.core.utils.SharedPreferencesUtils;
import me.carda.awesome_notifications.core.utils.TTsUtils;
import me.carda.awesome_notifications.core.utils.VibrationUtil;
import me.carda.awesome_notifications.core.utils.Work;

public class AlarmWindowActivity extends Activity {
    TextView timeText;
    private MediaPlayer mediaPlayer;
    TextView contentText;
    TextView dateText;
    TextView titleText;
    TTsUtils ttsUtils;
    TextView buttonText;
    TextView countdownText;
    private Context context;
    /**
     * Guards closeAlarm so its teardown runs once; it is already true when finish() leads to
     * onDestroy calling closeAlarm again.
     */
    private boolean isFinishing = false;
    private AlarmCountdownTimer countdownTimer;
    /**
     * Content of the ringing notification; it stays null without a detail extra, so closeAlarm
     * then deletes nothing.
     */
    private NotificationContentModel ctn = null;


    private void closeAlarm() {
        if (!isFinishing) {
            // Set before any cleanup, so the onDestroy call caused by finish() below returns at
            // once instead of stopping and releasing the player a second time.
            isFinishing = true;
            // Clean up media player
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (ttsUtils != null) { // none without a detail extra
                ttsUtils.shutdown();
            }
            VibrationUtil.close();
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            // Delete the alarm that just rang
            if (ctn != null) {
                try {
                    // Deletion happens before the stored lists are read again below.
                    AlarmUtils.deleteAlarm(context, ctn.id);
                } catch (AwesomeNotificationsException e) {
                    // Rethrown unchecked, which skips the rescheduling and finish(); because the
                    // flag is already set, later calls will not retry.
                    throw new RuntimeException(e);
                }
            }
            if (context != null) {
                // Passes the stored schedule list, the work map and the member events derived from
                // that same map to setAlarm, then the common schedule with pay days to
                // setCommonAlarm.
                List<Alarm> scheduleAlarmList = AlarmUtils.getScheduleAlarm(context);
                Map<String, Work> workList = AlarmUtils.getWork(context);
                try {
                    AlarmUtils.setAlarm(context, scheduleAlarmList, AlarmUtils.getMemberEvent(context, workList), workList);
                    AlarmUtils.setCommonAlarm(context, AlarmUtils.getCommonScheduleAlarm(context),
                            AlarmUtils.getPayDays(context));
                } catch (AwesomeNotificationsException e) {
                    throw new RuntimeException(e);
                }
            }
            // Close the activity
            finish();
        }
    }

    /**
     * Reads the payload's "audio" entry as a JSON object and loops its "uri" on the alarm stream;
     * an I/O failure while setting the source or preparing is rethrown unchecked.
     */
    private void playRing(Map<String, String> schedule) {
        // Set up media player to play the alarm's ringtone
        mediaPlayer = new MediaPlayer();
        try {
            // Get ringtone URI from the payload's audio JSON
            String audioJson = schedule.get("audio");
            // A missing "audio" key gives a null string, and Gson returns null for null input,
            // which the check below turns into an early return.
            Map<String, Object> audio = new Gson().fromJson(audioJson, Map.class);
            if (audio == null) { // the payload has no audio entry, so there is no ringtone
                return;
            }
            Uri uri = Uri.parse((String) audio.get("uri"));
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);

            // Loop the ringtone on the alarm stream
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // prepare() blocks until the source is ready, and start() requires that prepared
            // state.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ticks every 1000 ms; the tick callback gets minutes and seconds, so 1 minute 5 seconds shows
     * as "01:05" followed by the close notice, and the finish callback closes the alarm.
     */
    private void startCountdown(int autoCloseSecond) {
        // Start the countdown timer
        (countdownTimer = new AlarmCountdownTimer(autoCloseSecond, 1000,
                (minutes, seconds) -> {
                    String countdownTextString = String.format("%02d:%02d后将自动关闭闹钟", minutes, seconds);
                    countdownText.setText(countdownTextString);
                }, this::closeAlarm)).start();
    }


    /**
     * Uses the hour of day in the default time zone to choose one of eight period labels: before
     * 6, 6 to 8, 9 to 11, exactly 12, 13 to 16, 17 to 18, 19 to 21, and 22 or later.
     */
    public String getTimePeriod(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour < 6) {
            return "凌晨";
        } else if (hour < 9) {
            return "早上";
        } else if (hour < 12) {
            return "上午";
        } else if (hour == 12) {
            return "中午";
        } else if (hour < 17) {
            return "下午";
        } else if (hour < 19) {
            return "傍晚";
        } else if (hour < 22) {
            return "晚上";
        } else {
            return "深夜";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_window);
        Intent intent = getIntent();
        // Without a "detail" extra only the close button is wired, so no sound, speech, vibration
        // or timer starts.
        String detail = intent.getStringExtra("detail");
        this.context = getApplicationContext();
        buttonText = findViewById(R.id.tv_button);
        if (detail != null) {
            ttsUtils = new TTsUtils(this);
            // 解锁屏幕
            SharedPreferences sharedPreferences = SharedPreferencesUtils.getSharedPreferences(this);
            // Defaults to true, so the window shows over the lock screen and turns the screen on
            // unless the stored flag is false; both setters exist only from API 27, hence the
            // version check.
            boolean isRingLockScreen = sharedPreferences.getBoolean("flutter.ring_lock_screen", true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1
                    && isRingLockScreen) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }
            // The parsed content's payload is the string map that drives speech, sound, texts and
            // the auto-close timer below.
            NotificationModel notificationModel = new NotificationModel().fromJson(detail);
            ctn = notificationModel.content;
            Map<String, String> schedule = notificationModel.content.payload;

            timeText = findViewById(R.id.tv_time);
            dateText = findViewById(R.id.tv_date_week);
            titleText = findViewById(R.id.tv_title);
            contentText = findViewById(R.id.tv_content);
            countdownText = findViewById(R.id.countdown_text);
            // Vibration keeps repeating until closeAlarm calls VibrationUtil.close().
            VibrationUtil.vibrateRepeatedly(context);

            // Remember the id of the ringing alarm
            sharedPreferences.edit().putLong("flutter.alarmId", notificationModel.content.id.intValue()).apply();
            // Get current date and time
            Date now = new Date();
            // Only the exact string "true" enables speech; then the ring starts after the spoken
            // text completes, otherwise it starts at once.
            if (Objects.equals(schedule.get("timeBroadcast"), "true")) {
                // 播放TTS
                String timePeriod = getTimePeriod(new Date());
                List<String> readArray = Arrays.asList(timePeriod, "H", "点", "n", "分");
                String content = "现在时间 " + DateUtils.formatDate(new Date(), readArray, Locale.getDefault()) + "。";
                // Shortens half-past and on-the-hour readings, e.g. a formatted "8点30分" becomes
                // "8点半" and "8点0分" becomes "8点整".
                String text = content.replaceAll("30分", "半").replaceAll("点0分", "点整");
                // QUEUE_ADD places this text behind any speech already queued instead of
                // interrupting it.
                ttsUtils.speak(text, AudioManager.STREAM_ALARM, TextToSpeech.QUEUE_ADD, 1, 1).thenRun(new Runnable() {
                    @Override
                    public void run() {
                        playRing(schedule);
                    }
                });
            } else {
                playRing(schedule);
            }
            // Set current time to timeText
            timeText.setText(AlarmUtils.timeFormat.format(now));
            // 格式化当前日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 EEEE", Locale.getDefault());
            // Uses the same now as the time view, so the time and date shown always agree.
            String formattedDate = dateFormat.format(now);
            dateText.setText(formattedDate);
            // 定义橙色
            int orangeColor = Color.parseColor("#FFA00A");
            // 创建SpannableStringBuilder对象
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // 普通文本
            SpannableString normalSpan = new SpannableString("请留意您的");
            spannableStringBuilder.append(normalSpan);
            // 橙色文本
            String title = "";
            String type = schedule.get("content");
            // The value is read as content, then '#', then title, with limit -1 so empty parts are
            // kept; "Meeting#Work" gives content "Meeting" and title "Work", while a value without
            // '#' leaves both blank.
            String[] types = type.split("#", -1);

            // An empty payload gets a fixed alarm title; type "0" uses a fixed to-do title
            // regardless of the split, and any other type takes the part after '#'.
            if (!schedule.isEmpty()) {
                if (Objects.equals(schedule.get("type"), "0")) {
                    title = "待办事项";
                } else {
                    if (types.length > 1) {
                        title = types[1];
                    }

                }
            } else {
                title = "闹钟";
            }
            SpannableString orangeSpan = new SpannableString(title);
            // The span covers the whole title, so only the title is drawn in orange between the
            // two plain pieces.
            orangeSpan.setSpan(new ForegroundColorSpan(orangeColor), 0, orangeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(orangeSpan);
            // 普通文本
            SpannableString normalSpan2 = new SpannableString("时间\n每天进步一点，终将创造奇迹!");
            spannableStringBuilder.append(normalSpan2);
            // 设置文本
            titleText.setText(spannableStringBuilder);

            String content = "";
            // An empty payload shows a fixed ringing message; otherwise the part before '#' is
            // shown, or nothing if there was no '#'.
            if (!schedule.isEmpty()) {
                if (types.length > 1) {
                    content = types[0];
                }
            } else {
                content = "闹钟响铃";
            }
            contentText.setText(content);
            // An empty or missing value starts no timer and leaves the countdown text as laid out.
            // A positive number of seconds starts the countdown, and zero or a negative number
            // hides the text. A non-numeric value makes parseInt throw.
            if (!TextUtils.isEmpty(schedule.get("autoCloseSecond"))) {
                String autoCloseSecond = schedule.get("autoCloseSecond");
                int autoCloseLengthNum = Integer.parseInt(autoCloseSecond);
                if (autoCloseLengthNum > 0) {
                    startCountdown(autoCloseLengthNum);
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
        // Wired in both branches, so even a launch without details can be closed through the same
        // teardown.
        buttonText.setOnClickListener(v -> closeAlarm());
    }

    @Override
    protected void onDestroy() {
        // Covers destruction from any other cause; when closeAlarm's own finish() caused it, the
        // flag makes this call do nothing.
        super.onDestroy();
        // Stop the alarm and clean up
        closeAlarm();
    }
}
