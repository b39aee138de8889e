/*
 * Holds fixed composable lambdas for the plan screen's day arrows, today button, category label
 * and empty history panel, created once so callers can reuse the same instances.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.ui.components.EmptyStatePanel

// Shared composable lambdas used by the plan screen.
internal object ComposableSingletonsPlanScreen {
  /**
   * Auto-mirrored icons flip under a right-to-left layout direction, so this right arrow is drawn
   * pointing left there.
   */
  internal val previousDayIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, "قبلی")
  }

  internal val nextDayIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, "بعدی")
  }

  /**
   * The RowScope receiver lets this lambda serve as a button's content slot.
   */
  internal val todayButtonLabel: @Composable RowScope.() -> Unit = {
    Text("امروز")
  }

  internal val allCategoriesLabel: @Composable () -> Unit = {
    Text("همه دسته‌ها")
  }

  /**
   * The LazyItemScope receiver fits this lambda to a lazy list item slot.
   */
  internal val emptyHistoryPanel: @Composable LazyItemScope.() -> Unit = {
    EmptyStatePanel(
      icon = Icons.Outlined.CheckCircle,
      title = "هنوز کار تکمیل‌شده‌ای ثبت نشده.",
      description = "با تیک زدن کارها، تاریخچه پیشرفتت این‌جا نگهداری می‌شود.",
    )
  }
}
