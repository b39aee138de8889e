/*
 * Theme choices, follow the system, light or dark, with Persian labels.
 */
package com.example.ui.theme

enum class AppThemeMode(val persianLabel: String) { SYSTEM("هماهنگ با سیستم"), LIGHT("روشن"), DARK("تاریک") }
