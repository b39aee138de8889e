package com.example.ui.viewmodel

import com.example.data.local.entity.ChecklistItemEntity

/**
 * Orders checklist items by ascending position; equal positions compare as equal.
 */
class ChecklistPositionComparator : Comparator<ChecklistItemEntity> {
                            override fun compare(a: ChecklistItemEntity, b: ChecklistItemEntity): Int {
                                return compareValues(a.position, b.position)
                            }
                        }
