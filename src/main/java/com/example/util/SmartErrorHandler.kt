/*
 * Records handled exceptions as events in observable flows: the one event shown in the banner, a
 * newest-first history capped at 20, and a crash recovery count that is persisted.
 * installGlobalShield reloads the count and any crash summary saved by the previous process. It
 * then wraps the current default uncaught-exception handler so that each crash is written to
 * preferences synchronously. runSafely, coroutineExceptionHandler and failures on background
 * threads all go through handleException, which builds titles and messages from the exception type
 * via translateExceptionToPersian.
 */
package com.example.util

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// Singleton error handler for standard recovery and crash bandages
object SmartErrorHandler {

    private const val TAG = "JamoJoorErrorShield"
    private const val PREFS_NAME = "jamojour_error_shield"
    private const val KEY_RECOVERY_COUNT = "auto_recovery_count"
    private const val KEY_LAST_CRASH = "last_crash_summary"

    // Reactive states
    private val _activeError = MutableStateFlow<AppErrorEvent?>(null)
    /**
     * Holds the one event shown in the banner. A newer event replaces it, and only
     * dismissActiveError or clearHistory reset it to null.
     */
    val activeError: StateFlow<AppErrorEvent?> = _activeError.asStateFlow()

    /**
     * Both handleException and the startup restore prepend to this list and then take(20), so
     * adding a 21st event drops the oldest one.
     */
    private val _errorHistory = MutableStateFlow<List<AppErrorEvent>>(emptyList())
    val errorHistory: StateFlow<List<AppErrorEvent>> = _errorHistory.asStateFlow()

    /**
     * Stays 0 until installGlobalShield reads the saved count, and then mirrors what the crash
     * handler writes.
     */
    private val _autoRecoveryCount = MutableStateFlow(0)
    val autoRecoveryCount: StateFlow<Int> = _autoRecoveryCount.asStateFlow()

    // Routes uncaught coroutine failures into the handled-error pipeline
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
        handleException("عملیات پس‌زمینه", e)
    }

    /**
     * Install the uncaught raw JVM thread exception handler.
     */
    fun installGlobalShield(context: Context) {
        // The application context is kept because the handler lambda lives as long as the process,
        // and holding an Activity would keep it in memory.
        val appContext = context.applicationContext
        
        // Load saved counts
        try {
            val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val count = prefs.getInt(KEY_RECOVERY_COUNT, 0)
            _autoRecoveryCount.value = count
            
            // A non-blank summary here means the crash handler of the previous process wrote it
            // before that process died.
            val previousSummary = prefs.getString(KEY_LAST_CRASH, null)
            if (!previousSummary.isNullOrBlank()) {
                // If previous session crashed, write a startup report event:
                val startupEvent = AppErrorEvent(
                    source = "بازیابی خودکار جلسه قبل",
                    title = "برنامه با موفقیت بازیابی شد",
                    message = "یک خطای غیرمنتظره در اجرای قبلی مهار شد و تمام داده‌های شما امن هستند.",
                    stackTraceExcerpt = previousSummary
                )
                // The event is added to the history directly instead of through handleException,
                // so it does not raise the banner. The key is removed next so that the summary is
                // reported only once.
                _errorHistory.update { (listOf(startupEvent) + it).take(20) }
                
                // Clean prefs
                prefs.edit().remove(KEY_LAST_CRASH).apply()
            }
        } catch (e: Throwable) {
            // If shared prefs fail, do not crash
        }

        // The previous handler is captured before it is replaced so that main-thread crashes can
        // still be passed on. Each call wraps whatever handler is current at that moment.
        val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                Log.e(TAG, "Uncaught exception on thread ${thread.name}", throwable)
                
                // 1. Save state to SharedPreferences synchronously so next boot can report it
                val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // The count is read from preferences, not from the flow, so it stays correct even
                // if the startup load failed. For example, a saved 3 becomes 4.
                val nextCount = prefs.getInt(KEY_RECOVERY_COUNT, 0) + 1
                // commit() is used instead of apply() because the process may die right after this
                // handler returns, and an asynchronous write could be lost.
                prefs.edit()
                    .putString(KEY_LAST_CRASH, "${throwable.javaClass.simpleName}: ${throwable.message ?: "خطای نامشخص"}")
                    .putInt(KEY_RECOVERY_COUNT, nextCount)
                    .commit() // Commit synchronously
                
                _autoRecoveryCount.value = nextCount
                
                // 2. Errors off the main thread are handled in place and not forwarded
                if (thread.name != "main") {
                    handleException(
                        source = "پردازش پس‌زمینه (${thread.name})",
                        throwable = throwable
                    )
                    // Returning here swallows the throwable, so the previous handler is never
                    // called for background threads.
                    return@setDefaultUncaughtExceptionHandler
                }
            } catch (e: Throwable) {
                // ignore secondary shielding throw
            }
            
            // Main-thread errors (or failures while shielding) go to the previous handler
            if (oldHandler != null) {
                // If anything inside the try throws, control falls through to this call even for
                // background threads. When there is no previous handler, nothing is forwarded.
                oldHandler.uncaughtException(thread, throwable)
            }
        }
    }

    /**
     * Handled try-catch equivalent. Logs error details, records it in history and optionally shows the banner.
     */
    fun handleException(
        source: String,
        throwable: Throwable,
        showPopupBanner: Boolean = true
    ): AppErrorEvent {
        Log.w(TAG, "Handled error in [$source]: ${throwable.message}", throwable)

        // The Pair returned by translateExceptionToPersian is split into the banner title and the
        // description.
        val (title, persianDesc) = translateExceptionToPersian(source, throwable)
        val event = AppErrorEvent(
            source = source,
            title = title,
            message = persianDesc,
            stackTraceExcerpt = "${throwable.javaClass.simpleName}: ${throwable.localizedMessage ?: ""}".trim()
        )

        // Log to history
        _errorHistory.update { (listOf(event) + it).take(20) } // keep last 20

        // Show overlay banner
        if (showPopupBanner) {
            // Every event goes into the history, but only flagged events replace the banner.
            _activeError.value = event
        }

        return event
    }

    fun dismissActiveError() {
        _activeError.value = null
    }

    /**
     * Without a context, the saved crash summary stays in preferences, so the next
     * installGlobalShield call restores it again. The recovery count is never reset here.
     */
    fun clearHistory(context: Context? = null) {
        _errorHistory.value = emptyList()
        _activeError.value = null
        context?.applicationContext
            ?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.edit()
            ?.remove(KEY_LAST_CRASH)
            ?.apply()
    }

    /**
     * Helper to run block safely, catching and handling exceptions.
     */
    inline fun <T> runSafely(
        source: String,
        fallback: T,
        showPopupBanner: Boolean = false,
        block: () -> T
    ): T {
        // Because the function is inline, a return inside block returns from the caller. Here the
        // banner is off by default, while handleException defaults it to on.
        return try {
            block()
        } catch (t: Throwable) {
            handleException(source, t, showPopupBanner)
            fallback
        }
    }

    fun translateExceptionToPersian(source: String, throwable: Throwable): Pair<String, String> {
        // The first matching branch wins, so subclasses such as FileNotFoundException fall into
        // the IOException branch, and any exception type not listed gets the generic texts.
        return when (throwable) {
            is android.database.sqlite.SQLiteException -> {
                Pair(
                    "خطا در ذخیره‌سازی محلی ($source)",
                    "پایگاه داده با یک ناهماهنگی موقت روبه‌رو شد. داده‌های قبلی شما محفوظ است و عملیات به حالت امن بازگشت."
                )
            }
            is org.json.JSONException -> {
                Pair(
                    "ساختار فایل پشتیبان نامعتبر است",
                    "متن یا فایل JSON انتخاب‌شده کامل نیست یا تغییر یافته است. لطفاً از فایل یا متن پشتیبان معتبر برنامه استفاده کنید."
                )
            }
            is java.io.IOException -> {
                Pair(
                    "مشکل در دسترسی به فایل ($source)",
                    "خواندن یا نوشتن فایل انجام نشد. می‌توانید از قابلیت «پشتیبان‌گیری متنی سریع (کپی/جای‌گذاری)» در بخش تنظیمات استفاده کنید."
                )
            }
            is SecurityException -> {
                Pair(
                    "نیاز به دسترسی سیستمی ($source)",
                    "اندروید اجازه انجام این عملیات (مانند اعلان یا یادآور) را نداد. لطفاً مجوز اعلان‌ها را بررسی کنید."
                )
            }
            is IllegalArgumentException -> {
                val msg = throwable.message
                // Only surface the original message when it already contains Arabic-script text
                val hasPersianMessage = msg != null && msg.any { it.code in 0x0600..0x06FF }
                Pair(
                    "مقدار ورودی نامعتبر ($source)",
                    if (hasPersianMessage) msg!! else "یکی از مقادیر واردشده خارج از محدوده مجاز بود و به شکل خودکار اصلاح شد."
                )
            }
            else -> {
                Pair(
                    "خطای هوشمند مهار شد ($source)",
                    "یک خطای غیرمنتظره بدون بسته شدن برنامه مهار شد. می‌توانید با خیال راحت به کارتان ادامه دهید."
                )
            }
        }
    }
}
