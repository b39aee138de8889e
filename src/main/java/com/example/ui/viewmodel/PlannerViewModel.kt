/*
 * Holds the planner screens' state and turns UI actions into repository, preference and reminder
 * calls. Preferences, tasks, categories, habits, routines, notes and goals are merged into one
 * uiState that the screens observe. Almost every write runs through launchSafe, which reports
 * failures to SmartErrorHandler under a Persian action name. Reminder scheduling follows the
 * matching write and reads notification settings from the latest uiState value. Two flows live
 * only here: a one-second Pomodoro ticker driven by a single cancellable job, and a one-slot
 * status message that the UI clears after showing it.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.JamoJoorApplication
import com.example.data.local.dao.HabitWithLogs
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.GoalEntity
import com.example.data.local.entity.HabitEntity
import com.example.data.local.entity.HabitFrequency
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.RecurrenceType
import com.example.data.local.entity.RoutineEntity
import com.example.data.local.entity.RoutineType
import com.example.data.local.entity.TaskEntity
import com.example.data.local.entity.TaskPriority
import com.example.data.preferences.UserPreferencesRepository
import com.example.data.repository.PlannerRepository
import com.example.notifications.NotificationHelper
import com.example.notifications.ReminderScheduler
import com.example.ui.components.ChecklistItemPositionComparator
import com.example.ui.theme.AppThemeMode
import com.example.util.AppErrorEvent
import com.example.util.JalaliCalendar
import com.example.util.PersianUtils
import com.example.util.SmartErrorHandler
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlannerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application is cast to JamoJoorApplication, and the repository and preferences below are
     * taken from that one instance, so all view models that use it share the same data sources.
     */
    internal val app = getApplication<JamoJoorApplication>()
    internal val repo: PlannerRepository = app.repository
    private val prefsRepo: UserPreferencesRepository = app.preferencesRepository

    // Expose the global SmartErrorHandler flows to UI
    val activeError: StateFlow<AppErrorEvent?> = SmartErrorHandler.activeError
    val errorHistory: StateFlow<List<AppErrorEvent>> = SmartErrorHandler.errorHistory

    /**
     * Launches the block in the view model scope under the SmartErrorHandler,
     * so that failures are reported instead of crashing the app.
     */
    private fun launchSafe(
        actionName: String,
        showBannerOnError: Boolean = true,
        block: suspend () -> Unit
    ) {
        // The exception handler catches anything that escapes launchSafeBlock, so a failed action
        // ends its own coroutine without cancelling viewModelScope or the other launches.
        viewModelScope.launch(SmartErrorHandler.coroutineExceptionHandler) {
            launchSafeBlock(block, actionName, showBannerOnError)
        }
    }

    // Aggregated UI State
    val uiState: StateFlow<PlannerUiState> = CombinedPlannerUiStateFlow(
        arrayOf(
            prefsRepo.preferencesFlow,
            repo.tasksFlow,
            repo.categoriesFlow,
            repo.habitsFlow,
            repo.routinesFlow,
            repo.notesFlow,
            repo.goalsFlow
        )
    ).catch { throwable ->
        uiStateCatchBlock(this, throwable)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = PlannerUiState()
    )

    // Pomodoro timer state, kept in the view model
    private val _pomodoroState = MutableStateFlow(PomodoroState())
    /**
     * Read-only view of the timer; only the Pomodoro methods below write the mutable flow.
     */
    val pomodoroState: StateFlow<PomodoroState> = _pomodoroState.asStateFlow()
    /**
     * Holds the one ticking coroutine, if any. Start, pause, reset, phase switch and duration
     * change all cancel it first, so two tickers never decrement the same state.
     */
    private var pomodoroJob: Job? = null

    // UI-level feedback/Toast message state
    private val _statusMessage = MutableStateFlow<String?>(null)
    /**
     * A single slot: a newer message replaces an unread older one, and the UI calls
     * clearStatusMessage after showing it.
     */
    val statusMessage: StateFlow<String?> = _statusMessage.asStateFlow()

    fun clearStatusMessage() {
        _statusMessage.value = null
    }

    fun showMessage(msg: String) {
        _statusMessage.value = msg
    }

    fun dismissActiveError() {
        SmartErrorHandler.dismissActiveError()
    }

    fun clearErrorHistory() {
        // History is cleared through the app context, then a confirmation is posted to
        // statusMessage.
        SmartErrorHandler.clearHistory(app)
        showMessage("تاریخچه خطایاب پاک شد.")
    }

    /**
     * Runs the repository's self-heal check and reports how many items were repaired.
     */
    fun runSelfHealDiagnostics() {
        launchSafe("عیب‌یابی و ترمیم خودکار") {
            // The repository returns how many items it repaired. Any open error banner is
            // dismissed only after the check finishes without throwing.
            val rectifiedCount = repo.verifyAndSelfHealDatabase()
            SmartErrorHandler.dismissActiveError()
            _statusMessage.value = if (rectifiedCount > 0) {
                "بررسی انجام شد و ${PersianUtils.formatNumber(rectifiedCount)} مورد به‌صورت خودکار ترمیم شد."
            } else {
                "سلامت پایگاه داده، تقویم و دسته‌بندی‌ها بررسی شد؛ همه‌چیز در وضعیت عالی است."
            }
        }
    }

    fun markGuideSectionSeen(sectionName: String) {
        // Banner is off, so a failed write of this flag is recorded without interrupting the user.
        launchSafe("ثبت راهنما", showBannerOnError = false) {
            prefsRepo.markGuideSectionSeen(sectionName)
        }
    }

    // ---------- Preferences & Settings ----------
    fun completeOnboarding(
        themeMode: AppThemeMode,
        userName: String,
        interests: Set<String>,
        starterHabits: List<String>,
        enableDailyReminder: Boolean
    ) {
        launchSafe("تکمیل خوشامدگویی") {
            // The steps run in order inside one coroutine. If one throws, the later ones are
            // skipped, including the onboarding-completed flag, so onboarding is not marked done
            // after a partial setup.
            prefsRepo.setThemeMode(themeMode)
            // A blank name leaves any stored name unchanged.
            if (userName.isNotBlank()) {
                prefsRepo.setUserName(userName)
            }
            prefsRepo.setInterests(interests)
            
            // Save starting daily habits
            if (starterHabits.isNotEmpty()) {
                repo.createStarterHabits(starterHabits)
            }
            
            prefsRepo.setDailyPlanningReminder(enableDailyReminder)
            if (enableDailyReminder) {
                // The reminder time comes from the last emitted uiState, because this call passes
                // no minutes.
                ReminderScheduler.scheduleDailyPlanningReminder(app, uiState.value.preferences.dailyPlanningReminderMinutes)
            }
            prefsRepo.setOnboardingCompleted(true)
        }
    }

    fun skipOnboarding() {
        launchSafe("رد کردن خوشامدگویی") {
            prefsRepo.setOnboardingCompleted(true)
        }
    }

    fun setThemeMode(mode: AppThemeMode) {
        launchSafe("تغییر تم") {
            prefsRepo.setThemeMode(mode)
        }
    }

    fun setUserName(name: String) {
        launchSafe("ذخیره نام") {
            prefsRepo.setUserName(name)
        }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        launchSafe("تنظیم اعلان‌ها") {
            prefsRepo.setNotificationsEnabled(enabled)
            // Turning notifications off always cancels the daily reminder. Turning them on
            // re-schedules it only if the daily reminder preference is already on.
            if (!enabled) {
                ReminderScheduler.cancelDailyPlanningReminder(app)
            } else if (uiState.value.preferences.dailyPlanningReminderEnabled) {
                ReminderScheduler.scheduleDailyPlanningReminder(app, uiState.value.preferences.dailyPlanningReminderMinutes)
            }
        }
    }

    fun setDailyPlanningReminder(enabled: Boolean, minutes: Int? = null) {
        launchSafe("تنظیم یادآور روزانه") {
            prefsRepo.setDailyPlanningReminder(enabled, minutes)
            // With minutes null, the time already in uiState is reused. For example,
            // setDailyPlanningReminder(true) keeps the current time, while passing 480 uses 480.
            val time = minutes ?: uiState.value.preferences.dailyPlanningReminderMinutes
            // The reminder is scheduled only when both this reminder and the global notification
            // switch are on; in every other case it is cancelled.
            if (enabled && uiState.value.preferences.notificationsEnabled) {
                ReminderScheduler.scheduleDailyPlanningReminder(app, time)
            } else {
                ReminderScheduler.cancelDailyPlanningReminder(app)
            }
        }
    }

    fun sendTestNotification() {
        // Runs synchronously instead of through launchSafe, so failures are caught here and
        // reported with the banner shown.
        try {
            NotificationHelper.showNotification(
                app,
                8888,
                "پلنر روزانه جمع و جور آماده همراهی با توست",
                "یادآورها فعال هستند تا کارهایت از ذهنت بیرون بمانند."
            )
        } catch (t: Throwable) {
            SmartErrorHandler.handleException("ارسال اعلان آزمایشی", t, true)
        }
    }

    // ---------- Tasks ----------
    fun saveTask(
        existingId: Long = 0L,
        title: String,
        description: String = "",
        dueEpochDay: Long?,
        startTimeMinutes: Int? = null,
        priority: TaskPriority = TaskPriority.NORMAL,
        categoryName: String = "شخصی",
        recurrenceType: RecurrenceType = RecurrenceType.NONE,
        recurrenceDaysMask: Int = 127,
        reminderEnabled: Boolean = false,
        reminderTimeMinutes: Int? = null,
        goalId: Long? = null,
        checklistTexts: List<String>? = null
    ) {
        val cleanTitle = title.trim()
        // A blank or whitespace-only title returns before any coroutine starts, so nothing is
        // saved and no message appears.
        if (cleanTitle.isEmpty()) return

        launchSafe("ذخیره کار") {
            saveTaskBlock(
                existingId, this, cleanTitle, description, dueEpochDay, startTimeMinutes, priority, categoryName,
                recurrenceType, recurrenceDaysMask, reminderEnabled, reminderTimeMinutes, goalId, checklistTexts
            )
        }
    }

    fun toggleTaskCompleted(item: TaskWithChecklist, onCompletedUndo: ((TaskWithChecklist) -> Unit)? = null) {
        launchSafe("تغییر وضعیت کار") {
            // item is the snapshot from before the toggle. The repository returns an id only when
            // completing a recurring task created its next occurrence.
            val nextRecurringId = repo.toggleTaskCompleted(item)
            // Because item predates the toggle, an incomplete snapshot means the task has just
            // been completed; reopening a task skips this whole branch.
            if (!item.task.isCompleted) {
                // Task status just toggled to completed
                ReminderScheduler.cancelTaskReminder(app, item.task.id)
                // If a next recurring task was auto-generated
                if (nextRecurringId != null && item.task.reminderEnabled) {
                    // The new recurring task is read back from the database; the last emitted
                    // uiState does not hold it yet.
                    val nextTaskItem = repo.tasksFlow.first().find { it.task.id == nextRecurringId }?.task
                    // The next task's reminder uses its reminder time, or its start time when the
                    // reminder time is null.
                    if (nextTaskItem != null) {
                        ReminderScheduler.scheduleTaskReminder(
                            app, nextTaskItem.id, nextTaskItem.title, nextTaskItem.dueEpochDay, nextTaskItem.reminderTimeMinutes ?: nextTaskItem.startTimeMinutes
                        )
                    }
                }
                // The callback runs only on completion, with the pre-toggle item, so the caller
                // can offer an undo.
                onCompletedUndo?.invoke(item)
            }
        }
    }

    fun rescheduleTask(task: TaskEntity, newEpochDay: Long?) {
        launchSafe("تغییر تاریخ کار") {
            repo.rescheduleTask(task, newEpochDay)
            // The reminder is rebuilt from the old task's title and times with the new day.
            // Clearing the date, a disabled reminder or notifications turned off all cancel it
            // instead.
            if (task.reminderEnabled && newEpochDay != null && uiState.value.preferences.notificationsEnabled) {
                ReminderScheduler.scheduleTaskReminder(app, task.id, task.title, newEpochDay, task.reminderTimeMinutes ?: task.startTimeMinutes)
            } else {
                ReminderScheduler.cancelTaskReminder(app, task.id)
            }
        }
    }

    fun deleteTask(task: TaskEntity) {
        launchSafe("حذف کار") {
            // The reminder is cancelled before the row is deleted, because task.id is still the
            // key it was scheduled under.
            ReminderScheduler.cancelTaskReminder(app, task.id)
            repo.deleteTask(task.id)
        }
    }

    fun deleteCompletedTasks() {
        launchSafe("پاک‌سازی انجام‌شده‌ها") {
            repo.deleteCompletedTasks()
            _statusMessage.value = "کارهای انجام‌شده پاک‌سازی شدند."
        }
    }

    fun restoreTask(taskWithChecklist: TaskWithChecklist) {
        launchSafe("بازگرداندن کار") {
            // Items are ordered by ChecklistItemPositionComparator, and only their texts are
            // passed, so the restored checklist keeps the original order.
            val origChecklist = taskWithChecklist.checklist.sortedWith(ChecklistItemPositionComparator()).map { it.text }
            // id 0 makes the repository save the task as a new row.
            val origTask = taskWithChecklist.task.copy(id = 0L)
            repo.saveTask(origTask, origChecklist)
        }
    }

    fun toggleChecklistItem(itemId: Long, isDone: Boolean) {
        launchSafe("به‌روزرسانی چک‌لیست") {
            repo.toggleChecklistItem(itemId, isDone)
        }
    }

    // ---------- Categories ----------
    fun addCategory(name: String, colorHex: String) {
        launchSafe("افزودن دسته‌بندی") {
            // Name and colour are passed unchanged; any trimming or duplicate handling is left to
            // the repository.
            repo.addCategory(name, colorHex)
        }
    }

    fun deleteCategory(category: CategoryEntity) {
        launchSafe("حذف دسته‌بندی") {
            repo.deleteCategory(category)
        }
    }

    // ---------- Habits ----------
    fun saveHabit(
        existingId: Long = 0L,
        title: String,
        description: String = "",
        frequency: HabitFrequency = HabitFrequency.DAILY,
        targetDaysPerWeek: Int = 7,
        daysMask: Int = 127,
        reminderEnabled: Boolean = false,
        reminderTimeMinutes: Int? = null,
        colorHex: String = "#5C8788"
    ) {
        val cleanTitle = title.trim()
        if (cleanTitle.isEmpty()) return

        launchSafe("ذخیره عادت") {
            // The frequency is stored by enum name. targetDaysPerWeek is coerced into 1..7, so 0
            // becomes 1 and 10 becomes 7.
            val entity = HabitEntity(
                id = existingId,
                title = cleanTitle,
                description = description.trim(),
                frequencyType = frequency.name,
                targetDaysPerWeek = targetDaysPerWeek.coerceIn(1, 7),
                daysMask = daysMask,
                reminderEnabled = reminderEnabled,
                reminderTimeMinutes = reminderTimeMinutes,
                colorHex = colorHex
            )
            // The id comes from the repository, so a new habit (existingId 0) gets its reminder
            // keyed by its real row id.
            val finalId = repo.saveHabit(entity)

            // A reminder needs all three: enabled, a time, and notifications on. Otherwise any
            // earlier reminder for this id is cancelled.
            if (reminderEnabled && reminderTimeMinutes != null && uiState.value.preferences.notificationsEnabled) {
                ReminderScheduler.scheduleHabitReminder(app, finalId, cleanTitle, reminderTimeMinutes)
            } else {
                ReminderScheduler.cancelHabitReminder(app, finalId)
            }
        }
    }

    fun deleteHabit(habitId: Long) {
        launchSafe("حذف عادت") {
            // The reminder is cancelled first, while the id is still known to the scheduler.
            ReminderScheduler.cancelHabitReminder(app, habitId)
            repo.deleteHabit(habitId)
        }
    }

    fun toggleHabitForDay(habitId: Long, epochDay: Long, currentlyCompleted: Boolean) {
        launchSafe("ثبت روزانه عادت") {
            // The current state is passed so the repository can flip it: true removes the day's
            // log, false adds it.
            repo.toggleHabitForDay(habitId, epochDay, currentlyCompleted)
        }
    }

    /**
     * Pure computation over one habit's logs, run synchronously. Any exception is reported without
     * a banner and yields all-zero metrics.
     */
    fun computeHabitMetrics(habitWithLogs: HabitWithLogs, todayEpochDay: Long): HabitMetrics {
        return try {
            // The set removes duplicate logs for a day, so each day counts once in every metric,
            // including totalCompletions.
            val logDays = habitWithLogs.logs.map { it.epochDay }.toSet()
            val isCompletedToday = logDays.contains(todayEpochDay)

            // Current Streak
            var currentStreak = 0
            // If today is not logged yet, counting starts from yesterday, so an unfinished day
            // does not break the streak. Example: logs {8,9,10}, today 11 not logged → checks 10,
            // 9, 8 → streak 3.
            var checkDay = if (isCompletedToday) todayEpochDay else todayEpochDay - 1
            while (logDays.contains(checkDay)) {
                currentStreak++
                checkDay -= 1
            }

            // Max Streak
            val sortedLogs = logDays.sorted()
            var maxStreak = 0
            var tempStreak = 0
            var lastCheckedDay: Long? = null
            for (day in sortedLogs) {
                // Sorted distinct days; a run grows only when a day follows the previous one
                // directly. Example: {1,2,3,5,6} → runs 3 and 2 → best 3.
                if (lastCheckedDay == null || day == lastCheckedDay + 1) {
                    tempStreak++
                } else {
                    tempStreak = 1
                }
                maxStreak = maxOf(maxStreak, tempStreak)
                lastCheckedDay = day
            }

            // Weekly Completions
            val weekStart = todayEpochDay - JalaliCalendar.dayOfWeekSaturdayFirst(todayEpochDay)
            var weeklyCount = 0
            for (i in 0..6) {
                val day = weekStart + i
                if (logDays.contains(day)) weeklyCount++
            }

            HabitMetrics(
                currentStreak = currentStreak,
                bestStreak = maxStreak,
                completedThisWeek = weeklyCount,
                totalCompletions = logDays.size,
                completedToday = isCompletedToday
            )
        } catch (t: Throwable) {
            SmartErrorHandler.handleException("محاسبه آمار عادت", t, false)
            HabitMetrics(0, 0, 0, 0, false)
        }
    }

    // ---------- Routines ----------
    fun saveRoutine(
        existingId: Long = 0L,
        title: String,
        routineType: RoutineType,
        daysMask: Int,
        steps: List<Pair<String, Int>>
    ) {
        val cleanTitle = title.trim()
        // An empty title stops before launch; the steps are passed through untouched.
        if (cleanTitle.isEmpty()) return

        launchSafe("ذخیره روال") {
            val entity = RoutineEntity(
                id = existingId,
                title = cleanTitle,
                routineType = routineType.name,
                daysMask = daysMask
            )
            // The routine entity and its ordered (text, number) step pairs are handed over
            // together, so the repository stores them in one call.
            repo.saveRoutine(entity, steps)
        }
    }

    fun deleteRoutine(routineId: Long) {
        launchSafe("حذف روال") {
            repo.deleteRoutine(routineId)
        }
    }

    fun toggleRoutineStep(routineId: Long, stepId: Long, epochDay: Long, currentlyDone: Boolean) {
        launchSafe("تغییر وضعیت مرحله روال") {
            // Completion is recorded per day, so the same step can be done on one day and pending
            // on another.
            repo.toggleRoutineStepCompletion(routineId, stepId, epochDay, currentlyDone)
        }
    }

    // ---------- Quick Notes ----------
    fun saveNote(
        existingId: Long = 0L,
        title: String,
        content: String,
        epochDay: Long? = null,
        isPinned: Boolean = false
    ) {
        // A note needs a non-blank title or content; one of them may be empty. Both are trimmed
        // before saving.
        if (title.isBlank() && content.isBlank()) return
        launchSafe("ذخیره یادداشت") {
            val entity = NoteEntity(
                id = existingId,
                title = title.trim(),
                content = content.trim(),
                epochDay = epochDay,
                isPinned = isPinned
            )
            repo.saveNote(entity)
        }
    }

    fun togglePinNote(note: NoteEntity) {
        launchSafe("سنجاق یادداشت") {
            // Pinning saves a flipped copy through the same save path as edits.
            repo.saveNote(note.copy(isPinned = !note.isPinned))
        }
    }

    fun deleteNote(noteId: Long) {
        launchSafe("حذف یادداشت") {
            repo.deleteNote(noteId)
        }
    }

    // ---------- Goals ----------
    fun saveGoal(
        existingId: Long = 0L,
        title: String,
        description: String = "",
        targetEpochDay: Long? = null,
        categoryName: String = "شخصی",
        isCompleted: Boolean = false
    ) {
        val cleanTitle = title.trim()
        if (cleanTitle.isEmpty()) return
        launchSafe("ذخیره هدف") {
            val entity = GoalEntity(
                id = existingId,
                title = cleanTitle,
                description = description.trim(),
                targetEpochDay = targetEpochDay,
                categoryName = categoryName,
                isCompleted = isCompleted
            )
            repo.saveGoal(entity)
        }
    }

    fun toggleGoalCompleted(goal: GoalEntity) {
        launchSafe("تغییر وضعیت هدف") {
            // Completion is flipped on a copy and saved through saveGoal, so every other goal
            // field is kept.
            repo.saveGoal(goal.copy(isCompleted = !goal.isCompleted))
        }
    }

    fun deleteGoal(goalId: Long) {
        launchSafe("حذف هدف") {
            repo.deleteGoal(goalId)
        }
    }

    // ---------- Pomodoro Timers ----------
    fun togglePomodoro() {
        val state = _pomodoroState.value
        // Pausing cancels the ticker and clears isRunning; remainingSeconds is kept, so the next
        // start resumes from it.
        if (state.isRunning) {
            pomodoroJob?.cancel()
            _pomodoroState.value = state.copy(isRunning = false)
        } else {
            // isRunning is set before launching so that the loop condition holds on its first
            // check.
            _pomodoroState.value = state.copy(isRunning = true)
            
            pomodoroJob?.cancel()
            pomodoroJob = viewModelScope.launch(SmartErrorHandler.coroutineExceptionHandler) {
                while (_pomodoroState.value.isRunning) {
                    delay(1000)
                    val current = _pomodoroState.value
                    // Re-checked after the delay, because a pause during the wait leaves the tick
                    // with nothing to do.
                    if (!current.isRunning) return@launch

                    // At one second or less the phase ends instead of ticking. Example: focus
                    // phase with 1 s left, focus 25, break 5 → break phase with 300 s, sessions
                    // +1, timer stopped.
                    if (current.remainingSeconds <= 1) {
                        // Phase finished
                        val nextIsFocus = !current.isFocusPhase
                        val nextDurationSecs = if (nextIsFocus) current.focusMinutes * 60 else current.breakMinutes * 60
                        // Only a finished focus phase adds a session; finishing a break leaves the
                        // count unchanged.
                        val nextSessions = if (current.isFocusPhase) current.completedSessions + 1 else current.completedSessions
                        
                        // isRunning becomes false, so the next phase waits until togglePomodoro is
                        // called again.
                        _pomodoroState.value = current.copy(
                            isRunning = false,
                            isFocusPhase = nextIsFocus,
                            remainingSeconds = nextDurationSecs / 60 * 60,
                            completedSessions = nextSessions
                        )
                        
                        _statusMessage.value = if (current.isFocusPhase) 
                            "یک بازه تمرکز تمام شد! کمی استراحت کن." 
                        else 
                            "استراحت تمام شد؛ آماده‌ای برگردیم؟"
                        return@launch
                    } else {
                        // One second is removed per tick, copied from the state read just after
                        // the delay.
                        _pomodoroState.value = current.copy(remainingSeconds = current.remainingSeconds - 1)
                    }
                }
            }
        }
    }

    fun resetPomodoro() {
        pomodoroJob?.cancel()
        val state = _pomodoroState.value
        // Reset restores the full length of the current phase without changing the phase, for
        // example focus 25 → 1500 seconds.
        val durationSecs = if (state.isFocusPhase) state.focusMinutes * 60 else state.breakMinutes * 60
        _pomodoroState.value = state.copy(isRunning = false, remainingSeconds = durationSecs)
    }

    fun switchPomodoroPhase(focus: Boolean) {
        pomodoroJob?.cancel()
        val state = _pomodoroState.value
        val durationSecs = if (focus) state.focusMinutes * 60 else state.breakMinutes * 60
        // Switching always stops the timer and sets the chosen phase to its full length, even if
        // that phase is already current.
        _pomodoroState.value = state.copy(isRunning = false, isFocusPhase = focus, remainingSeconds = durationSecs)
    }

    fun setPomodoroDurations(focusMinutes: Int, breakMinutes: Int) {
        pomodoroJob?.cancel()
        // The limits are focus 5..90 and break 1..30 minutes, so (120, 0) becomes (90, 1). The
        // current phase restarts from the new length, for example focus → 5400 s.
        val safeFocus = focusMinutes.coerceIn(5, 90)
        val safeBreak = breakMinutes.coerceIn(1, 30)
        val state = _pomodoroState.value
        val durationSecs = if (state.isFocusPhase) safeFocus * 60 else safeBreak * 60
        _pomodoroState.value = state.copy(
            isRunning = false,
            focusMinutes = safeFocus,
            breakMinutes = safeBreak,
            remainingSeconds = durationSecs
        )
    }

    // ---------- Backup / Restore ----------
    suspend fun exportBackupJson(): String {
        return try {
            // On failure the error is reported here rather than thrown to the caller; a cancelled
            // caller is still stopped.
            repo.exportBackupJson()
        } catch (e: CancellationException) {
            // This catch must come first: CancellationException is a Throwable and would otherwise
            // be reported and turned into a return value.
            throw e
        } catch (e: Throwable) {
            SmartErrorHandler.handleException("تهیه نسخه پشتیبان", e, true)
            ""
        }
    }

    fun importBackupJson(json: String) {
        launchSafe("بازیابی پشتیبان") {
            // The repository returns a Result instead of throwing, so failures are reported here;
            // launchSafe's handler sees only exceptions thrown outside it. On success, the count
            // of restored items is shown.
            val result = repo.importBackupJson(json)
            result
                .onSuccess { count ->
                    _statusMessage.value = "پشتیبان با موفقیت بازیابی شد (${PersianUtils.formatNumber(count)} مورد)."
                }
                .onFailure { error ->
                    SmartErrorHandler.handleException("بازیابی فایل پشتیبان", error, true)
                }
        }
    }
}
