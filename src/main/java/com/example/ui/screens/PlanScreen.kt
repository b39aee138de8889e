/*
 * Shows a planner screen with three sub-tabs: undated open tasks, a Jalali month or week calendar
 * with the tasks of one selected day, and completed tasks. PlanScreen builds each list from
 * state.tasks inside remember blocks keyed on their inputs, so a list recomputes only when the
 * task list, the selected day or the category filter changes. Remembered local state holds the
 * active tab, selected epoch day, visible month, view mode and category filter, and the calendar
 * controls change only that state. Every change to tasks goes out through the caller's callbacks,
 * and CalendarDayCell draws one tappable day.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.TaskEntity
import com.example.ui.components.EmptyStatePanel
import com.example.ui.components.JamoJoorCard
import com.example.ui.components.SectionGuideHelpButton
import com.example.ui.components.SectionHeaderRow
import com.example.ui.viewmodel.PlannerUiState
import com.example.util.JalaliCalendar
import com.example.util.JalaliDate
import com.example.util.PersianUtils

/**
 * Builds one LazyColumn whose items depend on activeTab. User actions go up through the on*
 * callbacks, and the screen reads only state.tasks, state.categories and state.todayEpochDay.
 * Selection, view mode and filter live here in remember, so they survive recomposition but are
 * lost when the screen leaves the composition.
 */
@Composable
fun PlanScreen(
    state: PlannerUiState,
    initialSubTab: PlanSubTab = PlanSubTab.CALENDAR,
    onOpenTaskCapture: (Long?) -> Unit,
    onEditTask: (TaskWithChecklist) -> Unit,
    onToggleTaskComplete: (TaskWithChecklist) -> Unit,
    onToggleChecklistItem: (Long, Boolean) -> Unit,
    onMoveToToday: (TaskEntity, Long?) -> Unit,
    onDeleteTaskDirect: (TaskEntity) -> Unit,
    onClearArchive: () -> Unit,
    onOpenSectionGuide: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This remember has no key, so without the effect below, the first initialSubTab would stay in
    // place even when the caller later passes a different one.
    var activeTab by remember { mutableStateOf(initialSubTab) }

    // Runs on first composition and again whenever initialSubTab changes, setting activeTab to the
    // caller's value. Tab taps in between still change activeTab freely until the next change of
    // initialSubTab.
    LaunchedEffect(initialSubTab) {
        activeTab = initialSubTab
    }

    val todayEpoch = state.todayEpochDay
    // Converted once per todayEpoch. It seeds visibleMonth below and is reused by the Today
    // button.
    val todayDate = remember(todayEpoch) { JalaliCalendar.epochDayToJalali(todayEpoch) }

    // Calendar states
    var selectedEpochDay by remember { mutableStateOf(todayEpoch) }
    // Always day 1 of a month, so it names a month rather than a date. Neither this nor
    // selectedEpochDay is keyed on todayEpoch, so if todayEpochDay later changes, both keep their
    // old values until the Today button resets them.
    var visibleMonth by remember { mutableStateOf(JalaliDate(todayDate.year, todayDate.month, 1)) }
    // true shows the whole month grid and false shows the seven-day week holding selectedEpochDay.
    // The arrows and the chip label change meaning with this flag.
    var isMonthlyView by remember { mutableStateOf(true) }
    
    // Category Filter in Plan
    var categoryFilter by remember { mutableStateOf<String?>(null) } // null means "All Categories"

    // Feeds only the task dots in the calendar cells. Completed tasks are left out here, but
    // selectedDayTasks keeps them, so a day holding only completed tasks shows no dot yet still
    // lists them. The !! cannot fail because the filter just before removes tasks with a null due
    // day.
    val tasksByEpochDay: Map<Long, List<TaskWithChecklist>> = remember(state.tasks) {
        state.tasks
            .filter { !it.task.isCompleted && it.task.dueEpochDay != null }
            .groupBy { it.task.dueEpochDay!! }
    }

    // Keeps completed tasks too. compareBy on isCompleted puts false before true, so open tasks
    // come first. Within each group, tasks sort by start minute, and a null start maps to
    // Int.MAX_VALUE so untimed tasks sink to the end. Example: an open task at 540, an untimed
    // open task and a done task at 60 end up in that order.
    val selectedDayTasks: List<TaskWithChecklist> = remember(state.tasks, selectedEpochDay, categoryFilter) {
        state.tasks
            .filter { it.task.dueEpochDay == selectedEpochDay }
            .filter { categoryFilter == null || it.task.categoryName == categoryFilter }
            .sortedWith(compareBy<TaskWithChecklist> { it.task.isCompleted }.thenBy { it.task.startTimeMinutes ?: Int.MAX_VALUE })
    }

    // Open tasks with no due day, newest id first. Its size also drives the badge on the inbox tab
    // and the choice of the inbox header's action.
    val inboxTasks: List<TaskWithChecklist> = remember(state.tasks) {
        state.tasks
            .filter { !it.task.isCompleted && it.task.dueEpochDay == null }
            .sortedByDescending { it.task.id }
    }

    // Newest completion first. A null completedAtMillis counts as 0, so such a task lands at the
    // bottom.
    val completedTasks: List<TaskWithChecklist> = remember(state.tasks) {
        state.tasks
            .filter { it.task.isCompleted }
            .sortedByDescending { it.task.completedAtMillis ?: 0L }
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("برنامه و تقویم", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    SectionGuideHelpButton(onClick = onOpenSectionGuide, testTag = "plan_guide_button")
                }
            }

            // Toggle Tabs
            item {
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    // One segment per PlanSubTab entry, in declaration order. The index and the
                    // entry count give each segment its position-dependent shape.
                    PlanSubTab.entries.forEachIndexed { index, tab ->
                        val inboxSize = inboxTasks.size
                        // Only the inbox tab gets a count suffix, and only when the count is
                        // nonzero. For example, three undated tasks add the formatted number 3 in
                        // parentheses.
                        val badgeText = if (tab == PlanSubTab.INBOX && inboxSize > 0) " (${PersianUtils.formatNumber(inboxSize)})" else ""
                        SegmentedButton(
                            selected = activeTab == tab,
                            onClick = { activeTab = tab },
                            shape = SegmentedButtonDefaults.itemShape(index = index, count = PlanSubTab.entries.size),
                            modifier = Modifier.testTag("plan_tab_${tab.name}")
                        ) {
                            Text("${tab.label}$badgeText", maxLines = 1)
                        }
                    }
                }
            }

            // Only the branch for the active tab adds items, so the three task lists never share
            // the LazyColumn at the same time.
            when (activeTab) {
                PlanSubTab.INBOX -> {
                    item {
                        // The action depends on the count. With two or more inbox tasks, it calls
                        // onMoveToToday once per task with todayEpoch. With zero or one task, it
                        // opens task capture with no date. The label is chosen on the same
                        // condition.
                        SectionHeaderRow(
                            title = "صندوق ورودی (کارهای بدون تاریخ)",
                            count = inboxTasks.size,
                            actionLabel = if (inboxTasks.size > 1) "همه به امروز" else "+ ثبت در صندوق",
                            onActionClick = {
                                if (inboxTasks.size > 1) {
                                    // Reschedule all to today
                                    inboxTasks.forEach { onMoveToToday(it.task, todayEpoch) }
                                } else {
                                    onOpenTaskCapture(null)
                                }
                            }
                        )
                    }
                    if (inboxTasks.isEmpty()) {
                        item {
                            EmptyStatePanel(
                                icon = Icons.Outlined.Inbox,
                                title = "صندوق ورودی خلوت و مرتب است.",
                                description = "هر وقت کاری یادت افتاد و هنوز زمانش مشخص نبود، این\u200cجا نگه\u200cدار تا بعداً به روز دلخواهت منتقلش کنی.",
                                actionText = "ثبت کار در صندوق",
                                onActionClick = { onOpenTaskCapture(null) }
                            )
                        }
                    } else {
                        // Uses index-based items, and the key prefixes keep inbox keys apart from
                        // the calendar and history keys. Keys must be unique in the list, so one
                        // task id appearing twice here would throw. Only inbox rows get a
                        // move-to-today action.
                        items(inboxTasks.size, key = { "inbox_${inboxTasks[it].task.id}" }) { index ->
                            TaskItem(
                                taskWithChecklist = inboxTasks[index],
                                onToggleComplete = onToggleTaskComplete,
                                onEditClick = { onEditTask(inboxTasks[index]) },
                                onMoveToTodayClick = { onMoveToToday(it, todayEpoch) },
                                onDeleteClick = { onDeleteTaskDirect(it) },
                                onChecklistToggle = onToggleChecklistItem
                            )
                        }
                    }
                }

                PlanSubTab.CALENDAR -> {
                    item {
                        JamoJoorCard {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Month Picker Strip (calendar viewer)
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // In monthly view, the arrow pages visibleMonth by one month
                                    // and leaves the selected day alone, so the selected day can
                                    // fall outside the shown grid. In weekly view, it moves
                                    // selectedEpochDay back a week instead.
                                    IconButton(
                                        onClick = {
                                            if (isMonthlyView) {
                                                visibleMonth = visibleMonth.plusMonths(-1)
                                            } else {
                                                selectedEpochDay -= 7
                                                // Realigns visibleMonth to the month of the new
                                                // selected day, so the header and a later switch
                                                // back to monthly view follow the week. Example:
                                                // stepping back 7 days from the 3rd of a month lands
                                                // in the previous month, and the header then shows
                                                // that month.
                                                val d = JalaliCalendar.epochDayToJalali(selectedEpochDay)
                                                visibleMonth = JalaliDate(d.year, d.month, 1)
                                            }
                                        },
                                        modifier = Modifier.testTag("calendar_prev_button")
                                    ) {
                                        ComposableSingletonsPlanScreen.previousDayIcon()
                                    }

                                    Text(
                                        text = "${visibleMonth.monthName()} ${PersianUtils.formatNumber(visibleMonth.year)}",
                                        style = MaterialTheme.typography.titleMedium,
                                        fontWeight = FontWeight.Bold
                                    )

                                    // Same two cases as the previous arrow, moving forward one
                                    // month or one week.
                                    IconButton(
                                        onClick = {
                                            if (isMonthlyView) {
                                                visibleMonth = visibleMonth.plusMonths(1)
                                            } else {
                                                selectedEpochDay += 7
                                                val d = JalaliCalendar.epochDayToJalali(selectedEpochDay)
                                                visibleMonth = JalaliDate(d.year, d.month, 1)
                                            }
                                        },
                                        modifier = Modifier.testTag("calendar_next_button")
                                    ) {
                                        ComposableSingletonsPlanScreen.nextDayIcon()
                                    }
                                }

                                // Today button and Weekly/Monthly toggle
                                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                    // Resets both the selected day and the visible month. This is
                                    // the only control that brings them back in line with
                                    // todayEpoch.
                                    TextButton(onClick = {
                                        selectedEpochDay = todayEpoch
                                        visibleMonth = JalaliDate(todayDate.year, todayDate.month, 1)
                                    }, content = ComposableSingletonsPlanScreen.todayButtonLabel)
                                    // The chip shows as selected in weekly view. Its label names
                                    // the view a tap switches to, not the current one.
                                    FilterChip(
                                        selected = !isMonthlyView,
                                        onClick = { isMonthlyView = !isMonthlyView },
                                        label = { Text(if(isMonthlyView) "هفتگی" else "ماهانه") }
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(6.dp))

                            // Day Names Row Header (Saturday start)
                            Row(modifier = Modifier.fillMaxWidth()) {
                                // The seventh header column (index 6) takes the error color,
                                // matching the col == 6 and i == 6 checks that mark cells as
                                // Friday in both grids.
                                JalaliCalendar.WEEKDAYS_SHORT.forEachIndexed { index, dayName ->
                                    Text(
                                        text = dayName,
                                        modifier = Modifier.weight(1f),
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.labelMedium,
                                        fontWeight = FontWeight.Medium,
                                        color = if (index == 6) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.height(6.dp))

                            if (isMonthlyView) {
                                val daysInMonth = JalaliCalendar.daysInMonth(visibleMonth.year, visibleMonth.month)
                                // The number of blank cells before day 1 in a Saturday-first row,
                                // which is also the column where day 1 sits.
                                val firstOffset = visibleMonth.dayOfWeekSaturdayFirst()
                                val totalCells = firstOffset + daysInMonth
                                // Ceiling division of the cells into rows of seven. Example:
                                // offset 5 and 31 days give 36 cells, and (36 + 6) / 7 = 6 rows;
                                // offset 0 and 28 days give exactly 4 rows.
                                val rows = (totalCells + 6) / 7
                                for (r in 0 until rows) {
                                    Row(modifier = Modifier.fillMaxWidth()) {
                                        for (col in 0 until 7) {
                                            // Maps a grid cell to a day of the month. With offset
                                            // 5, row 0 columns 0 to 4 give days -4 to 0 and column
                                            // 5 gives day 1. Cells past daysInMonth in the last
                                            // row also fall outside 1..daysInMonth.
                                            val day = r * 7 + col - firstOffset + 1
                                            // Out-of-range cells become spacers with the same
                                            // weight, which keeps every row seven columns wide so
                                            // the days line up under the header.
                                            if (day in 1..daysInMonth) {
                                                val date = JalaliDate(visibleMonth.year, visibleMonth.month, day)
                                                // Cells compare by epoch day rather than by date, so
                                                // selection, today and the dot lookup all use the
                                                // same key as tasksByEpochDay.
                                                val epoch = date.toEpochDay()
                                                CalendarDayCell(
                                                    dayNumber = day,
                                                    isSelected = epoch == selectedEpochDay,
                                                    isToday = epoch == todayEpoch,
                                                    isFriday = col == 6,
                                                    hasTasks = !tasksByEpochDay[epoch].isNullOrEmpty(),
                                                    onClick = { selectedEpochDay = epoch },
                                                    modifier = Modifier.weight(1f).testTag("plan_day_$day")
                                                )
                                            } else {
                                                Spacer(modifier = Modifier.weight(1f).height(44.dp))
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Weekly view shows the Saturday-first week that contains the
                                // selected day. Subtracting the weekday index gives the week's
                                // first epoch day; for example, a selected day with index 3 starts
                                // its week 3 days earlier.
                                val selectedDow = JalaliCalendar.dayOfWeekSaturdayFirst(selectedEpochDay)
                                val weekStart = selectedEpochDay - selectedDow
                                Row(modifier = Modifier.fillMaxWidth()) {
                                    for (i in 0 until 7) {
                                        // Each cell converts its own epoch day, so a week that
                                        // crosses a month boundary shows correct day numbers from
                                        // both months.
                                        val epoch = weekStart + i
                                        val date = JalaliCalendar.epochDayToJalali(epoch)
                                        CalendarDayCell(
                                            dayNumber = date.day,
                                            isSelected = epoch == selectedEpochDay,
                                            isToday = epoch == todayEpoch,
                                            isFriday = i == 6,
                                            hasTasks = !tasksByEpochDay[epoch].isNullOrEmpty(),
                                            onClick = { selectedEpochDay = epoch },
                                            modifier = Modifier.weight(1f)
                                        )
                                    }
                                }
                            }
                        }
                    }

                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Shows as selected whenever no category filter is active, and tapping
                            // it clears the filter.
                            FilterChip(
                                selected = categoryFilter == null,
                                onClick = { categoryFilter = null },
                                label = ComposableSingletonsPlanScreen.allCategoriesLabel
                            )
                            // Tapping the selected category again clears the filter. Matching is
                            // by category name, and the filter applies only to the selected day's
                            // list. A filter name that is no longer among state.categories still
                            // applies, with no chip shown as selected.
                            state.categories.forEach { cat ->
                                FilterChip(
                                    selected = categoryFilter == cat.name,
                                    onClick = { categoryFilter = if (categoryFilter == cat.name) null else cat.name },
                                    label = { Text(cat.name) }
                                )
                            }
                        }
                    }

                    item {
                        // Derived from selectedEpochDay, not visibleMonth, so the header and
                        // banner follow the selected day even when the grid shows another month.
                        val selectedDate = JalaliCalendar.epochDayToJalali(selectedEpochDay)
                        val info = JalaliCalendar.dayInfo(selectedDate)
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            SectionHeaderRow(
                                title = "برنامه ${selectedDate.formatFull()}",
                                count = selectedDayTasks.size,
                                actionLabel = "+ کار برای این روز",
                                onActionClick = { onOpenTaskCapture(selectedEpochDay) }
                            )
                            // The banner appears for a day with an occasion title or for a Friday.
                            // isHoliday picks error-tinted or secondary-tinted colors for both the
                            // background and the text.
                            if (info.occasionTitle != null || info.isFriday) {
                                Surface(
                                    shape = RoundedCornerShape(10.dp),
                                    color = if (info.isHoliday) {
                                        MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.55f)
                                    } else {
                                        MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.55f)
                                    }
                                ) {
                                    // An occasion title takes precedence. The fixed Friday text
                                    // shows only when there is no title.
                                    Text(
                                        text = info.occasionTitle ?: "جمعه • روز استراحت و تجدید قوا",
                                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                        style = MaterialTheme.typography.labelMedium,
                                        color = if (info.isHoliday) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSecondaryContainer
                                    )
                                }
                            }
                        }
                    }

                    // Both the empty panel and the header action open task capture with
                    // selectedEpochDay, so a new task starts on the viewed day. This emptiness
                    // check already reflects the category filter.
                    if (selectedDayTasks.isEmpty()) {
                        item {
                            EmptyStatePanel(
                                icon = Icons.Outlined.CalendarMonth,
                                title = "برای این روز هنوز کاری ثبت نشده.",
                                description = "می\u200cتوانی مستقیم روی همین تاریخ یک کار جدید ثبت کنی.",
                                actionText = "افزودن کار به این تاریخ",
                                onActionClick = { onOpenTaskCapture(selectedEpochDay) }
                            )
                        }
                    } else {
                        // Keys are prefixed with cal_, and calendar rows pass no move-to-today
                        // action.
                        items(selectedDayTasks, key = { "cal_${it.task.id}" }) { task ->
                            TaskItem(
                                taskWithChecklist = task,
                                onToggleComplete = onToggleTaskComplete,
                                onEditClick = { onEditTask(task) },
                                onDeleteClick = { onDeleteTaskDirect(it) },
                                onChecklistToggle = onToggleChecklistItem
                            )
                        }
                    }
                }

                PlanSubTab.COMPLETED -> {
                    item {
                        // With no completed tasks, both the action label and its handler are null.
                        // Otherwise onClearArchive is passed on directly.
                        SectionHeaderRow(
                            title = "کارهای انجام\u200cشده",
                            count = completedTasks.size,
                            actionLabel = if (completedTasks.isNotEmpty()) "پاک\u200cسازی همه" else null,
                            onActionClick = if (completedTasks.isNotEmpty()) onClearArchive else null
                        )
                    }
                    if (completedTasks.isEmpty()) {
                        item(content = ComposableSingletonsPlanScreen.emptyHistoryPanel)
                    } else {
                        // History rows get the same toggle, edit, delete and checklist callbacks
                        // as calendar rows, under keys prefixed with history_.
                        items(completedTasks, key = { "history_${it.task.id}" }) { task ->
                            TaskItem(
                                taskWithChecklist = task,
                                onToggleComplete = onToggleTaskComplete,
                                onEditClick = { onEditTask(task) },
                                onDeleteClick = { onDeleteTaskDirect(it) },
                                onChecklistToggle = onToggleChecklistItem
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one calendar day as its number plus a small dot, tinted by the selection, today and Friday
 * flags.
 */
@Composable
private fun CalendarDayCell(
    dayNumber: Int,
    isSelected: Boolean,
    isToday: Boolean,
    isFriday: Boolean,
    hasTasks: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Selection wins over today for the background, so a day that is both shows the solid primary
    // fill.
    val bg = when {
        isSelected -> MaterialTheme.colorScheme.primary
        isToday -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.65f)
        else -> Color.Transparent
    }
    // Selection also wins over Friday, so a selected Friday uses onPrimary on the primary fill
    // instead of the error color.
    val contentColor = when {
        isSelected -> MaterialTheme.colorScheme.onPrimary
        isFriday -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurface
    }

    // Clipping comes before the background so the fill follows the rounded shape. The border is
    // added only for today when it is not selected, since selection already marks the cell with
    // the primary fill.
    Column(
        modifier = modifier
            .height(46.dp)
            .padding(2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .then(if (isToday && !isSelected) Modifier.border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(10.dp)) else Modifier)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = PersianUtils.formatNumber(dayNumber),
            color = contentColor,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Normal
        )
        // Slot marker
        Spacer(modifier = Modifier.height(2.dp))
        // The dot box is always laid out and is only made transparent when there are no tasks, so
        // cells with and without tasks keep the same content height. On a selected cell, the dot
        // uses onPrimary to stand out from the primary fill.
        Box(
            modifier = Modifier
                .size(5.dp)
                .clip(CircleShape)
                .background(if (hasTasks) {
                    if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.secondary
                } else Color.Transparent)
        )
    }
}
