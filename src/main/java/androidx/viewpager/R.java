package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static final int alpha = 2130968618;
        public static final int font = 2130968733;
        public static final int fontProviderAuthority = 2130968735;
        public static final int fontProviderCerts = 2130968736;
        public static final int fontProviderFetchStrategy = 2130968738;
        public static final int fontProviderFetchTimeout = 2130968739;
        public static final int fontProviderPackage = 2130968740;
        public static final int fontProviderQuery = 2130968741;
        public static final int fontStyle = 2130968743;
        public static final int fontVariationSettings = 2130968744;
        public static final int fontWeight = 2130968745;
        public static final int ttcIndex = 2130968892;

        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099765;
        public static final int notification_icon_bg_color = 2131099766;
        public static final int ripple_material_light = 2131099777;
        public static final int secondary_text_default_material_light = 2131099779;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165295;
        public static final int compat_button_inset_vertical_material = 2131165296;
        public static final int compat_button_padding_horizontal_material = 2131165297;
        public static final int compat_button_padding_vertical_material = 2131165298;
        public static final int compat_control_corner_material = 2131165299;
        public static final int compat_notification_large_icon_max_height = 2131165300;
        public static final int compat_notification_large_icon_max_width = 2131165301;
        public static final int notification_action_icon_size = 2131165311;
        public static final int notification_action_text_size = 2131165312;
        public static final int notification_big_circle_margin = 2131165313;
        public static final int notification_content_margin_start = 2131165314;
        public static final int notification_large_icon_height = 2131165315;
        public static final int notification_large_icon_width = 2131165316;
        public static final int notification_main_column_padding_top = 2131165317;
        public static final int notification_media_narrow_margin = 2131165318;
        public static final int notification_right_icon_size = 2131165319;
        public static final int notification_right_side_padding_top = 2131165320;
        public static final int notification_small_icon_background_padding = 2131165321;
        public static final int notification_small_icon_size_as_large = 2131165322;
        public static final int notification_subtext_size = 2131165323;
        public static final int notification_top_pad = 2131165324;
        public static final int notification_top_pad_large_text = 2131165325;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230886;
        public static final int notification_bg = 2131230887;
        public static final int notification_bg_low = 2131230888;
        public static final int notification_bg_low_normal = 2131230889;
        public static final int notification_bg_low_pressed = 2131230890;
        public static final int notification_bg_normal = 2131230891;
        public static final int notification_bg_normal_pressed = 2131230892;
        public static final int notification_icon_background = 2131230893;
        public static final int notification_template_icon_bg = 2131230895;
        public static final int notification_template_icon_low_bg = 2131230896;
        public static final int notification_tile_bg = 2131230897;
        public static final int notify_panel_notification_icon_bg = 2131230898;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131361839;
        public static final int action_divider = 2131361841;
        public static final int action_image = 2131361842;
        public static final int action_text = 2131361848;
        public static final int actions = 2131361849;
        public static final int async = 2131361869;
        public static final int blocking = 2131361873;
        public static final int chronometer = 2131361890;
        public static final int forever = 2131361926;
        public static final int icon = 2131361949;
        public static final int icon_group = 2131361950;
        public static final int info = 2131361956;
        public static final int italic = 2131361958;
        public static final int line1 = 2131361963;
        public static final int line3 = 2131361964;
        public static final int normal = 2131361976;
        public static final int notification_background = 2131361977;
        public static final int notification_main_column = 2131361978;
        public static final int notification_main_column_container = 2131361979;
        public static final int right_icon = 2131361998;
        public static final int right_side = 2131361999;
        public static final int tag_transition_group = 2131362043;
        public static final int tag_unhandled_key_event_manager = 2131362044;
        public static final int tag_unhandled_key_listeners = 2131362045;
        public static final int text = 2131362047;
        public static final int text2 = 2131362048;
        public static final int time = 2131362051;
        public static final int title = 2131362052;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427333;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131558455;
        public static final int notification_action_tombstone = 2131558456;
        public static final int notification_template_custom_big = 2131558463;
        public static final int notification_template_icon_group = 2131558464;
        public static final int notification_template_part_chronometer = 2131558468;
        public static final int notification_template_part_time = 2131558469;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131820675;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886324;
        public static final int TextAppearance_Compat_Notification_Info = 2131886325;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886327;
        public static final int TextAppearance_Compat_Notification_Time = 2131886330;
        public static final int TextAppearance_Compat_Notification_Title = 2131886332;
        public static final int Widget_Compat_NotificationActionContainer = 2131886443;
        public static final int Widget_Compat_NotificationActionText = 2131886444;

        private style() {}
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] ColorStateListItem = {
            16843173, 16843551, 16844359, 2130968618, 2130968764
        };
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
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968733, 2130968743, 2130968744, 2130968745, 2130968892
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] FontFamily = {
            2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742
        };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050,
            16844051
        };

        private styleable() {}
    }
}
