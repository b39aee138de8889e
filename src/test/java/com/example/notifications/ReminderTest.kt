/*
 * Checks reminders and notifications under Robolectric. The shadow AlarmManager lists scheduled
 * alarms, and alarmFor finds one by the end of its PendingIntent data, "task/<id>" or
 * "daily/planning". The tests schedule, fire and cancel a task alarm. They clear an alarm by
 * rescheduling without a time, and re-arm a reminder when a recurring task is completed through
 * PlannerViewModel. They also check the repeating daily planning alarm and the test notification's
 * channel.
 */
package com.example.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.JamoJoorApplication
import com.example.R
import com.example.data.local.entity.TaskEntity
import com.example.ui.viewmodel.PlannerViewModel
import com.example.util.JalaliCalendar
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class ReminderTest {
    private val app = ApplicationProvider.getApplicationContext<JamoJoorApplication>()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = app.getSystemService(NotificationManager::class.java)

    /**
     * Returns null when no scheduled alarm's data ends with the key.
     */
    private fun alarmFor(key: String) =
        alarms.scheduledAlarms.find { shadowOf(it.operation).savedIntent.data.toString().endsWith(key) }

    @Test
    fun taskReminderFiresAtLocalTimeAndPostsItsNotification() {
        // Two days ahead keeps 08:30 in the future whatever the current time.
        val day = JalaliCalendar.todayEpochDay() + 2
        // 8 * 60 + 30 = 510 minutes past midnight, which is 08:30 local time.
        ReminderScheduler.scheduleTaskReminder(app, 4101L, "خرید نان ۴۱۰۱", day, 8 * 60 + 30)
        val alarm = alarmFor("task/4101")!!
        // The expected instant is 08:30 on that day in the default time zone, worked out
        // independently with java.time.
        val expected = LocalDate.ofEpochDay(day).atTime(8, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(expected, alarm.triggerAtMs)

        alarms.fireAlarm(alarm)
        // Idling the main looper lets the fired alarm's receiver run and post the notification.
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(notifications).allNotifications.any {
            it.extras.getString("android.title") == "خرید نان ۴۱۰۱"
        })

        ReminderScheduler.cancelTaskReminder(app, 4101L)
        assertEquals(null, alarmFor("task/4101"))
    }

    @Test
    fun reschedulingWithoutATimeLeavesNoAlarm() {
        ReminderScheduler.scheduleTaskReminder(app, 4102L, "کار ۴۱۰۲", JalaliCalendar.todayEpochDay() + 1, 600)
        assertNotNull(alarmFor("task/4102"))
        // A null time must cancel the earlier alarm, not leave it in place.
        ReminderScheduler.scheduleTaskReminder(app, 4102L, "کار ۴۱۰۲", JalaliCalendar.todayEpochDay() + 1, null)
        assertEquals(null, alarmFor("task/4102"))
    }

    @Test
    fun completingARecurringTaskSetsTheNextOccurrencesReminder() {
        val repo = app.repository
        val title = "ورزش ${System.nanoTime()}"
        val id = runBlocking {
            repo.saveTask(TaskEntity(title = title, dueEpochDay = JalaliCalendar.todayEpochDay(), recurrenceType = "DAILY", reminderEnabled = true, reminderTimeMinutes = 600))
        }
        val item = runBlocking { repo.tasksFlow.first() }.single { it.task.id == id }
        // The view model completes the task asynchronously, so the loop below polls for up to five
        // seconds. It idles the looper and re-reads the repository until a pending task with the
        // same title exists and has its own alarm.
        PlannerViewModel(app).toggleTaskCompleted(item)
        val deadline = System.currentTimeMillis() + 5_000
        var next: TaskEntity? = null
        while (System.currentTimeMillis() < deadline && (next == null || alarmFor("task/${next.id}") == null)) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            next = runBlocking { repo.tasksFlow.first() }.map { it.task }.find { it.title == title && !it.isCompleted }
        }
        // A DAILY task due today must get its next occurrence tomorrow.
        assertEquals(JalaliCalendar.todayEpochDay() + 1, next!!.dueEpochDay)
        assertNotNull(alarmFor("task/${next.id}"))
    }

    @Test
    fun dailyPlanningReminderTakesTheNextOccurrenceAndRepeats() {
        // Five minutes before now: today's time has passed, so the first alarm is almost a day away.
        val now = System.currentTimeMillis()
        val local = java.time.LocalTime.now()
        // floorMod wraps around midnight. At 00:02, 2 - 5 = -3 becomes 1437, which is 23:57.
        ReminderScheduler.scheduleDailyPlanningReminder(app, Math.floorMod(local.hour * 60 + local.minute - 5, 1440))
        val alarm = alarmFor("daily/planning")!!
        // The trigger must fall more than 23 hours and at most one day ahead.
        assertTrue(alarm.triggerAtMs > now + 23 * 3_600_000L && alarm.triggerAtMs <= now + AlarmManager.INTERVAL_DAY)
        // The alarm repeats at AlarmManager.INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        assertEquals(app.getString(R.string.daily_reminder_title), shadowOf(alarm.operation).savedIntent.getStringExtra(ReminderScheduler.EXTRA_TITLE))
    }

    @Test
    fun testNotificationPostsOnTheChannelCreatedAtStart() {
        // The channel exists before any notification is sent, so it must already have been created
        // at start.
        assertNotNull(notifications.getNotificationChannel(NotificationHelper.CHANNEL_ID))
        PlannerViewModel(app).sendTestNotification()
        // single fails unless exactly one notification has this title.
        val posted = shadowOf(notifications).allNotifications.single { it.extras.getString("android.title") == "پلنر روزانه جمع و جور آماده همراهی با توست" }
        assertEquals(NotificationHelper.CHANNEL_ID, posted.channelId)
    }
}
