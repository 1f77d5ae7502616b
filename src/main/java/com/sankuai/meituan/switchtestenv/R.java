package com.sankuai.meituan.switchtestenv;

public final class R {
    private R() {
    }

    public static final class menu {
        private menu() {
        }
        public static final int devmode_testenv_refresh = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static final int dev_switch_test_env = 2131755140;
        public static final int dev_switch_test_env_fail = 2131755141;
        public static final int dev_switch_test_env_success = 2131755142;
        public static final int dev_switch_test_env_url_fail = 2131755143;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dev_onekeyswitch_edit_url_layout = 2131492930;
        public static final int devmode_testenvurl = 2131492931;
        public static final int listitem_devmode_testenv = 2131492977;
        public static final int listitem_devmode_testenvurl = 2131492978;
    }

    public static final class id {
        private id() {
        }

        public static final int editurl = 2131296404;
        public static final int env_http_layout = 2131296411;
        public static final int env_http_name = 2131296412;
        public static final int env_http_url = 2131296413;
        public static final int env_https_layout = 2131296414;
        public static final int env_https_name = 2131296415;
        public static final int env_https_url = 2131296416;
        public static final int envswitch = 2131296417;
        public static final int list = 2131296528;
        public static final int module_layout = 2131296567;
        public static final int modulename = 2131296568;
        public static final int name = 2131296575;
        public static final int prod_http_layout = 2131296612;
        public static final int prod_http_name = 2131296613;
        public static final int prod_http_url = 2131296614;
        public static final int prod_https_layout = 2131296615;
        public static final int prod_https_name = 2131296616;
        public static final int prod_https_url = 2131296617;
        public static final int refresh = 2131296640;
    }
}
