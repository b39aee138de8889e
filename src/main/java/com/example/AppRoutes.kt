/*
 * Groups the app's route strings in one object so every caller uses the same keys.
 */
package com.example

object AppRoutes {
    const val TODAY = "today"
    const val PLAN = "plan"
    const val HABITS = "habits"
    const val NOTES = "notes"
    const val ME = "me"

    const val BRAND_WORLD = "brand_world"
}
