/*
 * Builds the app's Material 3 theme. Two fixed color schemes map the palette constants onto
 * Material roles, and a shape set sets corner radii from 8 to 24 dp. JamoJoorTheme picks a scheme
 * from AppThemeMode, forces right-to-left layout, and wraps the content in MaterialTheme with
 * these shapes and JamoJoorTypography.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * This is the light scheme, and roles not set here keep lightColorScheme's defaults. Each "on"
 * color is the content color drawn over its matching role.
 */
private val JamoJoorLightColors = lightColorScheme(
    primary = JamojourTeal,
    onPrimary = Color.White,
    primaryContainer = JamojourTealSoft,
    onPrimaryContainer = JamojourTealDark,
    
    secondary = JamojourGold,
    onSecondary = InkCharcoal,
    secondaryContainer = JamojourGoldSoft,
    onSecondaryContainer = JamojourGoldDark,
    
    tertiary = SuccessSage,
    onTertiary = Color.White,
    tertiaryContainer = SuccessSageSoft,
    onTertiaryContainer = Color(0xFF1F4D39),
    
    background = WarmAlabaster,
    onBackground = InkCharcoal,
    
    surface = PureCardWhite,
    onSurface = InkCharcoal,
    surfaceVariant = SoftStoneSurface,
    onSurfaceVariant = MutedSlate,
    
    outline = SubtleOutlineLight,
    outlineVariant = Color(0xFFE7E2D8),
    
    error = ErrorCoral,
    onError = Color.White,
    errorContainer = PriorityUrgentBgLight,
    onErrorContainer = PriorityUrgentColor
)

/**
 * The dark scheme sets the same roles, with primary switched to JamojourTealLight and containers
 * to the SoftDark palette entries. Any role added or changed should be made in both schemes.
 */
private val JamoJoorDarkColors = darkColorScheme(
    primary = JamojourTealLight,
    onPrimary = Color(0xFF0E2324),
    primaryContainer = JamojourTealSoftDark,
    onPrimaryContainer = Color(0xFFCDE2E2),
    
    secondary = Color(0xFFE2BF64),
    onSecondary = Color(0xFF281F06),
    secondaryContainer = JamojourGoldSoftDark,
    onSecondaryContainer = Color(0xFFF6E3AC),
    
    tertiary = Color(0xFF72B596),
    onTertiary = Color(0xFF0B2A1C),
    tertiaryContainer = SuccessSageSoftDark,
    onTertiaryContainer = Color(0xFFBEE7D4),
    
    background = DeepSlateBg,
    onBackground = SoftIvoryText,
    
    surface = SlateCardSurface,
    onSurface = SoftIvoryText,
    surfaceVariant = ElevatedSlateSurface,
    onSurfaceVariant = MutedSlateDark,
    
    outline = SubtleOutlineDark,
    outlineVariant = Color(0xFF283333),
    
    error = Color(0xFFE27C6D),
    onError = Color(0xFF3C0E08),
    errorContainer = PriorityUrgentBgDark,
    onErrorContainer = Color(0xFFF6C2B9)
)

/**
 * These shapes are public so callers can reuse the radii directly, and the sizes grow from
 * extraSmall at 8 dp to extraLarge at 24 dp.
 */
val JamoJoorShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(18.dp),
    extraLarge = RoundedCornerShape(24.dp)
)

@Composable
fun JamoJoorTheme(
    themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    content: @Composable () -> Unit
) {
    // SYSTEM reads the device's dark setting and recomposes when it changes, while LIGHT and DARK
    // ignore it.
    val isDark = when (themeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
    }
    val colorScheme = if (isDark) JamoJoorDarkColors else JamoJoorLightColors
    
    // Right-to-left layout is forced for every theme mode, matching the Persian labels, so
    // children needing left-to-right must override LocalLayoutDirection themselves.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Rtl
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = JamoJoorShapes,
            typography = JamoJoorTypography,
            content = content
        )
    }
}
