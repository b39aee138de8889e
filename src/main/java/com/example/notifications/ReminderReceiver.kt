package com.example.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Shows the notification of a fired reminder alarm. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationHelper.showNotification(
            context,
            intent.getIntExtra(ReminderScheduler.EXTRA_ID, 0),
            intent.getStringExtra(ReminderScheduler.EXTRA_TITLE).orEmpty(),
            intent.getStringExtra(ReminderScheduler.EXTRA_BODY).orEmpty()
        )
    }
}
