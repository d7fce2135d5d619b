package me.carda.awesome_notifications.core.utils;

import android.os.CountDownTimer;

/**
 * Wraps CountDownTimer and reports the remaining time split into minutes and seconds.
 */
public class AlarmCountdownTimer {

    /// The total countdown duration, in seconds
    private long totalSeconds;

    /// The duration of each timer loop, in milliseconds
    private long interval;

    /// A countdown callback that passes the remaining minutes (minute) and the remaining seconds (second)
    private OnTickListener onTick;

    /// End of countdown callback
    private OnFinishListener onFinish;

    public interface OnTickListener{

        void onTick(int minute, int second);

    }

    public interface OnFinishListener{
        void onFinish();
    }


    private CountDownTimer timer;

    public AlarmCountdownTimer(long totalSeconds, long interval, OnTickListener onTick, OnFinishListener onFinish) {
        this.totalSeconds = totalSeconds;
        this.interval = interval;
        this.onTick = onTick;
        this.onFinish = onFinish;
    }

    public void cancel() {
        if(timer!=null)
            timer.cancel();
    }

    public void start() {
        // Cancelling first means calling start twice restarts the countdown instead of running two
        // timers.
        cancel();

        // Seconds are converted to milliseconds, e.g. 90 s becomes 90000 ms.
        timer = new CountDownTimer(totalSeconds * 1000,interval) {

            @Override
            public void onFinish() {
                if(onFinish!=null)
                    onFinish.onFinish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates toward zero. For example, 125400 ms gives 125 s, which becomes minute
                // 2, second 5.
                int second = (int) (millisUntilFinished / 1000);
                int minute = second / 60;
                second = second % 60;

                if(onTick!=null)
                    onTick.onTick(minute,second);
            }
        };

        timer.start();
    }

}
