package com.galnoto.eatfish;

public final class R {
    private R() {}

    public static final class drawable {
        public static int unity_static_splash = 0x7f0601f3;

        private drawable() {}
    }

    public static final class mipmap {
        public static int app_icon = 0x7f0c0016;
        public static int app_icon_round = 0x7f0c0017;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e002f;
        public static int game_view_content_description = 0x7f0e0071;

        private string() {}
    }
}
