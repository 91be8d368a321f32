package com.gardeto.chatgptconnector;

/**
 * Wrapper class for the application's resources.
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static final int black = 0x7f050021;
        public static final int color_primary = 0x7f050032;
        public static final int color_primary_variant = 0x7f050033;
        public static final int message_background_color = 0x7f050240;
        public static final int message_background_color_client = 0x7f050241;
        public static final int message_border_color = 0x7f050242;
        public static final int message_border_color_client = 0x7f050243;
        public static final int purple_500 = 0x7f050285;
        public static final int purple_700 = 0x7f050286;
        public static final int teal_200 = 0x7f050293;
        public static final int teal_700 = 0x7f050294;
        public static final int white = 0x7f050297;
    }

    public static final class dimen {
        private dimen() {}
        public static final int message_border_width = 0x7f0601ea;
        public static final int message_corner_radius = 0x7f0601eb;
        public static final int message_padding_horizontal = 0x7f0601ec;
        public static final int message_padding_vertical = 0x7f0601ed;
        public static final int message_tail_height = 0x7f0601ee;
        public static final int message_tail_width = 0x7f0601ef;
    }

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher = 0x7f0700a1;
        public static final int ic_launcher_background = 0x7f0700a2;
        public static final int ic_launcher_bak = 0x7f0700a3;
        public static final int ic_launcher_foreground = 0x7f0700a4;
        public static final int message_background = 0x7f0700c2;
        public static final int message_background_client = 0x7f0700c3;
    }

    public static final class id {
        private id() {}
        public static final int action_about = 0x7f080033;
        public static final int action_set_api_key = 0x7f080044;
        public static final int adView = 0x7f080048;
        public static final int buttonSubmit = 0x7f08006d;
        public static final int editTextApiKey = 0x7f0800b6;
        public static final int input_box = 0x7f0800eb;
        public static final int message_container = 0x7f080118;
        public static final int scroll_view = 0x7f080176;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0b001c;
        public static final int activity_set_apikey = 0x7f0b001d;
    }

    public static final class menu {
        private menu() {}
        public static final int menu_main = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_background = 0x7f0e0001;
        public static final int ic_launcher_foreground = 0x7f0e0002;
        public static final int ic_launcher_monochrome = 0x7f0e0003;
        public static final int ic_launcher_round = 0x7f0e0004;
    }

    public static final class string {
        private string() {}
        public static final int ad_app_id = 0x7f10001b;
        public static final int app_name = 0x7f10001d;
        public static final int banner_ad_id = 0x7f10001f;
        public static final int banner_ad_id_test = 0x7f100020;
    }

    public static final class style {
        private style() {}
        public static final int Theme_ChatGPTConnector = 0x7f110212;
    }

    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f130000;
        public static final int data_extraction_rules = 0x7f130001;
    }
}
