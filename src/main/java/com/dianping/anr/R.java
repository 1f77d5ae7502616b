package com.dianping.anr;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 0x7f060044;
        public static final int colorPrimary = 0x7f060045;
        public static final int colorPrimaryDark = 0x7f060046;
        private color() { }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;
        private mipmap() { }
    }

    public static final class string {
        public static final int app_name = 0x7f100038;
        private string() { }
    }

    public static final class style {
        public static final int AppTheme = 0x7f110006;
        private style() { }
    }
}
