/*
 * Exposes the view model's backup JSON export as a suspend function.
 */
package com.example

import com.example.ui.viewmodel.PlannerViewModel

suspend fun exportBackup(viewModel: PlannerViewModel): String {
    return viewModel.exportBackupJson()
}
