/*
 * Pomodoro timer snapshot; defaults start idle in a 25-minute focus phase with 1500 seconds left.
 */
package com.example.ui.viewmodel

data class PomodoroState(
    val isRunning: Boolean = false,
    val isFocusPhase: Boolean = true,
    val focusMinutes: Int = 25,
    val breakMinutes: Int = 5,
    val remainingSeconds: Int = 25 * 60,
    val completedSessions: Int = 0
)
