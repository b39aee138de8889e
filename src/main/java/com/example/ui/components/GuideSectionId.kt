/*
 * Defines a fixed set of guide sections, each bundling a short label, a header title, a subtitle,
 * a Material outlined icon and one highlighted tip. values() and ordinal follow the declaration
 * order, so TODAY comes first and BRAND_WORLD last. All texts are literal Persian strings, not
 * resources.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Today
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * No property has a default, so every constant must supply all five. The strings are hardcoded, so
 * they stay the same whatever the device locale is.
 */
enum class GuideSectionId(
    val shortTitle: String,
    val headerTitle: String,
    val subtitle: String,
    val icon: ImageVector,
    val goldenTip: String
) {
    /**
     * ordinal 0. Its tip refers to moving leftover tasks from earlier days onto today's plan.
     */
    TODAY(
        shortTitle = "امروز",
        headerTitle = "راهنمای بخش «امروز»",
        subtitle = "میز کار خلوت و متمرکز برای کارهایی که واقعاً امروز اهمیت دارند.",
        icon = Icons.Outlined.Today,
        goldenTip = "اگر کاری از روزهای قبل باقی مانده، با یک لمس روی «انتقال به امروز» بدون حس عقب‌ماندگی به برنامه امروزت اضافه می‌شود."
    ),
    /**
     * Its subtitle pairs the monthly and weekly calendar views with an inbox for tasks that have
     * no date.
     */
    PLAN(
        shortTitle = "برنامه",
        headerTitle = "راهنمای «برنامه و تقویم شمسی»",
        subtitle = "نمای کامل ماهانه و هفتگی شمسی به همراه صندوق ورودی کارهای بدون تاریخ.",
        icon = Icons.Outlined.CalendarMonth,
        goldenTip = "وقتی کاری به ذهنت می‌رسد اما هنوز روز دقیقش را نمی‌دانی، آن را در «صندوق ورودی» ثبت کن تا ذهنت آزاد بماند."
    ),
    /**
     * Its tip sets a habit, a single action, apart from a routine, a sequence of steps.
     */
    HABITS(
        shortTitle = "عادت‌ها",
        headerTitle = "راهنمای «عادت‌ها و روال‌ها»",
        subtitle = "ساختن نظم پایدار با قدم‌های کوچک روزانه و زنجیره‌های پیوستگی بدون سرزنش.",
        icon = Icons.Outlined.CheckCircle,
        goldenTip = "تفاوت عادت و روال: «عادت» یک کار تکی است (مثل نوشیدن آب)، اما «روال» دنباله‌ای از چند قدم پشت‌سرهم است (مثل روال صبحگاهی)."
    ),
    NOTES(
        shortTitle = "یادداشت‌ها",
        headerTitle = "راهنمای «دفترچه یادداشت»",
        subtitle = "فضای سریع، آفلاین و همیشه در دسترس برای ایده‌ها، لیست خرید و نکات مهم.",
        icon = Icons.Outlined.Description,
        goldenTip = "یادداشت‌های مهم را «سنجاق» کن تا همیشه بالای فهرست بمانند، یا آن‌ها را به یک تاریخ شمسی مشخص متصل کن."
    ),
    /**
     * Its subtitle names several separate tools (goals, focus timer, offline backup) under one
     * section.
     */
    ME(
        shortTitle = "من و ابزارها",
        headerTitle = "راهنمای «من، اهداف و پومودورو»",
        subtitle = "مدیریت اهداف بلندمدت، تایمر تمرکز، پشتیبان‌گیری آفلاین و سپر سلامت برنامه.",
        icon = Icons.Outlined.Person,
        goldenTip = "تمام اطلاعاتت ۱۰۰٪ آفلاین روی گوشی خودت ذخیره می‌شود؛ هر زمان خواستی می‌توانی نسخه پشتیبان فایل یا متنی بگیری."
    ),
    /**
     * ordinal 5, the last constant. It uses the Storefront icon.
     */
    BRAND_WORLD(
        shortTitle = "دنیای جمع‌وجور",
        headerTitle = "راهنمای «دنیای جمع‌وجور»",
        subtitle = "راهکارها و ایده‌های کاربردی برای نظم‌دهی فضای خانه، میز کار و سفر.",
        icon = Icons.Outlined.Storefront,
        goldenTip = "نظم ذهنی و نظم محیطی مکمل هم هستند؛ راهنماهای کوتاه این بخش بدون نیاز به اینترنت همیشه همراهت هستند."
    )
}
