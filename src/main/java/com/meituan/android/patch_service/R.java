package com.meituan.android.patch_service;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int content = 2131296357;

        private id() {
        }
    }

    public static final class string {
        public static final int commonutil_complete = 2131755105;
        public static final int commonutil_data_loading = 2131755107;

        private string() {
        }
    }

    public static final class style {
        public static final int commonutil_giftcardDialog = 2131821091;
        public static final int commonutil_progress_bar_style_small = 2131821092;
        public static final int commonutil_text_black = 2131821093;
        public static final int commonutil_text_black_large = 2131821094;

        private style() {
        }
    }

    public static final class drawable {
        public static final int commonutil_default_text_color = 2131230842;
        public static final int commonutil_dialog_body = 2131230843;
        public static final int commonutil_ic_progress = 2131230844;
        public static final int commonutil_progress_bar = 2131230845;

        private drawable() {
        }
    }
}
