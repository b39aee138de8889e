package com.example.ui.components

import com.example.data.local.entity.ChecklistItemEntity

class ChecklistItemPositionComparator : Comparator<ChecklistItemEntity> {
    /**
     * Sorts by position ascending; equal positions tie, so stable sorts keep input order.
     */
    override fun compare(a: ChecklistItemEntity, b: ChecklistItemEntity): Int =
        compareValues(a.position, b.position)
}
