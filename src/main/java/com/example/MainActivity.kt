/*
 * Hosts the planner's single-activity Compose UI: MainActivity installs the app content, and
 * JamoJoorMainApp takes the view model and its UI, pomodoro, status and error state as parameters,
 * then builds the scaffold, navigation and overlays. Screens report user actions through
 * callbacks, which this file forwards to PlannerViewModel or turns into local UI state such as the
 * open task sheet, the guide dialog or a note-creation trigger. Switching between main tabs goes
 * through navigateToMainTab, while task completion and deletion go through helpers that pair the
 * view model call with an undo-capable snackbar. The layout uses a bottom bar or a side rail
 * depending on available width.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.data.local.dao.TaskWithChecklist
import com.example.ui.components.GuideSectionId
import com.example.ui.components.SectionGuidePopupDialog
import com.example.ui.components.TaskCaptureSheet
import com.example.ui.screens.BrandWorldScreen
import com.example.ui.screens.HabitsAndRoutinesScreen
import com.example.ui.screens.MeScreen
import com.example.ui.screens.NotesScreen
import com.example.ui.screens.PlanScreen
import com.example.ui.screens.PlanSubTab
import com.example.ui.screens.TodayScreen
import com.example.ui.viewmodel.PlannerUiState
import com.example.ui.viewmodel.PlannerViewModel
import com.example.ui.viewmodel.PomodoroState
import com.example.util.AppErrorEvent
import com.example.util.JalaliCalendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no fields; its only work is in onCreate, which hands the shared appContent composable to
 * setContent.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletonsMainActivity.appContent)
    }
}

/**
 * Every value shown comes from the parameters, and every data change is requested through
 * viewModel. The remembered locals cover only UI concerns; they survive recomposition but, being
 * plain remember, not activity recreation.
 */
@Composable
fun JamoJoorMainApp(
    viewModel: PlannerViewModel,
    uiState: PlannerUiState,
    pomodoroState: PomodoroState,
    statusMessage: String?,
    errorHistory: List<AppErrorEvent>
) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Before the NavHost has produced a back-stack entry the route is null, so it falls back to
    // TODAY and the bars and FAB are laid out as if the start screen were showing.
    val currentRoute = navBackStackEntry?.destination?.route ?: AppRoutes.TODAY

    // One snackbar host and one coroutine scope are shared by all screens, so undo snackbars
    // outlive the screen that triggered them. The scope is cancelled when this composable leaves
    // composition, which also cancels any pending undo.
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // Task Capture Sheet parameters
    var isTaskSheetOpen by remember { mutableStateOf(false) }
    // Null means the sheet opens for a new task. A non-null snapshot opens it for editing and also
    // enables its delete action.
    var editingTaskSnapshot by remember { mutableStateOf<TaskWithChecklist?>(null) }
    // Only the create paths reset this. The edit paths leave the last value in place, and the
    // sheet receives both this value and the snapshot.
    var sheetDefaultDueDay by remember { mutableStateOf<Long?>(JalaliCalendar.todayEpochDay()) }
    // PlanScreen reads this as its starting sub-tab. It is set to INBOX just before navigating
    // from Today's inbox shortcut and is not reset here, so later visits to Plan also pass INBOX.
    var planInitialSubTab by remember { mutableStateOf(PlanSubTab.CALENDAR) }

    // A counter rather than a flag: each FAB tap on Notes bumps it (0 → 1 → 2), so NotesScreen
    // receives a changed value every time, even if it already handled the previous request.
    var noteCreateTrigger by remember { mutableIntStateOf(0) }
    // Non-null while a section guide dialog is showing. It is set either by a screen's guide
    // button or automatically by the first-visit effect below.
    var activeGuideSection by remember { mutableStateOf<GuideSectionId?>(null) }

    // Listen for status messages and show snackbars
    LaunchedEffect(statusMessage) {
        // The effect is keyed on the message text and restarts when the text changes. The message
        // is cleared only after showSnackbar returns, which happens once the snackbar is dismissed
        // or times out.
        if (statusMessage != null) {
            snackbarHostState.showSnackbar(statusMessage)
            viewModel.clearStatusMessage()
        }
    }

    // Bars and the FAB appear only on routes listed in MainNavItem. Any other route reached with
    // navController.navigate shows its screen without them.
    val isAtMainRoute = MainNavItem.entries.map { it.route }.contains(currentRoute)

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // 600 dp is the switch point. At 600 dp or more a NavigationRail is drawn beside the
        // content; at 599 dp a NavigationBar is drawn at the bottom. The two are never shown
        // together.
        val isTablet = maxWidth >= 600.dp
        Scaffold(
        bottomBar = {
            if (isAtMainRoute && !isTablet) {
                NavigationBar {
                    MainNavItem.entries.forEach { item ->
                        val isSelected = currentRoute == item.route
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = { navigateToMainTab(navController, item.route) },
                            icon = { Icon(if (isSelected) item.selectedIcon else item.unselectedIcon, contentDescription = item.label) },
                            label = { Text(item.label, maxLines = 1) },
                            modifier = Modifier.testTag("bottom_nav_${item.route}")
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (isAtMainRoute && currentRoute != AppRoutes.ME) {
                // Shown on every main route except ME, and its action depends on the current
                // route.
                FloatingActionButton(
                    onClick = {
                        if (currentRoute == AppRoutes.NOTES) {
                            noteCreateTrigger += 1
                        } else {
                            // Any route other than Notes opens the task sheet in create mode with
                            // the due day reset to today. This includes Plan, whose own add
                            // callback passes a chosen day instead.
                            editingTaskSnapshot = null
                            sheetDefaultDueDay = JalaliCalendar.todayEpochDay()
                            isTaskSheetOpen = true
                        }
                    },
                    modifier = Modifier.testTag("quick_add_fab"),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    content = ComposableSingletonsMainActivity.quickAddFabIcon
                )
            }
        },
        contentWindowInsets = WindowInsets.safeDrawing
    ) { innerPadding ->
        Row(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            if (isAtMainRoute && isTablet) {
                NavigationRail {
                    MainNavItem.entries.forEach { item ->
                        val isSelected = currentRoute == item.route
                        NavigationRailItem(
                            selected = isSelected,
                            onClick = { navigateToMainTab(navController, item.route) },
                            icon = { Icon(if (isSelected) item.selectedIcon else item.unselectedIcon, contentDescription = item.label) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        // weight(1f) lets the NavHost take whatever width the optional rail leaves in the Row.
        NavHost(
            navController = navController,
            startDestination = AppRoutes.TODAY,
            modifier = Modifier.weight(1f)
        ) {
            // Quick add saves straight through the view model with today's date and shows a
            // confirmation, bypassing the sheet. The inbox shortcut sets the Plan sub-tab before
            // switching tabs, so PlanScreen reads INBOX when it is composed.
            composable(AppRoutes.TODAY) {
                TodayScreen(
                    state = uiState,
                    onOpenTaskCapture = {
                        editingTaskSnapshot = null
                        sheetDefaultDueDay = JalaliCalendar.todayEpochDay()
                        isTaskSheetOpen = true
                    },
                    onQuickAddTask = { title ->
                        viewModel.saveTask(title = title, dueEpochDay = JalaliCalendar.todayEpochDay())
                        viewModel.showMessage("به کارهای امروز اضافه شد.")
                    },
                    onEditTask = { task ->
                        editingTaskSnapshot = task
                        isTaskSheetOpen = true
                    },
                    onToggleTaskComplete = { item -> handleToggleComplete(viewModel, coroutineScope, snackbarHostState, item) },
                    onToggleChecklistItem = { id, comp -> viewModel.toggleChecklistItem(id, comp) },
                    onMoveToToday = { task, epochDay ->
                        viewModel.rescheduleTask(task, epochDay)
                        viewModel.showMessage("به امروز منتقل شد.")
                    },
                    onToggleHabit = { habitId, completed -> viewModel.toggleHabitForDay(habitId, uiState.todayEpochDay, completed) },
                    onToggleRoutineStep = { rId, sId, comp -> viewModel.toggleRoutineStep(rId, sId, uiState.todayEpochDay, comp) },
                    onOpenInbox = {
                        planInitialSubTab = PlanSubTab.INBOX
                        navigateToMainTab(navController, AppRoutes.PLAN)
                    },
                    onOpenBrandWorld = { navController.navigate(AppRoutes.BRAND_WORLD) },
                    onOpenSectionGuide = { activeGuideSection = GuideSectionId.TODAY }
                )
            }
            // Unlike on Today, the create callback here carries the epoch day picked on the plan
            // screen, so the sheet opens preset to that day.
            composable(AppRoutes.PLAN) {
                PlanScreen(
                    state = uiState,
                    initialSubTab = planInitialSubTab,
                    onOpenTaskCapture = { epochDay ->
                        editingTaskSnapshot = null
                        sheetDefaultDueDay = epochDay
                        isTaskSheetOpen = true
                    },
                    onEditTask = { task ->
                        editingTaskSnapshot = task
                        isTaskSheetOpen = true
                    },
                    onToggleTaskComplete = { item -> handleToggleComplete(viewModel, coroutineScope, snackbarHostState, item) },
                    onToggleChecklistItem = { id, comp -> viewModel.toggleChecklistItem(id, comp) },
                    onMoveToToday = { task, newEpoch ->
                        viewModel.rescheduleTask(task, newEpoch)
                        viewModel.showMessage("زمان کار به\u200cروزرسانی شد.")
                    },
                    onDeleteTaskDirect = { task -> 
                        val taskWithChecklist = uiState.tasks.find { it.task.id == task.id }
                        if (taskWithChecklist != null) {
                            // Undo needs the full TaskWithChecklist to restore the checklist
                            // items, so the snapshot is looked up in uiState by task id.
                            handleDeleteTask(viewModel, coroutineScope, snackbarHostState, taskWithChecklist)
                        } else {
                            // A task missing from uiState.tasks is deleted with no snackbar and no
                            // way to undo.
                            viewModel.deleteTask(task)
                        }
                    },
                    onClearArchive = { viewModel.deleteCompletedTasks() },
                    onOpenSectionGuide = { activeGuideSection = GuideSectionId.PLAN }
                )
            }
            composable(AppRoutes.HABITS) {
                HabitsAndRoutinesScreen(
                    state = uiState,
                    onComputeMetrics = { habit, epochDay -> viewModel.computeHabitMetrics(habit, epochDay) },
                    onSaveHabit = { id, title, desc, period, target, mask, remEnabled, remMin ->
                        viewModel.saveHabit(id, title, desc, period, target, mask, remEnabled, remMin)
                    },
                    onDeleteHabit = { habit -> viewModel.deleteHabit(habit) },
                    onToggleHabitRecord = { id, epochDay, completed -> viewModel.toggleHabitForDay(id, epochDay, completed) },
                    onSaveRoutine = { id, title, time, mask, steps ->
                        viewModel.saveRoutine(id, title, time, mask, steps)
                    },
                    onDeleteRoutine = { routine -> viewModel.deleteRoutine(routine) },
                    onToggleRoutineStepLog = { rId, sId, epochDay, completed ->
                        viewModel.toggleRoutineStep(rId, sId, epochDay, completed)
                    },
                    onOpenSectionGuide = { activeGuideSection = GuideSectionId.HABITS }
                )
            }
            // The note object stays captured in the launched coroutine after deletion and is
            // handed to showDeletedNoteSnackbar together with the view model.
            composable(AppRoutes.NOTES) {
                NotesScreen(
                    state = uiState,
                    onSaveNote = { id, title, body, day, pinned -> viewModel.saveNote(id, title, body, day, pinned) },
                    onTogglePinNote = { note -> viewModel.togglePinNote(note) },
                    onDeleteNote = { note -> 
                        viewModel.deleteNote(note.id) 
                        // Show undo snackbar
                        coroutineScope.launch { showDeletedNoteSnackbar(snackbarHostState, viewModel, note) }
                    },
                    onShowMessage = { viewModel.showMessage(it) },
                    onOpenSectionGuide = { activeGuideSection = GuideSectionId.NOTES },
                    createNoteTrigger = noteCreateTrigger
                )
            }
            // Saving a goal keeps its current completion flag by finding it in uiState.goals by
            // id. An id with no match is saved as not completed.
            composable(AppRoutes.ME) {
                MeScreen(
                    state = uiState,
                    pomodoroState = pomodoroState,
                    errorLogHistory = errorHistory,
                    onTogglePomodoro = { viewModel.togglePomodoro() },
                    onResetPomodoro = { viewModel.resetPomodoro() },
                    onSwitchPomodoroPhase = { p -> viewModel.switchPomodoroPhase(p) },
                    onSetPomodoroDurations = { f, b -> viewModel.setPomodoroDurations(f, b) },
                    onSetThemeMode = { m -> viewModel.setThemeMode(m) },
                    onSetUserName = { n -> viewModel.setUserName(n) },
                    onSetNotificationsEnabled = { e -> viewModel.setNotificationsEnabled(e) },
                    onSetDailyReminder = { e, m -> viewModel.setDailyPlanningReminder(e, m) },
                    onTestNotification = { viewModel.sendTestNotification() },
                    onAddGoal = { id, title, desc, target, cat -> viewModel.saveGoal(id, title, desc, target, cat, uiState.goals.find { it.id == id }?.isCompleted ?: false) },
                    onToggleGoal = { goal -> viewModel.toggleGoalCompleted(goal) },
                    onDeleteGoal = { goal -> viewModel.deleteGoal(goal) },
                    onAddCategory = { name, color -> viewModel.addCategory(name, color) },
                    onDeleteCategory = { cat -> viewModel.deleteCategory(cat) },
                    onExportBackup = { exportBackup(viewModel) },
                    onImportBackup = { json -> viewModel.importBackupJson(json) },
                    onRunSelfHealDiagnostics = { viewModel.runSelfHealDiagnostics() },
                    onClearErrorHistory = { viewModel.clearErrorHistory() },
                    onShowMessage = { msg -> viewModel.showMessage(msg) },
                    onOpenBrandWorld = { navController.navigate(AppRoutes.BRAND_WORLD) },
                    onOpenSectionGuide = { activeGuideSection = GuideSectionId.ME }
                )
            }
            // Brand world is pushed onto the back stack rather than swapped in as a tab, so
            // onNavigateBack pops it and returns to the screen that opened it.
            composable(AppRoutes.BRAND_WORLD) {
                BrandWorldScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenSectionGuide = { activeGuideSection = GuideSectionId.BRAND_WORLD },
                    onShowMessage = { viewModel.showMessage(it) }
                )
            }
        }
        }
    }
    }

    // Global Bottom Sheet mount
    if (isTaskSheetOpen) {
        // The sheet is mounted outside BoxWithConstraints and the NavHost, so one sheet serves
        // every screen and stays open across tab changes. The recurrence arrives as a pair, split
        // below into type (first) and day mask (second).
        TaskCaptureSheet(
            initialTask = editingTaskSnapshot,
            initialDueDay = sheetDefaultDueDay,
            availableCategories = uiState.categories,
            availableGoals = uiState.goals,
            onDismiss = { isTaskSheetOpen = false },
            onSaveTask = { id, title, desc, dueDay, time, priority, cat, rec, remEnabled, remMinutes, goalId, checklist ->
                viewModel.saveTask(
                    existingId = id,
                    title = title,
                    description = desc,
                    dueEpochDay = dueDay,
                    startTimeMinutes = time,
                    priority = priority,
                    categoryName = cat,
                    recurrenceType = rec.first,
                    recurrenceDaysMask = rec.second,
                    reminderEnabled = remEnabled,
                    reminderTimeMinutes = remMinutes,
                    goalId = goalId,
                    checklistTexts = checklist
                )
            },
            onToggleChecklistItem = { itemId, comp -> viewModel.toggleChecklistItem(itemId, comp) },
            onDeleteTask = editingTaskSnapshot?.let { task ->
                {
                    // The sheet is closed before the delete runs, so it does not keep showing a
                    // removed task. This action is passed only when editing; for a new task
                    // onDeleteTask is null.
                    isTaskSheetOpen = false
                    handleDeleteTask(viewModel, coroutineScope, snackbarHostState, task)
                }
            },
            onAddCategory = { name, colorHex -> viewModel.addCategory(name, colorHex) }
        )
    }

    // Section-level first-use guide (re-openable): it opens by itself on the first visit to a
    // section whose guide is not yet marked seen.
    LaunchedEffect(currentRoute, uiState.preferences.seenGuideSections) {
        // Maps the route to its guide section. Unknown routes give null, and null never opens a
        // guide.
        val section = when (currentRoute) {
            AppRoutes.TODAY -> GuideSectionId.TODAY
            AppRoutes.PLAN -> GuideSectionId.PLAN
            AppRoutes.HABITS -> GuideSectionId.HABITS
            AppRoutes.NOTES -> GuideSectionId.NOTES
            AppRoutes.ME -> GuideSectionId.ME
            AppRoutes.BRAND_WORLD -> GuideSectionId.BRAND_WORLD
            else -> null
        }
        // A guide opens automatically only when none is showing and the section's name is not in
        // the seen set. For example, a first visit to PLAN with an empty set opens the PLAN guide.
        // Once the preferences' seen set contains "PLAN", the rerun effect leaves the guide
        // closed.
        if (activeGuideSection == null && section != null && section.name !in uiState.preferences.seenGuideSections) {
            activeGuideSection = section
        }
    }
    // Dismissing marks the section seen by its enum name, the same string the check above compares
    // against. Guides opened by hand therefore also count as seen.
    activeGuideSection?.let { section ->
        SectionGuidePopupDialog(
            section = section,
            onDismiss = {
                viewModel.markGuideSectionSeen(section.name)
                activeGuideSection = null
            }
        )
    }
}

/**
 * Popping up to the graph's start destination with saveState keeps the back stack one tab deep.
 * launchSingleTop avoids a duplicate copy when the tab is already on top, and restoreState brings
 * back the saved state of a tab visited before. runCatching discards any exception from navigate,
 * so a failed tab tap leaves the current screen unchanged.
 */
private fun navigateToMainTab(navController: NavHostController, route: String) {
    runCatching {
        navController.navigate(route) {
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
}

/**
 * The view model toggles completion and hands a value named completedSnapshot to the callback. The
 * snackbar is launched only from that callback, so nothing appears unless the view model invokes
 * it.
 */
private fun handleToggleComplete(
    viewModel: PlannerViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    item: TaskWithChecklist
) {
    viewModel.toggleTaskCompleted(item) { completedSnapshot ->
        scope.launch {
            showToggleCompleteSnackbar(snackbarHostState, completedSnapshot, viewModel)
        }
    }
}

/**
 * Deletion happens at once, before the snackbar is shown. Undo works by passing the snapshot
 * captured beforehand, checklist included, to restoreTask.
 */
private fun handleDeleteTask(
    viewModel: PlannerViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    taskWithChecklist: TaskWithChecklist
) {
    viewModel.deleteTask(taskWithChecklist.task)
    scope.launch {
        val result = snackbarHostState.showSnackbar(
            message = "کار حذف شد.",
            actionLabel = "برگرداندن",
            duration = SnackbarDuration.Short
        )
        // Only a tap on the action restores the task. A timeout, a swipe dismissal or cancellation
        // of the scope leaves the deletion in place.
        if (result == SnackbarResult.ActionPerformed) {
            viewModel.restoreTask(taskWithChecklist)
        }
    }
}
