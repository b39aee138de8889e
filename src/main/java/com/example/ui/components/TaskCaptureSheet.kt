package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardDoubleArrowLeft
import androidx.compose.material.icons.filled.KeyboardDoubleArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.GoalEntity
import com.example.data.local.entity.RecurrenceType
import com.example.data.local.entity.TaskPriority
import com.example.util.JalaliCalendar

/** A checklist line in the sheet; [id] is null for a line not saved yet. */
private data class DraftChecklistLine(val id: Long?, val text: String, val isDone: Boolean)

/**
 * Creates a task, or edits [initialTask] (then delete is offered when [onDeleteTask] is given).
 * A blank title cannot be saved. A null due day puts the task in the inbox. `recurrence` carries
 * the type and the week-day mask (bit n = Saturday-first day n, used by WEEKLY). `reminderMinutes`
 * is a time of day; null lets the reminder use the start time.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskCaptureSheet(
    initialTask: TaskWithChecklist?,
    initialDueDay: Long?,
    availableCategories: List<CategoryEntity>,
    availableGoals: List<GoalEntity>,
    onDismiss: () -> Unit,
    onSaveTask: (
        id: Long, title: String, description: String, dueDay: Long?, startTime: Int?, priority: TaskPriority,
        category: String, recurrence: Pair<RecurrenceType, Int>, reminderEnabled: Boolean, reminderMinutes: Int?,
        goalId: Long?, checklist: List<String>
    ) -> Unit,
    onToggleChecklistItem: (Long, Boolean) -> Unit,
    onDeleteTask: (() -> Unit)?,
    onAddCategory: (String, String) -> Unit
) {
    val task = initialTask?.task
    val today = remember { JalaliCalendar.todayEpochDay() }
    var title by remember { mutableStateOf(task?.title ?: "") }
    var description by remember { mutableStateOf(task?.description ?: "") }
    var dueDay by remember { mutableStateOf(if (task != null) task.dueEpochDay else initialDueDay) }
    var timeText by remember { mutableStateOf(task?.startTimeMinutes?.let(::clockText) ?: "") }
    var priority by remember { mutableStateOf(TaskPriority.entries.find { it.name == task?.priority } ?: TaskPriority.NORMAL) }
    var category by remember { mutableStateOf(task?.categoryName ?: "شخصی") }
    var newCategory by remember { mutableStateOf<String?>(null) }
    var recurrence by remember { mutableStateOf(RecurrenceType.entries.find { it.name == task?.recurrenceType } ?: RecurrenceType.NONE) }
    var daysMask by remember { mutableStateOf(task?.recurrenceDaysMask ?: 0b1111111) }
    var reminderEnabled by remember { mutableStateOf(task?.reminderEnabled ?: false) }
    var reminderText by remember { mutableStateOf(task?.reminderTimeMinutes?.let(::clockText) ?: "") }
    var goalId by remember { mutableStateOf(task?.goalId) }
    val checklist = remember {
        mutableStateListOf<DraftChecklistLine>().apply {
            initialTask?.checklist?.sortedWith(ChecklistItemPositionComparator())?.forEach { add(DraftChecklistLine(it.id, it.text, it.isDone)) }
        }
    }
    var checklistInput by remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(if (task == null) "کار جدید" else "ویرایش کار", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = title, onValueChange = { title = it }, label = { Text("عنوان کار") }, singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("task_title_input")
            )
            OutlinedTextField(
                value = description, onValueChange = { description = it }, label = { Text("توضیحات") },
                modifier = Modifier.fillMaxWidth().testTag("task_description_input")
            )

            SheetLabel("تاریخ")
            ChipRow {
                FilterChip(dueDay == null, { dueDay = null }, { Text("بدون تاریخ (صندوق)") }, Modifier.testTag("task_due_none"))
                FilterChip(dueDay == today, { dueDay = today }, { Text("امروز") }, Modifier.testTag("task_due_today"))
                FilterChip(dueDay == today + 1, { dueDay = today + 1 }, { Text("فردا") }, Modifier.testTag("task_due_tomorrow"))
            }
            dueDay?.let { day ->
                val date = JalaliCalendar.epochDayToJalali(day)
                // Under the app's right-to-left layout the earlier-date buttons sit on the right.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton({ dueDay = date.plusMonths(-1).toEpochDay() }, Modifier.testTag("task_due_prev_month")) {
                        Icon(Icons.Filled.KeyboardDoubleArrowRight, "ماه قبل")
                    }
                    IconButton({ dueDay = day - 1 }, Modifier.testTag("task_due_prev_day")) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "روز قبل")
                    }
                    Text(date.formatFull(), modifier = Modifier.weight(1f).testTag("task_due_label"), fontWeight = FontWeight.Medium)
                    IconButton({ dueDay = day + 1 }, Modifier.testTag("task_due_next_day")) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "روز بعد")
                    }
                    IconButton({ dueDay = date.plusMonths(1).toEpochDay() }, Modifier.testTag("task_due_next_month")) {
                        Icon(Icons.Filled.KeyboardDoubleArrowLeft, "ماه بعد")
                    }
                }
            }
            OutlinedTextField(
                value = timeText, onValueChange = { timeText = it }, label = { Text("ساعت شروع (مثلاً ۹:۳۰)") }, singleLine = true,
                isError = timeText.isNotBlank() && parseClock(timeText) == null,
                modifier = Modifier.fillMaxWidth().testTag("task_time_input")
            )

            SheetLabel("اولویت")
            ChipRow {
                TaskPriority.entries.forEach { p ->
                    FilterChip(priority == p, { priority = p }, { Text(p.persianLabel) }, Modifier.testTag("task_priority_${p.name}"))
                }
            }

            SheetLabel("دسته‌بندی")
            ChipRow {
                availableCategories.forEach { c ->
                    FilterChip(category == c.name, { category = c.name }, { Text(c.name) }, Modifier.testTag("task_category_${c.name}"))
                }
                // A chosen name not (yet) among the categories still shows as selected.
                if (availableCategories.none { it.name == category }) {
                    FilterChip(true, {}, { Text(category) })
                }
                FilterChip(false, { newCategory = "" }, { Text("+ دسته جدید") }, Modifier.testTag("task_category_add"))
            }
            newCategory?.let { name ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = name, onValueChange = { newCategory = it }, label = { Text("نام دسته") }, singleLine = true,
                        modifier = Modifier.weight(1f).testTag("task_new_category_input")
                    )
                    TextButton(
                        onClick = {
                            val clean = name.trim()
                            if (clean.isNotEmpty()) {
                                if (availableCategories.none { it.name == clean }) onAddCategory(clean, "#5C8788")
                                category = clean
                            }
                            newCategory = null
                        },
                        modifier = Modifier.testTag("task_new_category_confirm")
                    ) { Text("افزودن") }
                }
            }

            SheetLabel("تکرار")
            ChipRow {
                RecurrenceType.entries.forEach { r ->
                    FilterChip(recurrence == r, { recurrence = r }, { Text(r.persianLabel) }, Modifier.testTag("task_recurrence_${r.name}"))
                }
            }
            if (recurrence == RecurrenceType.WEEKLY) {
                ChipRow {
                    JalaliCalendar.WEEKDAYS_SHORT.forEachIndexed { i, name ->
                        val bit = 1 shl i
                        FilterChip(daysMask and bit != 0, { daysMask = daysMask xor bit }, { Text(name) }, Modifier.testTag("task_weekday_$i"))
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("یادآوری", modifier = Modifier.weight(1f))
                Switch(reminderEnabled, { reminderEnabled = it }, Modifier.testTag("task_reminder_switch"))
            }
            if (reminderEnabled) {
                OutlinedTextField(
                    value = reminderText, onValueChange = { reminderText = it }, singleLine = true,
                    label = { Text("ساعت یادآوری (خالی = ساعت شروع)") },
                    isError = reminderText.isNotBlank() && parseClock(reminderText) == null,
                    modifier = Modifier.fillMaxWidth().testTag("task_reminder_time_input")
                )
            }

            if (availableGoals.isNotEmpty()) {
                SheetLabel("هدف مرتبط")
                ChipRow {
                    FilterChip(goalId == null, { goalId = null }, { Text("بدون هدف") }, Modifier.testTag("task_goal_none"))
                    availableGoals.filter { !it.isCompleted || it.id == goalId }.forEach { g ->
                        FilterChip(goalId == g.id, { goalId = g.id }, { Text(g.title) }, Modifier.testTag("task_goal_${g.id}"))
                    }
                }
            }

            SheetLabel("چک‌لیست")
            checklist.forEachIndexed { index, line ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Saved lines are ticked at once; new lines start unticked.
                    Checkbox(
                        checked = line.isDone,
                        onCheckedChange = { done ->
                            checklist[index] = line.copy(isDone = done)
                            line.id?.let { onToggleChecklistItem(it, done) }
                        },
                        enabled = line.id != null,
                        modifier = Modifier.testTag("task_checklist_check_$index")
                    )
                    Text(line.text, modifier = Modifier.weight(1f))
                    IconButton({ checklist.removeAt(index) }, Modifier.testTag("task_checklist_remove_$index")) {
                        Icon(Icons.Filled.Close, "حذف مرحله")
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = checklistInput, onValueChange = { checklistInput = it }, label = { Text("مرحله جدید") }, singleLine = true,
                    modifier = Modifier.weight(1f).testTag("task_checklist_input")
                )
                TextButton(
                    onClick = {
                        if (checklistInput.isNotBlank()) checklist.add(DraftChecklistLine(null, checklistInput.trim(), false))
                        checklistInput = ""
                    },
                    modifier = Modifier.testTag("task_checklist_add")
                ) { Text("افزودن") }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 16.dp)) {
                Button(
                    onClick = {
                        onSaveTask(
                            task?.id ?: 0L, title.trim(), description.trim(), dueDay, parseClock(timeText), priority,
                            category, recurrence to daysMask, reminderEnabled, parseClock(reminderText), goalId,
                            checklist.map { it.text }
                        )
                        onDismiss()
                    },
                    enabled = title.isNotBlank(),
                    modifier = Modifier.weight(1f).testTag("task_save_button")
                ) { Text("ذخیره") }
                if (onDeleteTask != null) {
                    OutlinedButton(onClick = onDeleteTask, modifier = Modifier.testTag("task_delete_button")) { Text("حذف") }
                }
            }
        }
    }
}

@Composable
private fun SheetLabel(text: String) {
    Text(text, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Chips wrap onto more lines, so the sheet's own scroll is the only one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

private fun clockText(minutes: Int): String = "%d:%02d".format(minutes / 60, minutes % 60)

/** Parses "H:MM" in Latin or Persian digits to minutes of the day; anything else gives null. */
private fun parseClock(text: String): Int? {
    val parts = text.trim().split(':')
    if (parts.size != 2 || parts.any { it.isEmpty() || it.length > 2 || !it.all(Char::isDigit) }) return null
    val (h, m) = parts.map { p -> p.fold(0) { acc, c -> acc * 10 + c.digitToInt() } }
    return if (h in 0..23 && m in 0..59) h * 60 + m else null
}
