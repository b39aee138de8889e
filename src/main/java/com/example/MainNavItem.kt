/*
 * Defines the five main navigation destinations, each pairing a route from AppRoutes with a
 * Persian label and with filled and outlined icons for the selected and unselected states.
 * Declaration order fixes the order any caller iterating the entries sees.
 */
package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Today
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each entry carries both icons, so a caller can pick one by selection state without a separate
 * lookup.
 */
enum class MainNavItem(
    val route: String,
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    TODAY(
        route = AppRoutes.TODAY,
        label = "امروز",
        selectedIcon = Icons.Filled.Today,
        unselectedIcon = Icons.Outlined.Today
    ),
    PLAN(
        route = AppRoutes.PLAN,
        label = "برنامه",
        selectedIcon = Icons.Filled.CalendarMonth,
        unselectedIcon = Icons.Outlined.CalendarMonth
    ),
    HABITS(
        route = AppRoutes.HABITS,
        label = "عادت\u200cها",
        selectedIcon = Icons.Filled.CheckCircle,
        unselectedIcon = Icons.Outlined.CheckCircle
    ),
    NOTES(
        route = AppRoutes.NOTES,
        label = "یادداشت\u200cها",
        selectedIcon = Icons.Filled.Description,
        unselectedIcon = Icons.Outlined.Description
    ),
    ME(
        route = AppRoutes.ME,
        label = "من",
        selectedIcon = Icons.Filled.Person,
        unselectedIcon = Icons.Outlined.Person
    )
}
