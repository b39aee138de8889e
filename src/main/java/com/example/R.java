package com.example;

public final class R {

    private R() {}

    public static final class color {
        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020007;
        public static int purple_500 = 0x7f020008;
        public static int purple_700 = 0x7f020009;
        public static int teal_200 = 0x7f02000a;
        public static int teal_700 = 0x7f02000b;
        public static int white = 0x7f02000e;

        private color() {}
    }

    public static final class drawable {
        public static int ic_jamojour_logo_full = 0x7f040006;
        public static int ic_jamojour_mark = 0x7f040007;
        public static int ic_jamojour_notification = 0x7f040008;
        public static int ic_launcher_background = 0x7f040009;
        public static int ic_launcher_foreground = 0x7f04000a;

        private drawable() {}
    }

    public static final class font {
        public static int vazirmatn_bold = 0x7f050000;
        public static int vazirmatn_medium = 0x7f050001;
        public static int vazirmatn_regular = 0x7f050002;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;

        private mipmap() {}
    }

    public static final class string {
        public static int action_cancel = 0x7f0a0000;
        public static int action_delete = 0x7f0a0001;
        public static int action_edit = 0x7f0a0002;
        public static int action_save = 0x7f0a0003;
        public static int action_undo = 0x7f0a0004;
        public static int app_name = 0x7f0a0006;
        public static int app_tagline = 0x7f0a0007;
        public static int completed_day_message = 0x7f0a0011;
        public static int copyright_notice_short = 0x7f0a0012;
        public static int daily_reminder_body = 0x7f0a0013;
        public static int daily_reminder_title = 0x7f0a0014;
        public static int empty_habits_message = 0x7f0a0018;
        public static int empty_today_free = 0x7f0a0019;
        public static int empty_today_title = 0x7f0a001a;
        public static int habit_encouragement = 0x7f0a001b;
        public static int jamojour_website_url = 0x7f0a001e;
        public static int jamojour_world = 0x7f0a001f;
        public static int legal_and_privacy_title = 0x7f0a0020;
        public static int nav_habits = 0x7f0a005a;
        public static int nav_me = 0x7f0a005b;
        public static int nav_notes = 0x7f0a005c;
        public static int nav_plan = 0x7f0a005d;
        public static int nav_today = 0x7f0a005e;
        public static int notification_channel_desc = 0x7f0a0061;
        public static int notification_channel_name = 0x7f0a0062;
        public static int onboarding_next = 0x7f0a0063;
        public static int onboarding_skip = 0x7f0a0064;
        public static int onboarding_start = 0x7f0a0065;
        public static int quick_add = 0x7f0a0066;
        public static int visit_jamojour_store = 0x7f0a0073;

        private string() {}
    }

    public static final class style {
        public static int Theme_MyApplication = 0x7f0b000a;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;

        private xml() {}
    }

}
