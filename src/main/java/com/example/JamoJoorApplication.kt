/*
 * Application subclass that owns the process-wide database, planner repository and preferences
 * repository, each built on first access. onCreate installs the global error handler first. It
 * then creates the notification channel on the main thread and seeds default categories on a
 * background coroutine. A failure in either step is reported through SmartErrorHandler and does
 * not crash the process.
 */
package com.example

import android.app.Application

import com.example.data.local.AppDatabase
import com.example.data.preferences.UserPreferencesRepository
import com.example.data.repository.PlannerRepository
import com.example.notifications.NotificationHelper
import com.example.util.SmartErrorHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JamoJoorApplication : Application() {
  /**
   * SupervisorJob stops one failed child from cancelling the whole scope, and uncaught coroutine
   * errors go to the shared handler.
   */
  private val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + SmartErrorHandler.coroutineExceptionHandler)

  public val database: AppDatabase by lazy { AppDatabase.getInstance(this) }

  /**
   * The first read of repository also forces the database to be created.
   */
  public val repository: PlannerRepository by lazy { PlannerRepository(database) }

  public val preferencesRepository: UserPreferencesRepository by lazy { UserPreferencesRepository(this) }

  public override fun onCreate() {
    super.onCreate()
    // This runs before the guarded steps below, so the shield is already active when they run.
    SmartErrorHandler.installGlobalShield(this)
    val operation: String = "ایجاد کانال اعلان"
    try {
      NotificationHelper.createNotificationChannel(this)
    } catch (error: Throwable) {
      SmartErrorHandler.handleException(operation, error, false)
    }
    appScope.launch {
      val seedOperation: String = "آماده‌سازی دسته‌بندی‌های پیش‌فرض"
      try {
        repository.ensureDefaultCategories()
      } catch (error: Throwable) {
        SmartErrorHandler.handleException(seedOperation, error, false)
      }
    }
  }
}
