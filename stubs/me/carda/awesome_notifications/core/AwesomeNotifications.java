/*
 * Small working replacement for the notifications library's core (not served by any registry
 * here). createNotification schedules a model with AlarmManager at its schedule time; when it is
 * due, AlarmWindowActivity opens with the extra "detail" holding the model as JSON.
 * cancelNotification removes what was scheduled under an id and says whether there was one.
 */
package me.carda.awesome_notifications.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import me.carda.awesome_notifications.core.completion_handlers.NotificationThreadCompletionHandler;
import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;
import me.carda.awesome_notifications.core.models.NotificationModel;
import me.carda.awesome_notifications.core.window.AlarmWindowActivity;

public class AwesomeNotifications {
    public static boolean debug = false;
    private final Context context;
    // The scheduled models by id, kept so that a cancel knows what was scheduled.
    private final SharedPreferences scheduled;
    private final AlarmManager alarmManager;

    public AwesomeNotifications(Context context) {
        this.context = context.getApplicationContext();
        this.scheduled = this.context.getSharedPreferences("awesome_notifications_schedules", Context.MODE_PRIVATE);
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent operation(int id, String detail, int flags) {
        Intent intent = new Intent(context, AlarmWindowActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("detail", detail);
        return PendingIntent.getActivity(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public void createNotification(NotificationModel model, NotificationThreadCompletionHandler handler) {
        Map<String, Object> schedule = model.schedule;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone((String) schedule.get("timeZone")));
        calendar.clear();
        calendar.set(number(schedule, "year"), number(schedule, "month") - 1, number(schedule, "day"),
                number(schedule, "hour"), number(schedule, "minute"), number(schedule, "second"));
        // A one-shot schedule whose time has passed has no next date, so nothing is scheduled.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            handler.handle(false, new AwesomeNotificationsException("schedule time has passed"));
            return;
        }
        int id = model.content.id;
        String detail = model.toJson();
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                operation(id, detail, PendingIntent.FLAG_UPDATE_CURRENT));
        scheduled.edit().putString(String.valueOf(id), detail).apply();
        handler.handle(true, null);
    }

    private static int number(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).intValue();
    }

    public boolean cancelNotification(Integer id) throws AwesomeNotificationsException {
        String detail = scheduled.getString(String.valueOf(id), null);
        if (detail == null) {
            return false;
        }
        PendingIntent operation = operation(id, detail, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            alarmManager.cancel(operation);
            operation.cancel();
        }
        scheduled.edit().remove(String.valueOf(id)).apply();
        return true;
    }

    public void cancelAllNotifications() throws AwesomeNotificationsException {
        for (String id : new ArrayList<>(scheduled.getAll().keySet())) {
            cancelNotification(Integer.valueOf(id));
        }
    }
}
