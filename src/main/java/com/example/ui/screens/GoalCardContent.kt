/*
 * Renders the body of one goal card inside an existing Column. The top row holds a completion
 * checkbox, the title, an optional description and target date, and a delete button. When the goal
 * has linked tasks, a progress bar and a done-out-of-total line follow. Every value comes from the
 * constructor and nothing is computed here, and user actions go out only through the two
 * callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.GoalEntity
import com.example.ui.theme.SuccessSage
import com.example.util.JalaliCalendar
import com.example.util.PersianUtils

/**
 * progress is handed to the indicator unchanged and doneLinked is printed as given, so the caller
 * must keep both consistent with linkedTasks; for example, 2 of 4 tasks done means progress 0.5f
 * and doneLinked 2.
 */
class GoalCardContent(
    private val linkedTasks: List<TaskWithChecklist>,
    private val progress: Float,
    private val doneLinked: Int,
    private val goal: GoalEntity,
    private val onToggleGoalCompleted: (GoalEntity) -> Unit,
    private val onDeleteGoal: (Long) -> Unit
) {
    /**
     * Because this is a ColumnScope extension, it can only be called inside a Column's content
     * lambda, where the header row and the progress section stack vertically.
     */
    @Composable
    fun ColumnScope.Card() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The new checked value is ignored and the whole entity goes to the callback, so the
            // box only changes when the caller supplies a goal with an updated isCompleted.
            Checkbox(
                checked = goal.isCompleted,
                onCheckedChange = ToggleGoalCompleted(onToggleGoalCompleted, goal)
            )
            // weight(1f) gives the text column all remaining width, which keeps the delete button
            // pinned to the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = goal.title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                // An empty or whitespace-only description leaves out the second line entirely.
                if (goal.description.isNotBlank()) {
                    Text(
                        text = goal.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // A null targetEpochDay drops the date line; otherwise the epoch day is converted
                // to a Jalali date and shown after a fixed label.
                goal.targetEpochDay?.let { epoch ->
                    Text(
                        text = "تاریخ هدف: ${JalaliCalendar.epochDayToJalali(epoch).formatFull()}",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // Only the goal's id is passed, unlike the toggle, which receives the full entity.
            IconButton(onClick = DeleteGoal(onDeleteGoal, goal)) {
                Icon(Icons.Rounded.Delete, contentDescription = "حذف", tint = MaterialTheme.colorScheme.error)
            }
        }
        // With no linked tasks, neither the bar nor the count appears, so a goal never shows a
        // zero-of-zero count.
        if (linkedTasks.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(
                progress = ConstantProgress(progress),
                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(4.dp)),
                color = SuccessSage,
                strokeCap = StrokeCap.Round
            )
            Spacer(Modifier.height(4.dp))
            // Both counts pass through PersianUtils.formatNumber before being placed into the
            // fixed Persian sentence.
            Text(
                text = "${PersianUtils.formatNumber(doneLinked)} از ${PersianUtils.formatNumber(linkedTasks.size)} کار مرتبط انجام شده",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
