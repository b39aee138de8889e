/*
 * Builds the Today view from a PlannerUiState. It picks out today's tasks, overdue tasks, the
 * count of undated pending tasks, and the habits and routines set for today's weekday, then lays
 * them out in one width-capped LazyColumn. The screen keeps no data of its own apart from the
 * quick-add text. Every change goes out through the callbacks, and the screen redraws when the
 * caller passes a new state. CheckRow is the shared tickable line for habits and routine steps,
 * and each caller hands it the checked state from before the tap.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.brand.JamoJoorBrandData
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.TaskEntity
import com.example.ui.components.EmptyStatePanel
import com.example.ui.components.JamoJoorCard
import com.example.ui.components.SectionGuideHelpButton
import com.example.ui.components.SectionHeaderRow
import com.example.ui.viewmodel.PlannerUiState
import com.example.util.JalaliCalendar
import com.example.util.PersianUtils

/**
 * The sections appear in a fixed order: header, quick add, today's tasks or an empty panel,
 * overdue tasks, habits, routines, the inbox card and the suggestion card. The overdue, habit and
 * routine sections are left out entirely, headers included, when their lists are empty.
 */
@Composable
fun TodayScreen(
    state: PlannerUiState,
    onOpenTaskCapture: () -> Unit,
    onQuickAddTask: (String) -> Unit,
    onEditTask: (TaskWithChecklist) -> Unit,
    onToggleTaskComplete: (TaskWithChecklist) -> Unit,
    onToggleChecklistItem: (Long, Boolean) -> Unit,
    onMoveToToday: (TaskEntity, Long) -> Unit,
    onToggleHabit: (Long, Boolean) -> Unit,
    onToggleRoutineStep: (Long, Long, Boolean) -> Unit,
    onOpenInbox: () -> Unit,
    onOpenBrandWorld: () -> Unit,
    onOpenSectionGuide: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Every filter below compares against this one epoch day, so the date line, the task lists and
    // the habit and routine checks all agree on which day is "today".
    val today = state.todayEpochDay
    // Habits and routines run on the days whose bit is set in daysMask (bit 0 = Saturday).
    val todayBit = 1 shl JalaliCalendar.dayOfWeekSaturdayFirst(today)
    // rememberSaveable keeps the typed text when the activity is recreated. The text is cleared
    // only after a non-blank add.
    var quickTitle by rememberSaveable { mutableStateOf("") }

    // Same order as a day on the plan: pending before completed, then by start time.
    val todayTasks = remember(state.tasks, today) {
        // remember is keyed on the task list and the day, so sorting reruns only when either
        // changes. false sorts before true, so pending tasks come first. A missing start time
        // counts as Int.MAX_VALUE, so untimed tasks follow timed ones in each group. Example:
        // pending at 540, pending untimed and completed at 480 come out in that order.
        state.tasks
            .filter { it.task.dueEpochDay == today }
            .sortedWith(compareBy<TaskWithChecklist> { it.task.isCompleted }.thenBy { it.task.startTimeMinutes ?: Int.MAX_VALUE })
    }
    val overdueTasks = remember(state.tasks, today) {
        // A null due day falls back to today, and today < today is false, so undated inbox tasks
        // never count as overdue. Completed past tasks are skipped. The list runs oldest due day
        // first.
        state.tasks.filter { !it.task.isCompleted && (it.task.dueEpochDay ?: today) < today }.sortedBy { it.task.dueEpochDay }
    }
    // This count is not remembered and is recomputed on each composition. It counts only tasks
    // that are pending and have no due day.
    val inboxCount = state.tasks.count { !it.task.isCompleted && it.task.dueEpochDay == null }
    // Worked example: epoch day 19802 gives floorMod(19807, 7) = 4, which is Wednesday, so
    // todayBit is 16. A habit shows only if bit 4 of its mask is set.
    val todayHabits = state.habits.filter { it.habit.daysMask and todayBit != 0 }
    // Routines use the same weekday bit test as habits.
    val todayRoutines = state.routines.filter { it.routine.daysMask and todayBit != 0 }
    // The featured product for the first of today's categories that has one.
    val suggestion = remember(todayTasks) {
        // Tasks are walked in display order, so a pending task's category is tried before a
        // completed one's. The result is null when there are no tasks today or none of their
        // categories yields a suggestion.
        todayTasks.firstNotNullOfOrNull { JamoJoorBrandData.contextualSuggestionForCategory(it.task.categoryName) }
    }

    // The Box fills the screen and pins the column to the top centre. Past 720dp of width, the
    // list stays centred with empty space on both sides.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // contentPadding sits inside the scrolling area, so the 96dp at the bottom scrolls with
        // the items and leaves room below the last card.
        LazyColumn(
            modifier = Modifier.widthIn(max = 720.dp).fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The weighted column takes all width not used by the help button, which keeps
                    // the button at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("امروز", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                        // The date comes from the same epoch day, shown as weekday, day, month
                        // name and year in Persian digits.
                        Text(
                            text = JalaliCalendar.epochDayToJalali(today).formatFull(),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    SectionGuideHelpButton(onClick = onOpenSectionGuide, testTag = "today_guide_button")
                }
            }

            // Quick add: a blank title adds nothing.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = quickTitle,
                        onValueChange = { quickTitle = it },
                        placeholder = { Text("کار سریع برای امروز…") },
                        singleLine = true,
                        modifier = Modifier.weight(1f).testTag("today_quick_add_input")
                    )
                    // A blank or whitespace-only title does nothing and stays in the field.
                    // Otherwise the trimmed title goes out and the field empties.
                    IconButton(
                        onClick = {
                            if (quickTitle.isNotBlank()) {
                                // Only the title is passed. Any due day or other field of the new
                                // task is set by the caller.
                                onQuickAddTask(quickTitle.trim())
                                // The field is cleared after the callback returns, so the callback
                                // still sees the typed text in state if it reads it.
                                quickTitle = ""
                            }
                        },
                        modifier = Modifier.testTag("today_quick_add_button")
                    ) {
                        Icon(Icons.Outlined.Add, contentDescription = "افزودن به امروز")
                    }
                }
            }

            item {
                // The count includes completed tasks for today, because todayTasks keeps both.
                SectionHeaderRow(
                    title = "کارهای امروز",
                    count = todayTasks.size,
                    actionLabel = "+ کار جدید",
                    onActionClick = onOpenTaskCapture
                )
            }
            // The empty panel's action opens the same task capture as the header's action.
            if (todayTasks.isEmpty()) {
                item {
                    EmptyStatePanel(
                        icon = Icons.Outlined.Today,
                        title = "برای امروز کاری ثبت نشده.",
                        description = "کارهای امروزت را این‌جا بنویس تا ذهنت آزاد بماند.",
                        actionText = "ثبت کار برای امروز",
                        onActionClick = onOpenTaskCapture
                    )
                }
            } else {
                // Item keys must be unique across the whole LazyColumn. The "today_", "overdue_",
                // "habit_" and "routine_" prefixes keep a task id from clashing with a habit or
                // routine id of the same number.
                items(todayTasks, key = { "today_${it.task.id}" }) { task ->
                    TaskItem(
                        taskWithChecklist = task,
                        onToggleComplete = onToggleTaskComplete,
                        onEditClick = { onEditTask(task) },
                        // Today has no delete of its own: the task's sheet deletes with undo.
                        onDeleteClick = null,
                        onChecklistToggle = onToggleChecklistItem
                    )
                }
            }

            if (overdueTasks.isNotEmpty()) {
                item { SectionHeaderRow(title = "مانده از روزهای قبل", count = overdueTasks.size) }
                // Only overdue rows get a move action. It passes the task together with today's
                // epoch day, so the callback does not need to work out the date.
                items(overdueTasks, key = { "overdue_${it.task.id}" }) { task ->
                    TaskItem(
                        taskWithChecklist = task,
                        onToggleComplete = onToggleTaskComplete,
                        onEditClick = { onEditTask(task) },
                        onDeleteClick = null,
                        onMoveToTodayClick = { onMoveToToday(it, today) },
                        onChecklistToggle = onToggleChecklistItem
                    )
                }
            }

            if (todayHabits.isNotEmpty()) {
                item { SectionHeaderRow(title = "عادت‌های امروز", count = todayHabits.size) }
                items(todayHabits, key = { "habit_${it.habit.id}" }) { item ->
                    // The callback gets the state before the tap, as the habits screen passes it.
                    val done = item.logs.any { it.epochDay == today }
                    // done is true when any log of the habit falls on today. The test tag carries
                    // the habit id.
                    CheckRow(item.habit.title, done, Modifier.testTag("today_habit_${item.habit.id}")) {
                        // done was read when the row was composed, so the callback receives the
                        // state from before the tap, not the new one.
                        onToggleHabit(item.habit.id, done)
                    }
                }
            }

            if (todayRoutines.isNotEmpty()) {
                item { SectionHeaderRow(title = "روال‌های امروز", count = todayRoutines.size) }
                // Each routine is one card that holds its title and one CheckRow per step.
                items(todayRoutines, key = { "routine_${it.routine.id}" }) { item ->
                    JamoJoorCard {
                        Text(item.routine.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        // Steps are shown by their position field, not by their order in the list.
                        item.steps.sortedBy { it.position }.forEach { step ->
                            val done = item.completions.any { it.stepId == step.id && it.epochDay == today }
                            // As with habits, the callback gets the routine id, the step id and
                            // the state from before the tap.
                            CheckRow(step.title, done) { onToggleRoutineStep(item.routine.id, step.id, done) }
                        }
                    }
                }
            }

            item {
                // The whole card opens the inbox. It is shown even when the count is zero.
                JamoJoorCard(modifier = Modifier.clickable(onClick = onOpenInbox).testTag("today_open_inbox")) {
                    Text(
                        text = "صندوق ورودی: ${PersianUtils.formatNumber(inboxCount)} کار بدون تاریخ",
                        style = MaterialTheme.typography.titleSmall
                    )
                }
            }

            item {
                // This card is always shown. It is tinted with primaryContainer at 45% opacity.
                JamoJoorCard(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)) {
                    // With a suggestion, the card shows its label, title and description. Without
                    // one, it shows a single general line. The button below appears in both cases.
                    if (suggestion != null) {
                        Text("پیشنهاد جمع‌وجور برای کارهای امروز", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                        Text(suggestion.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        Text(suggestion.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    } else {
                        Text("ایده‌های نظم‌دهی خانه، میز کار و سفر", style = MaterialTheme.typography.titleSmall)
                    }
                    OutlinedButton(onClick = onOpenBrandWorld, modifier = Modifier.testTag("open_brand_world")) {
                        Text("دنیای جمع‌وجور")
                    }
                }
            }
        }
    }
}

// One tickable line; the whole row and the checkbox do the same thing.
@Composable
private fun CheckRow(title: String, checked: Boolean, modifier: Modifier = Modifier, onToggle: () -> Unit) {
    // The row's click and the checkbox call the same onToggle, so tapping the title works like
    // tapping the box.
    Row(modifier = modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
        // The new value the Checkbox offers is ignored. The caller decides the change from the
        // checked state it passed in.
        Checkbox(checked = checked, onCheckedChange = { onToggle() })
        Text(title, style = MaterialTheme.typography.bodyMedium)
    }
}
