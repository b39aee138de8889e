/*
 * Holds the app's fixed color palette as top-level Compose colors, each written as a 32-bit ARGB
 * literal. Theme.kt maps these onto Material roles, so most entries come in light and dark pairs,
 * with one of each pair used in each scheme.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val JamojourTeal = Color(0xFF5C8788)
val JamojourTealDark = Color(0xFF3E6364)
val JamojourTealLight = Color(0xFF83ACAD)
/**
 * Each Soft entry fills a container role in the light scheme, and its SoftDark partner fills the
 * same role in the dark scheme.
 */
val JamojourTealSoft = Color(0xFFE5EFEF)
val JamojourTealSoftDark = Color(0xFF233637)

val JamojourGold = Color(0xFFD5AF50)
val JamojourGoldDark = Color(0xFFA6832C)
val JamojourGoldSoft = Color(0xFFFBF4DF)
val JamojourGoldSoftDark = Color(0xFF3A311A)

val WarmAlabaster = Color(0xFFF7F5F0)
val PureCardWhite = Color(0xFFFFFFFF)
val SoftStoneSurface = Color(0xFFEEEAE1)
val SubtleOutlineLight = Color(0xFFDCD6C9)

val InkCharcoal = Color(0xFF1D2626)
val MutedSlate = Color(0xFF5C6868)

val DeepSlateBg = Color(0xFF131818)
val SlateCardSurface = Color(0xFF1B2222)
val ElevatedSlateSurface = Color(0xFF242E2E)
val SubtleOutlineDark = Color(0xFF313D3D)

val SoftIvoryText = Color(0xFFEDF1F0)
val MutedSlateDark = Color(0xFFA0AEAE)

val PriorityUrgentColor = Color(0xFFC85C49)
val PriorityUrgentBgLight = Color(0xFFFBEAE7)
val PriorityUrgentBgDark = Color(0xFF3F201B)

/**
 * This is an alias, so changing JamojourTeal also changes the normal-priority color.
 */
val PriorityNormalColor = JamojourTeal
val PriorityLowColor = Color(0xFF8A9595)

val SuccessSage = Color(0xFF4B8A6E)
val SuccessSageSoft = Color(0xFFE6F3EC)
val SuccessSageSoftDark = Color(0xFF1B362A)

val ErrorCoral = Color(0xFFBA4A3C)
