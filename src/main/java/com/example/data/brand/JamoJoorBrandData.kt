package com.example.data.brand

/**
 * As an object, this is a single shared instance; its const vals are compile-time constants copied
 * into the code that reads them.
 */
object JamoJoorBrandData {

    const val BRAND_INTRO_TITLE = "فلسفه جمع‌وجور: برای زندگی بهتر، لازم نیست جای بیشتری داشته باشیم"
    const val BRAND_INTRO_BODY = "جمع‌وجور با باور به نظم هوشمند، سادگی و طراحی کاربردی شکل گرفته است. همان‌طور که نظم‌دهنده‌های فیزیکی فضای مفید خانه و میز کار را بیشتر می‌کنند، پلنر جمع‌وجور هم شلوغی ذهنی را کم می‌کند تا برای لحظه‌ها و کارهای مهم‌تر وقت باز کنی."

    /**
     * Each Pair holds a value heading first and its one-line explanation second, and callers get
     * them in the order written here.
     */
    val brandValues = listOf(
        "کاربرد واقعی" to "پاسخ به نیازهای واقعی زندگی روزمره و فضاهای کوچک",
        "طراحی هوشمند" to "استفاده بهینه از کمترین فضا با فرم‌های ماژولار",
        "سادگی" to "حذف پیچیدگی‌های اضافه در خانه و برنامه‌ریزی",
        "شفافیت" to "تجربه‌ای صادقانه، آرام و بدون شلوغی تبلیغاتی"
    )

    const val OFFICIAL_WEBSITE = "https://brand.example/"

    const val COPYRIGHT_HOLDER = "جمع‌وجور (JamoJoor — brand.example)"

    const val COPYRIGHT_SHORT = "© تمامی حقوق مادی و معنوی «پلنر روزانه جمع و جور» متعلق به برند جمع‌وجور (brand.example) است."

    const val COPYRIGHT_FULL_NOTICE =
        "تمامی حقوق مادی، معنوی و مالکیت فکری این نرم‌افزار، شامل نام، نشان تجاری، هویت بصری، طراحی رابط کاربری، ساختار برنامه‌ریزی و محتوای آموزشی «پلنر روزانه جمع و جور» منحصراً متعلق به برند «جمع‌وجور» (brand.example) است. هرگونه کپی‌برداری، مهندسی معکوس، تغییر نام یا انتشار غیرمجاز به نام اشخاص یا مجموعه‌های دیگر در مارکت‌ها پیگرد قانونی دارد."

    /**
     * This is display text only and is written with Persian digits, so it cannot be parsed as a
     * numeric version without conversion.
     */
    const val APP_VERSION_DISPLAY = "۱.۰.۰ (نسخه رسمی و پایدار)"

    const val STORE_COMPLIANCE_STATEMENT =
        "استاندارد انتشار کافه‌بازار، مایکت و گوگل‌پلی: بدون نیاز به مجوزهای حساس (بدون دسترسی به اینترنت، مخاطبین، دوربین یا موقعیت مکانی)، مجهز به سپر خطایاب هوشمند و پشتیبان‌گیری استاندارد SAF."

    const val FONT_LICENSE_NOTICE =
        "فونت فارسی «وزیرمتن» (Vazirmatn) اثر آرمان مثالی تحت مجوز آزاد SIL Open Font License 1.1 در این برنامه تعبیه شده است."

    const val PRIVACY_POLICY_SUMMARY =
        "حریم خصوصی ۱۰۰٪ آفلاین: این برنامه به اینترنت دسترسی ندارد و هیچ‌گونه اطلاعات شخصی، فهرست کارها، یادداشت‌ها یا موقعیت مکانی شما را به هیچ سروری ارسال نمی‌کند. تمامی داده‌ها صرفاً در حافظه داخلی دستگاه شخصی شما ذخیره می‌شوند."

    /**
     * The id strings are lookup keys for contextualSuggestionForCategory, which matches them
     * exactly. Renaming "desk_cable", "closet_hanger" or "kitchen_egg" makes the matching category
     * quietly return null. The other three ids are never returned by that method.
     */
    val featuredProducts = listOf(
        BrandHighlight(
            id = "kitchen_egg",
            title = "ارگانایزر تخم‌مرغ ریلی کریستالی",
            description = "طراحی کشویی برای استفاده بهینه از فضای یخچال و آشپزخانه",
            useCase = "آشپزخانه و یخچال"
        ),
        BrandHighlight(
            id = "cabinet_pot",
            title = "استند آویز درب قابلمه کابینتی",
            description = "نصب آسان روی درب کابینت بدون ابزار، برای نظم‌دهی ظروف",
            useCase = "نظم‌دهنده آشپزخانه"
        ),
        BrandHighlight(
            id = "closet_hanger",
            title = "رخت‌آویز عصایی ۶ طبقه",
            description = "ایجاد فضای عمودی در کمد و کاهش اشغال فضا برای لباس‌ها",
            useCase = "کمد و اتاق"
        ),
        BrandHighlight(
            id = "drawer_silver",
            title = "نظم‌دهنده‌های کشو و کمد",
            description = "تفکیک مرتب لباس، جوراب و وسایل شخصی داخل کشوها",
            useCase = "کمد و کشو"
        ),
        BrandHighlight(
            id = "travel_pack",
            title = "پک نظم‌دهنده چمدان سفری",
            description = "مدل‌های چندتکه برای تفکیک لباس، کفش و لوازم سفر بدون به‌هم‌ریختگی",
            useCase = "سفر و سبک زندگی"
        ),
        BrandHighlight(
            id = "desk_cable",
            title = "سیم‌جمع‌کن سیلیکونی و نظم‌دهنده میز",
            description = "ساماندهی کابل‌ها و ابزارهای دیجیتال برای میز کار آرام و مرتب",
            useCase = "لوازم جانبی دیجیتال"
        )
    )

    /**
     * Each guide carries its own tip list and a category label. The labels "خانه" and "خرید" match
     * branches in contextualSuggestionForCategory, and "کار" matches its first branch.
     */
    val guides = listOf(
        BrandGuide(
            id = "home_guide",
            title = "ایده‌های نظم‌دهی خانه با فضاهای کوچک",
            subtitle = "سه اصل ساده برای کاهش شلوغی بصری در آشپزخانه و کمدهای ایرانی",
            tips = listOf(
                "از ارتفاع عمودی کمدها و داخل درب کابینت‌ها استفاده کن.",
                "وسایل هم‌خانواده را در سبد یا تقسیم‌کننده‌های مجزا نگه دار.",
                "هر هفته ۱۰ دقیقه برای مرتب کردن یک کشوی کوچک وقت بگذار."
            ),
            category = "خانه"
        ),
        BrandGuide(
            id = "desk_guide",
            title = "ابزارهای کاربردی زندگی و میز کار خلوت",
            subtitle = "میز مرتب یعنی ذهن متمرکزتر برای کار و مطالعه",
            tips = listOf(
                "کابل‌های شارژ را با گیره یا سیم‌جمع‌کن در یک نقطه ثابت نگه دار.",
                "فقط ابزارهایی را روی میز بگذار که امروز واقعاً به آن‌ها نیاز داری.",
                "در پایان روز کاری، دو دقیقه میز را برای فردا آماده کن."
            ),
            category = "کار"
        ),
        BrandGuide(
            id = "travel_guide",
            title = "راهکارهای سفر سبک و بدون استرس",
            subtitle = "چیدمان هوشمندانه چمدان برای سفرهای کاری و تفریحی",
            tips = listOf(
                "لباس‌ها را بر اساس روز سفر در کیسه‌های مجزا تفکیک کن.",
                "لوازم بهداشتی و شارژرها را در کیف‌های کوچک جداگانه بگذار.",
                "پیش از بستن چمدان، چک‌لیست سفر را در بخش کارها تیک بزن."
            ),
            category = "خرید"
        )
    )

    /**
     * Returns the highlight for a category, or null when nothing is mapped. For example, both
     * "کار" and "تحصیل" resolve to the desk_cable entry, and "خانه" resolves to closet_hanger. An
     * unlisted label, an empty string or a label with extra spaces falls to the else branch and
     * gives null. find also returns null if the id is missing from featuredProducts.
     */
    fun contextualSuggestionForCategory(categoryName: String): BrandHighlight? {
        // The when compares strings with equals, so matching is exact and character-for-character,
        // including the Persian letters.
        return when (categoryName) {
            "کار", "تحصیل" -> featuredProducts.find { it.id == "desk_cable" }
            "خانه" -> featuredProducts.find { it.id == "closet_hanger" }
            "خرید" -> featuredProducts.find { it.id == "kitchen_egg" }
            else -> null
        }
    }
}
