/*
 * Defines the app's Material 3 type scale: a single font family built from three bundled font
 * resources, and a Typography object that sets size, weight and line height for twelve text roles.
 * Weight follows the role: Bold for display, headline and titleLarge, Medium for the other titles
 * and most labels, Normal for body text and labelSmall. Line height runs about 1.3 to 1.6 times
 * the font size; for example, bodyMedium is 13.5sp on 21sp, a ratio of about 1.56. Roles not
 * passed to Typography, such as displayLarge, displayMedium and headlineLarge, keep the Material 3
 * defaults and so do not use this family.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.R

/**
 * Each Font entry ties one resource to one weight, and Compose picks the entry whose weight best
 * matches the style's fontWeight. A style that asks for a weight not listed here, such as
 * SemiBold, is drawn with the closest of these three.
 */
val VazirmatnFontFamily = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_bold, FontWeight.Bold)
)

/**
 * Jamo-Joor uses a single font family, Vazirmatn, for every text style.
 */
val JamoJoorTypography = Typography(
    displaySmall = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 38.sp
    ),
    headlineMedium = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 32.sp
    ),
    headlineSmall = TextStyle(
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 28.sp
    ),
    titleLarge = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 26.sp
    ),
    titleMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 24.sp
    ),
    titleSmall = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 13.5.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 21.sp
    ),
    bodySmall = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 18.sp
    ),
    labelLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 20.sp
    ),
    labelMedium = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 16.sp
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = VazirmatnFontFamily,
        lineHeight = 14.sp
    )
)
