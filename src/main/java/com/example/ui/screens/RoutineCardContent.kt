/*
 * Renders the body of a routine card inside the caller's Column. It shows a header with the title
 * and a meta line, then edit and delete buttons, then one checkable row per step. It keeps no
 * state of its own. Editing goes through two MutableState holders that the caller owns, while
 * deletion and step toggles are passed back through callbacks with the routine id. A step looks
 * done only when its id is in doneIds, so a tap changes nothing on screen until the caller updates
 * that set.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.example.data.local.dao.RoutineWithDetails
import com.example.data.local.entity.RoutineStepEntity
import com.example.data.local.entity.RoutineType
import com.example.util.PersianUtils

/**
 * The ColumnScope receiver means this must be called inside a Column, so the header, spacer and
 * step rows stack in the caller's column.
 */
@Composable
internal fun ColumnScope.RoutineCardContent(
    details: RoutineWithDetails,
    steps: List<RoutineStepEntity>,
    doneIds: Set<Long>,
    type: RoutineType,
    totalMinutes: Int,
    todayEpoch: Long,
    onToggleRoutineStep: (Long, Long, Long, Boolean) -> Unit,
    onDeleteRoutine: (Long) -> Unit,
    editingRoutine: MutableState<RoutineWithDetails?>,
    showRoutineSheet: MutableState<Boolean>
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Weight 1f gives the text all the width the buttons leave, so long titles wrap rather
        // than push the buttons off the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = details.routine.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // Meta: type label • step count • estimated duration
            Text(
                text = type.persianLabel + " • " + PersianUtils.formatNumber(steps.size) + " مرحله • حدود " + PersianUtils.formatNumber(totalMinutes) + " دقیقه",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Edit first stores this routine as the one being edited, then raises the flag that shows
        // the sheet. Both writes happen in one click, so the sheet sees the routine when it
        // appears.
        Row {
            // Edit button
            IconButton(onClick = {
                editingRoutine.value = details
                showRoutineSheet.value = true
             }) {
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = "ویرایش",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(24.dp)
                )
            }
            // Delete button
            IconButton(onClick = { onDeleteRoutine(details.routine.id) }) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "حذف",
                    tint = MaterialTheme.colorScheme.error,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }

    // If the steps list is empty, nothing is drawn after this spacer, and the meta line reports
    // zero steps.
    Spacer(Modifier.height(8.dp))

    for ((idx, step) in steps.withIndex()) {
        // This is the step's state before the tap, and it is what the callback receives as its
        // last argument. For example, a step whose id is in doneIds sends true.
        val checked = step.id in doneIds
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    // The row click and the checkbox both send the same arguments, so tapping
                    // anywhere on the row toggles the step the same way.
                    onToggleRoutineStep(details.routine.id, step.id, todayEpoch, checked)
                }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The new value the checkbox offers is ignored. The caller gets the old state and
            // decides the new one.
            Checkbox(
                checked = checked,
                onCheckedChange = { _ ->
                    onToggleRoutineStep(details.routine.id, step.id, todayEpoch, checked)
                }
            )
            // idx + 1 gives numbering that starts at 1, so the first step shows as 1 before its
            // title. Done steps are drawn muted and struck through.
            Text(
                text = PersianUtils.formatNumber(idx + 1) + ". " + step.title,
                color = if (checked) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                textDecoration = if (checked) TextDecoration.LineThrough else TextDecoration.None,
                modifier = Modifier.weight(1f), // Allow text to naturally wrap
                style = MaterialTheme.typography.bodyMedium
            )
            // Shows the step's own length in minutes, next to the routine total given in the meta
            // line.
            Text(
                text = PersianUtils.formatNumber(step.durationMinutes) + " د",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
