package com.example.util

/** One handled error as SmartErrorHandler records it: where it happened, the Persian title and text, and a short technical line. */
data class AppErrorEvent(
    val source: String,
    val title: String,
    val message: String,
    val stackTraceExcerpt: String
)
