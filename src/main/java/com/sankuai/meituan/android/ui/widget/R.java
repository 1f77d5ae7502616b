package com.sankuai.meituan.android.ui.widget;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968798;
        public static final int fontProviderAuthority = 2130968800;
        public static final int fontProviderCerts = 2130968801;
        public static final int fontProviderFetchStrategy = 2130968802;
        public static final int fontProviderFetchTimeout = 2130968803;
        public static final int fontProviderPackage = 2130968804;
        public static final int fontProviderQuery = 2130968805;
        public static final int fontStyle = 2130968806;
        public static final int fontWeight = 2130968808;
    }

    public static final class anim {
        private anim() {
        }

        public static final int toast_enter = 2130772000;
        public static final int toast_exit = 2130772001;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968798, 2130968806, 2130968807, 2130968808, 2130969146};
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755064;
        public static final int status_bar_notification_info_overflow = 2131755344;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131492983;
        public static final int notification_action_tombstone = 2131492984;
        public static final int notification_template_custom_big = 2131492991;
        public static final int notification_template_icon_group = 2131492992;
        public static final int notification_template_part_chronometer = 2131492996;
        public static final int notification_template_part_time = 2131492997;
        public static final int snackbar_design_layout_include_mt = 2131493012;
        public static final int snackbar_design_layout_mt = 2131493013;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131361807;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296281;
        public static final int async = 2131296291;
        public static final int blocking = 2131296301;
        public static final int chronometer = 2131296346;
        public static final int forever = 2131296433;
        public static final int icon = 2131296464;
        public static final int icon_group = 2131296467;
        public static final int info = 2131296482;
        public static final int italic = 2131296488;
        public static final int line1 = 2131296525;
        public static final int line3 = 2131296526;
        public static final int normal = 2131296581;
        public static final int notification_background = 2131296582;
        public static final int notification_main_column = 2131296583;
        public static final int notification_main_column_container = 2131296584;
        public static final int right_icon = 2131296660;
        public static final int right_side = 2131296661;
        public static final int snackbar_action = 2131296715;
        public static final int snackbar_text = 2131296716;
        public static final int text = 2131296774;
        public static final int text2 = 2131296775;
        public static final int time = 2131296800;
        public static final int title = 2131296810;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131230927;
        public static final int notification_bg = 2131230928;
        public static final int notification_bg_low = 2131230929;
        public static final int notification_bg_low_normal = 2131230930;
        public static final int notification_bg_low_pressed = 2131230931;
        public static final int notification_bg_normal = 2131230932;
        public static final int notification_bg_normal_pressed = 2131230933;
        public static final int notification_icon_background = 2131230934;
        public static final int notification_template_icon_bg = 2131230935;
        public static final int notification_template_icon_low_bg = 2131230936;
        public static final int notification_tile_bg = 2131230937;
        public static final int notify_panel_notification_icon_bg = 2131230938;
        public static final int snackbar_design_background_mt = 2131230964;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165268;
        public static final int compat_button_inset_vertical_material = 2131165269;
        public static final int compat_button_padding_horizontal_material = 2131165270;
        public static final int compat_button_padding_vertical_material = 2131165271;
        public static final int compat_control_corner_material = 2131165272;
        public static final int notification_action_icon_size = 2131165885;
        public static final int notification_action_text_size = 2131165886;
        public static final int notification_big_circle_margin = 2131165887;
        public static final int notification_content_margin_start = 2131165888;
        public static final int notification_large_icon_height = 2131165889;
        public static final int notification_large_icon_width = 2131165890;
        public static final int notification_main_column_padding_top = 2131165891;
        public static final int notification_media_narrow_margin = 2131165892;
        public static final int notification_right_icon_size = 2131165893;
        public static final int notification_right_side_padding_top = 2131165894;
        public static final int notification_small_icon_background_padding = 2131165895;
        public static final int notification_small_icon_size_as_large = 2131165896;
        public static final int notification_subtext_size = 2131165897;
        public static final int notification_top_pad = 2131165898;
        public static final int notification_top_pad_large_text = 2131165899;
        public static final int snackbar_design_background_corner_radius_mt = 2131165904;
        public static final int snackbar_design_extra_spacing_horizontal_mt = 2131165905;
        public static final int snackbar_design_icon_message_margin_mt = 2131165906;
        public static final int snackbar_design_icon_minwidth_mt = 2131165907;
        public static final int snackbar_design_icon_padding_vertical_mt = 2131165908;
        public static final int snackbar_design_max_width_mt = 2131165909;
        public static final int snackbar_design_message_icon_padding_mt = 2131165910;
        public static final int snackbar_design_min_width_mt = 2131165911;
        public static final int snackbar_design_padding_horizontal_mt = 2131165912;
        public static final int snackbar_design_padding_vertical_2lines_mt = 2131165913;
        public static final int snackbar_design_padding_vertical_mt = 2131165914;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131820837;
        public static final int TextAppearance_Compat_Notification_Info = 2131820838;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820840;
        public static final int TextAppearance_Compat_Notification_Time = 2131820843;
        public static final int TextAppearance_Compat_Notification_Title = 2131820845;
        public static final int ToastCompat = 2131820941;
        public static final int ToastCompat_Animation = 2131820942;
        public static final int Widget_Compat_NotificationActionContainer = 2131821017;
        public static final int Widget_Compat_NotificationActionText = 2131821018;
        public static final int Widget_Snackbar = 2131821065;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099804;
        public static final int notification_icon_bg_color = 2131099805;
        public static final int ripple_material_light = 2131099824;
        public static final int secondary_text_default_material_light = 2131099826;
        public static final int snackbar_design_background_color_mt = 2131099830;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
}
