package com.ey.sdk.ad.admob;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ad_action_blue = 0x7f070059;
        public static int ad_close = 0x7f07005a;
        public static int ad_close_white = 0x7f07005b;
        public static int ad_logo_gray = 0x7f07005c;
        public static int ad_logo_white = 0x7f07005d;
        public static int corner_action = 0x7f0700b7;
        public static int corner_float_layout = 0x7f0700b8;
        public static int corner_main_layout = 0x7f0700b9;
        public static int custom_ratingbar = 0x7f0700bb;
        public static int default_icon = 0x7f0700bd;
        public static int half_ad_bg = 0x7f0700c9;
        public static int ic_star_empty = 0x7f0700d6;
        public static int ic_star_full = 0x7f0700d7;
        public static int ic_star_half = 0x7f0700d8;
        public static int time_count_down = 0x7f07019e;
    }

    public static final class id {
        private id() {}

        public static int icon_body_con = 0x7f0800d1;
        public static int native_ad_action = 0x7f0801b4;
        public static int native_ad_body = 0x7f0801b5;
        public static int native_ad_close = 0x7f0801b6;
        public static int native_ad_close_left = 0x7f0801b7;
        public static int native_ad_container = 0x7f0801b8;
        public static int native_ad_icon = 0x7f0801b9;
        public static int native_ad_logo = 0x7f0801ba;
        public static int native_ad_media = 0x7f0801bb;
        public static int native_ad_rating = 0x7f0801bc;
        public static int native_ad_title = 0x7f0801bd;
        public static int native_ad_top = 0x7f0801be;
        public static int native_ad_view = 0x7f0801bf;
        public static int native_body_con = 0x7f0801c2;
        public static int native_dis_time = 0x7f0801c5;
    }

    public static final class layout {
        private layout() {}

        public static int native_full_media_float = 0x7f0b006b;
        public static int native_half_media_top = 0x7f0b006c;
        public static int native_half_media_top_am = 0x7f0b006d;
        public static int native_half_media_top_mt = 0x7f0b006e;
        public static int native_half_media_top_site = 0x7f0b006f;
    }
}
