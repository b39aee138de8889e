package com.example.ui.components

import com.example.data.local.entity.ChecklistItemEntity

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * مرتب‌سازی مراحل هر کار بر اساس [ChecklistItemEntity.position] (صعودی)
 */
class ChecklistItemPositionComparator : Comparator<ChecklistItemEntity> {
    /**
     * compareValues compares without subtracting, so it cannot overflow. Equal positions return 0.
     */
    override fun compare(a: ChecklistItemEntity, b: ChecklistItemEntity): Int = compareValues(a.position, b.position)
}
