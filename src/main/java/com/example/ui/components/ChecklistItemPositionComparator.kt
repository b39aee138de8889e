package com.example.ui.components

import com.example.data.local.entity.ChecklistItemEntity

/**
 * مرتب‌سازی مراحل هر کار بر اساس [ChecklistItemEntity.position] (صعودی)
 */
class ChecklistItemPositionComparator : Comparator<ChecklistItemEntity> {
    /**
     * Sorts by position ascending; equal positions tie, so stable sorts keep input order.
     * compareValues compares without subtracting, so it cannot overflow.
     */
    override fun compare(a: ChecklistItemEntity, b: ChecklistItemEntity): Int =
        compareValues(a.position, b.position)
}
