/*
 * Holds two composable lambdas as top-level values: the root content and the quick-add button
 * icon. The root content gets the PlannerViewModel, collects five of its flows in a
 * lifecycle-aware way and wraps everything in the theme held in preferences. It shows onboarding
 * or the main app depending on the onboarding flag, then overlays an error dialog while an active
 * error exists.
 */
package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.ui.components.SmartErrorBannerDialog
import com.example.ui.screens.OnboardingScreen
import com.example.ui.theme.JamoJoorTheme
import com.example.ui.viewmodel.PlannerViewModel

internal object ComposableSingletonsMainActivity {
  /** Root content: onboarding until it is completed, then the main app, with the active error dialog on top. */
  val appContent: @Composable () -> Unit = {
    val viewModel: PlannerViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val pomodoroState by viewModel.pomodoroState.collectAsStateWithLifecycle()
    val statusMessage by viewModel.statusMessage.collectAsStateWithLifecycle()
    val activeError by viewModel.activeError.collectAsStateWithLifecycle()
    val errorHistory by viewModel.errorHistory.collectAsStateWithLifecycle()
    JamoJoorTheme(uiState.preferences.themeMode) {
      // The onboarding callbacks send each theme change to the view model as soon as it is picked,
      // then send either the full set of answers or a skip.
      if (!uiState.preferences.onboardingCompleted) {
        OnboardingScreen(
          uiState.preferences.themeMode,
          { theme -> viewModel.setThemeMode(theme) },
          { theme, name, interests, habits, reminder ->
            viewModel.completeOnboarding(theme, name, interests, habits, reminder)
          },
          { viewModel.skipOnboarding() }
        )
      } else {
        JamoJoorMainApp(viewModel, uiState, pomodoroState, statusMessage, errorHistory)
      }
      // This comes after the if/else inside the theme, so the dialog draws over whichever screen
      // is showing; a null activeError draws nothing.
      activeError?.let { event ->
        SmartErrorBannerDialog(
          event.title,
          event.message,
          event.stackTraceExcerpt,
          { viewModel.dismissActiveError() },
          { viewModel.runSelfHealDiagnostics() }
        )
      }
    }
  }

  /**
   * The Persian string is the icon's content description, which screen readers use.
   */
  val quickAddFabIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, "ثبت سریع")
  }
}
