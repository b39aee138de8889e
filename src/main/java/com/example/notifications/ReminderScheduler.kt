package com.example.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.R
import com.example.util.JalaliCalendar
import java.util.Calendar
import java.util.TimeZone

/**
 * Sets and cancels AlarmManager alarms, one per task or habit id (the id sits in the intent's data
 * URI), plus one daily planning alarm. A fired alarm is shown by ReminderReceiver.
 */
object ReminderScheduler {
    const val EXTRA_ID = "reminder_notification_id"
    const val EXTRA_TITLE = "reminder_title"
    const val EXTRA_BODY = "reminder_body"
    private const val DAILY_PLANNING_KEY = "daily/planning"

    /** Alarm at [minutesOfDay] local time on [dueEpochDay]; without a day or time (or once past) it only clears the old alarm. */
    fun scheduleTaskReminder(context: Context, taskId: Long, title: String, dueEpochDay: Long?, minutesOfDay: Int?) {
        cancelTaskReminder(context, taskId)
        if (dueEpochDay == null || minutesOfDay == null) return
        val trigger = localMillis(dueEpochDay, minutesOfDay)
        if (trigger <= System.currentTimeMillis()) return
        alarmManager(context).setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP, trigger, pendingIntent(context, "task/$taskId", title, "یادآور کار")
        )
    }

    fun cancelTaskReminder(context: Context, taskId: Long) = cancel(context, "task/$taskId")

    /** Repeats every day at [minutesOfDay] local time. */
    fun scheduleHabitReminder(context: Context, habitId: Long, title: String, minutesOfDay: Int?) {
        cancelHabitReminder(context, habitId)
        if (minutesOfDay == null) return
        scheduleDaily(context, minutesOfDay, pendingIntent(context, "habit/$habitId", title, "وقت انجام عادت امروز است"))
    }

    fun cancelHabitReminder(context: Context, habitId: Long) = cancel(context, "habit/$habitId")

    fun scheduleDailyPlanningReminder(context: Context, minutesOfDay: Int) {
        cancelDailyPlanningReminder(context)
        val pi = pendingIntent(
            context, DAILY_PLANNING_KEY,
            context.getString(R.string.daily_reminder_title), context.getString(R.string.daily_reminder_body)
        )
        scheduleDaily(context, minutesOfDay, pi)
    }

    fun cancelDailyPlanningReminder(context: Context) = cancel(context, DAILY_PLANNING_KEY)

    // The next occurrence of the time (today, or tomorrow once passed), then every day.
    private fun scheduleDaily(context: Context, minutesOfDay: Int, pi: PendingIntent) {
        val today = JalaliCalendar.todayEpochDay()
        var trigger = localMillis(today, minutesOfDay)
        if (trigger <= System.currentTimeMillis()) trigger = localMillis(today + 1, minutesOfDay)
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY, pi)
    }

    // Local wall-clock time [minutesOfDay] on the calendar day [epochDay].
    private fun localMillis(epochDay: Long, minutesOfDay: Int): Long {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = epochDay * AlarmManager.INTERVAL_DAY }
        return Calendar.getInstance().apply {
            clear()
            set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), minutesOfDay / 60, minutesOfDay % 60, 0)
        }.timeInMillis
    }

    private fun intent(context: Context, key: String) =
        Intent(context, ReminderReceiver::class.java).setData(Uri.parse("jamojour://reminder/$key"))

    private fun pendingIntent(context: Context, key: String, title: String, body: String): PendingIntent {
        val intent = intent(context, key)
            .putExtra(EXTRA_ID, key.hashCode())
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_BODY, body)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun cancel(context: Context, key: String) {
        val pi = PendingIntent.getBroadcast(
            context, 0, intent(context, key), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
        ) ?: return
        alarmManager(context).cancel(pi)
        pi.cancel()
    }

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
