/*
 * Supplies the fixed help content for the in-app section guide. A single lookup maps each
 * GuideSectionId to an ordered list of GuideFeaturePoint entries, and each entry pairs a Material
 * outlined icon with a Persian title and description. Nothing is stored between calls. Every call
 * to pointsFor builds its lists from literals, so callers get fresh instances and need no setup or
 * call order.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Backup
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.WbSunny

/**
 * A stateless singleton, so any screen can call it directly. Changing guide text or icons means
 * editing the matching branch below.
 */
object SectionGuideData {

    /**
     * The when is an expression with no else branch, so it must stay exhaustive over
     * GuideSectionId, and a newly added constant will not compile until it has its own branch
     * here. List order is display order. Lengths differ: five sections return three points and
     * BRAND_WORLD returns two, so callers should not assume a fixed count.
     */
    fun pointsFor(section: GuideSectionId): List<GuideFeaturePoint> = when (section) {
        // The text uses Persian digits and right-to-left wording. Icons are reused across
        // sections: CheckCircle also appears under PLAN, and WbSunny and AutoAwesome also appear
        // under HABITS. An icon therefore does not identify a point, and only the title tells
        // entries apart.
        GuideSectionId.TODAY -> listOf(
            GuideFeaturePoint(
                icon = Icons.Outlined.AutoAwesome,
                title = "ثبت سریع و بی‌دردسر",
                description = "با دکمه + پایین صفحه یا «افزودن»، در کمتر از ۳ ثانیه کار جدیدت را همراه با اولویت و چک‌لیست ثبت کن."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.CheckCircle,
                title = "تیک زدن مستقیم زیرمجموعه‌ها",
                description = "اگر کاری چند مرحله (چک‌لیست) دارد، مستقیم روی کارت همان کار مراحلش را تیک بزن و پیشرفتت را ببین."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.WbSunny,
                title = "مرور یک‌نگاه عادت‌ها و روال‌های روز",
                description = "عادت‌ها و روال‌های فعال امروزت هم در همین صفحه نمایش داده می‌شوند تا نیازی به جابه‌جایی مداوم بین صفحات نباشد."
            )
        )

        // Tab names quoted inside these descriptions are plain text, and nothing in this object
        // links them to real tab titles.
        GuideSectionId.PLAN -> listOf(
            GuideFeaturePoint(
                icon = Icons.Outlined.CalendarMonth,
                title = "تقویم شمسی ماهانه و هفتگی",
                description = "بین نمای ماهانه و هفتگی جابه‌جا شو؛ روزهایی که برنامه دارند با نقطه رنگی مشخص شده‌اند."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.Inbox,
                title = "صندوق ورودی (Inbox)",
                description = "کارهایی که هنوز زمان مشخصی ندارند در تب «صندوق ورودی» جمع می‌شوند تا هر زمان آماده بودی زمان‌بندی‌شان کنی."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.CheckCircle,
                title = "آرشیو انجام‌شده‌ها",
                description = "در تب «انجام‌شده‌ها» تاریخچه تمام کارهای تکمیل‌شده را مرور کن یا در صورت نیاز با یک لمس پاک‌سازی کن."
            )
        )

        // Concrete figures in these strings, such as the seven-day strip running from Saturday to
        // Friday, are display wording only, and nothing here checks them against real behaviour.
        GuideSectionId.HABITS -> listOf(
            GuideFeaturePoint(
                icon = Icons.Outlined.LocalFireDepartment,
                title = "زنجیره پیوستگی هوشمند",
                description = "در نوار ۷ روزه هر عادت (از شنبه تا جمعه)، روزهای انجام‌شده را تیک بزن و رکورد زنجیره خودت را دنبال کن."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.WbSunny,
                title = "قالب‌های آماده روال روزانه",
                description = "برای شروع سریع، از قالب‌های آماده (روال صبحگاهی، آرامش شبانه یا شروع کار) استفاده کن یا روال اختصاصی بساز."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.AutoAwesome,
                title = "یادآور اختصاصی برای هر عادت",
                description = "برای هر عادت ساعت یادآوری جداگانه تنظیم کن تا در زمان مناسب با یک اعلان ملایم به یادت بیاورد."
            )
        )

        // CalendarMonth is shared with the PLAN branch, which is another case where the icon alone
        // cannot tell points apart.
        GuideSectionId.NOTES -> listOf(
            GuideFeaturePoint(
                icon = Icons.Outlined.PushPin,
                title = "سنجاق کردن یادداشت‌های کلیدی",
                description = "با آیکون سنجاق، یادداشت‌های پراستفاده مثل لیست خرید یا شماره‌های مهم را در صدر صفحه نگه دار."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.CalendarMonth,
                title = "اتصال یادداشت به تاریخ شمسی",
                description = "می‌توانی هر یادداشت را به یک روز خاص در تقویم شمسی وصل کنی (مثلاً خلاصه جلسه یا خاطره روزانه)."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.Description,
                title = "جستجوی هوشمند فارسی و کپی سریع",
                description = "با نوار جستجو (حساس به حروف فارسی و عربی) فوری بین نوشته‌ها بگرد یا متن یادداشت را با یک لمس کپی کن."
            )
        )

        // The 25- and 45-minute focus lengths and the JSON and text backup options are likewise
        // fixed wording, not values read from settings.
        GuideSectionId.ME -> listOf(
            GuideFeaturePoint(
                icon = Icons.Outlined.Flag,
                title = "اهداف بزرگ و اتصال به کارها",
                description = "اهداف فصل یا سالت را تعریف کن و هنگام ثبت کارها، آن‌ها را به هدف موردنظر وصل کن تا درصد پیشرفت هدف خودکار محاسبه شود."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.Timer,
                title = "تایمر تمرکز پومودورو",
                description = "با بازه‌های متمرکز ۲۵ یا ۴۵ دقیقه‌ای و استراحت‌های کوتاه، بدون خستگی کارهای عمیق را پیش ببر."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.Backup,
                title = "پشتیبان‌گیری آفلاین و سپر پایداری",
                description = "هم از طریق فایل JSON و هم از طریق کپی/جای‌گذاری متنی از اطلاعاتت پشتیبان بگیر و از سلامت پایگاه داده مطمئن باش."
            )
        )

        // This is the only branch with two entries, so a layout that fills fixed slots must cope
        // with the shorter list.
        GuideSectionId.BRAND_WORLD -> listOf(
            GuideFeaturePoint(
                icon = Icons.Outlined.Lightbulb,
                title = "راهنماهای آفلاین نظم‌دهی",
                description = "نکات کاربردی برای چیدمان کمد، کشو، آشپزخانه و بستن چمدان سفر بدون نیاز به اینترنت در دسترس است."
            ),
            GuideFeaturePoint(
                icon = Icons.Outlined.Storefront,
                title = "آشنایی با محصولات نظم‌دهنده",
                description = "محصولات منتخب جمع‌وجور را مرور کن و هر زمان به اینترنت متصل بودی، با یک لمس در سایت مشاهده کن."
            )
        )
    }
}
