package com.example.ui.viewmodel

import com.example.util.SmartErrorHandler
import kotlinx.coroutines.flow.FlowCollector

suspend fun uiStateCatchBlock(collector: FlowCollector<PlannerUiState>, e: Throwable) {
    // The failure is always reported with a banner before defaults are emitted.
    SmartErrorHandler.handleException("بارگذاری داده‌ها", e, true)
    // Emit a default state after reporting the error
    collector.emit(PlannerUiState())
}
