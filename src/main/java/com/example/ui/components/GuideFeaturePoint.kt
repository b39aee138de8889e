/*
 * Holds one guide point: an icon with its title and description.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class GuideFeaturePoint(val icon: ImageVector, val title: String, val description: String)
