package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968627;
        public static int font = 2130969111;
        public static int fontProviderAuthority = 2130969113;
        public static int fontProviderCerts = 2130969114;
        public static int fontProviderFetchStrategy = 2130969116;
        public static int fontProviderFetchTimeout = 2130969117;
        public static int fontProviderPackage = 2130969118;
        public static int fontProviderQuery = 2130969119;
        public static int fontStyle = 2130969121;
        public static int fontVariationSettings = 2130969122;
        public static int fontWeight = 2130969123;
        public static int ttcIndex = 2130969897;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100429;
        public static int notification_icon_bg_color = 2131100430;
        public static int ripple_material_light = 2131100443;
        public static int secondary_text_default_material_light = 2131100445;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165272;
        public static int compat_button_inset_vertical_material = 2131165273;
        public static int compat_button_padding_horizontal_material = 2131165274;
        public static int compat_button_padding_vertical_material = 2131165275;
        public static int compat_control_corner_material = 2131165276;
        public static int compat_notification_large_icon_max_height = 2131165277;
        public static int compat_notification_large_icon_max_width = 2131165278;
        public static int notification_action_icon_size = 2131166001;
        public static int notification_action_text_size = 2131166002;
        public static int notification_big_circle_margin = 2131166003;
        public static int notification_content_margin_start = 2131166004;
        public static int notification_large_icon_height = 2131166005;
        public static int notification_large_icon_width = 2131166006;
        public static int notification_main_column_padding_top = 2131166007;
        public static int notification_media_narrow_margin = 2131166008;
        public static int notification_right_icon_size = 2131166009;
        public static int notification_right_side_padding_top = 2131166010;
        public static int notification_small_icon_background_padding = 2131166011;
        public static int notification_small_icon_size_as_large = 2131166012;
        public static int notification_subtext_size = 2131166013;
        public static int notification_top_pad = 2131166014;
        public static int notification_top_pad_large_text = 2131166015;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231102;
        public static int notification_bg = 2131231103;
        public static int notification_bg_low = 2131231104;
        public static int notification_bg_low_normal = 2131231105;
        public static int notification_bg_low_pressed = 2131231106;
        public static int notification_bg_normal = 2131231107;
        public static int notification_bg_normal_pressed = 2131231108;
        public static int notification_icon_background = 2131231109;
        public static int notification_template_icon_bg = 2131231111;
        public static int notification_template_icon_low_bg = 2131231112;
        public static int notification_tile_bg = 2131231113;
        public static int notify_panel_notification_icon_bg = 2131231114;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131361853;
        public static int action_divider = 2131361855;
        public static int action_image = 2131361856;
        public static int action_text = 2131361862;
        public static int actions = 2131361863;
        public static int async = 2131361880;
        public static int blocking = 2131361893;
        public static int chronometer = 2131361947;
        public static int forever = 2131362091;
        public static int icon = 2131362114;
        public static int icon_group = 2131362115;
        public static int info = 2131362130;
        public static int italic = 2131362134;
        public static int line1 = 2131362144;
        public static int line3 = 2131362145;
        public static int normal = 2131362239;
        public static int notification_background = 2131362241;
        public static int notification_main_column = 2131362242;
        public static int notification_main_column_container = 2131362243;
        public static int right_icon = 2131362302;
        public static int right_side = 2131362303;
        public static int tag_transition_group = 2131362408;
        public static int tag_unhandled_key_event_manager = 2131362409;
        public static int tag_unhandled_key_listeners = 2131362410;
        public static int text = 2131362412;
        public static int text2 = 2131362413;
        public static int time = 2131362429;
        public static int title = 2131362430;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427399;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558530;
        public static int notification_action_tombstone = 2131558531;
        public static int notification_template_custom_big = 2131558538;
        public static int notification_template_icon_group = 2131558539;
        public static int notification_template_part_chronometer = 2131558543;
        public static int notification_template_part_time = 2131558544;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2132017413;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132083175;
        public static int TextAppearance_Compat_Notification_Info = 2132083176;
        public static int TextAppearance_Compat_Notification_Line2 = 2132083178;
        public static int TextAppearance_Compat_Notification_Time = 2132083181;
        public static int TextAppearance_Compat_Notification_Title = 2132083183;
        public static int Widget_Compat_NotificationActionContainer = 2132083546;
        public static int Widget_Compat_NotificationActionText = 2132083547;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968627, 2130969237};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamily = {2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120};

        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969111, 2130969121, 2130969122, 2130969123, 2130969897};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] GradientColorItem = {16843173, 16844052};

        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        private styleable() {
        }
    }
}
