/*
 * Two tabs, habits and routines, each carrying a Persian label.
 */
package com.example.ui.screens

enum class HabitRoutineTab(val label: String) { HABITS("عادت‌ها"), ROUTINES("روال‌ها") }
