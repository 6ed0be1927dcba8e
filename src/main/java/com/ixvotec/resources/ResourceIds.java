/*
 * Constant tables of integer identifiers, one nested holder per kind named on the holder, with no
 * logic anywhere. Every int field has a literal initializer, so it is a compile-time constant and
 * javac copies its value into each class that reads it; changing a value here leaves
 * already-compiled callers with the old number until they are recompiled. Inside each of the eight
 * int holders, values count up by one from a base that is a multiple of 65536, and each holder has
 * its own base, so no value repeats between holders. StyleableIds ties back to AttrIds: its int
 * arrays list AttrIds values, plus three lower framework values, in ascending order, and its index
 * constants give each attribute's position inside its array.
 */
package com.ixvotec.resources;

/**
 * Holds no fields or methods of its own, and final stops subclassing. Callers reach a table
 * through a qualified name such as ResourceIds.ViewIds.clock_view. Qualified names matter here
 * because some simple names occur in more than one holder with different values, for example
 * clock_widget_tool_bar_logo in DrawableIds and in ViewIds.
 */
public final class ResourceIds {
    /**
     * Animation identifiers: 69 values with no gaps, from 2130903040 (32515 × 65536) to
     * 2130903108. The n-th declared field has the value base + n − 1; layout_dialog_in is third,
     * so it is 2130903040 + 2 = 2130903042. Order follows declaration, not the alphabet: the
     * layout_ entries come first, then always_on_, air_ and the rest. Each value is a literal, so
     * adding a field anywhere renumbers nothing else, and keeping the run gap-free and unique is
     * up to whoever edits the list.
     */
    public static final class AnimIds {
        public static final int layout_alpha_fardismiss = 2130903040;
        public static final int layout_alpha_fardismiss_900 = 2130903041;
        /**
         * A variant sits right after its plain entry as a separate literal. layout_dialog_in is
         * 2130903042, layout_dialog_in_300 is 2130903043 and layout_dialog_in_300_with_overshoot
         * is 2130903044, so a caller picks the exact variant by name.
         */
        public static final int layout_dialog_in = 2130903042;
        public static final int layout_dialog_in_300 = 2130903043;
        public static final int layout_dialog_in_300_with_overshoot = 2130903044;
        public static final int layout_dialog_out = 2130903045;
        public static final int layout_dialog_out_500 = 2130903046;
        public static final int layout_dissmiss = 2130903047;
        public static final int layout_dissmiss_300 = 2130903048;
        public static final int layout_dissmiss_600 = 2130903049;
        public static final int layout_in_from_bottom = 2130903050;
        public static final int layout_in_from_bottom_300 = 2130903051;
        public static final int layout_in_from_bottom_with_overshoot = 2130903052;
        public static final int layout_in_from_left = 2130903053;
        public static final int layout_in_from_left_300 = 2130903054;
        public static final int layout_in_from_left_with_overshoot = 2130903055;
        public static final int layout_in_from_right = 2130903056;
        public static final int layout_in_from_right_300 = 2130903057;
        public static final int layout_in_from_right_with_overshoot = 2130903058;
        public static final int layout_in_from_top = 2130903059;
        public static final int layout_in_from_top_300 = 2130903060;
        public static final int layout_in_from_top_with_overshoot = 2130903061;
        /**
         * The eight layout_lockscreen_ entries form one contiguous run from 2130903062 to
         * 2130903069, between the layout_in_ group and the layout_out_ group.
         */
        public static final int layout_lockscreen_clear_all_in_anim = 2130903062;
        public static final int layout_lockscreen_clear_all_out_anim = 2130903063;
        public static final int layout_lockscreen_tip_anim = 2130903064;
        public static final int layout_lockscreen_tip_anim_nohide = 2130903065;
        public static final int layout_lockscreen_tip_in_anim = 2130903066;
        public static final int layout_lockscreen_tip_out_anim = 2130903067;
        public static final int layout_lockscreen_widget_in_anim = 2130903068;
        public static final int layout_lockscreen_widget_out_anim = 2130903069;
        public static final int layout_out_from_bottom = 2130903070;
        public static final int layout_out_from_bottom_300 = 2130903071;
        public static final int layout_out_from_bottom_with_overshoot = 2130903072;
        public static final int layout_out_from_left = 2130903073;
        public static final int layout_out_from_left_300 = 2130903074;
        public static final int layout_out_from_left_with_overshoot = 2130903075;
        public static final int layout_out_from_right = 2130903076;
        public static final int layout_out_from_right_with_overshoot = 2130903077;
        public static final int layout_out_from_top = 2130903078;
        public static final int layout_out_from_top_300 = 2130903079;
        public static final int layout_out_from_top_with_overshoot = 2130903080;
        public static final int always_on_cancel_dialog_alpha_in = 2130903081;
        public static final int always_on_cancel_dialog_alpha_in_with_offset = 2130903082;
        public static final int always_on_cancel_dialog_alpha_out = 2130903083;
        public static final int always_on_cancel_dialog_alpha_out_from_bottom = 2130903084;
        public static final int always_on_cancel_dialog_alpha_out_with_offset = 2130903085;
        public static final int air_ctrl_menu_button_translate = 2130903086;
        public static final int air_ctrl_menu_button_translate_2 = 2130903087;
        public static final int air_ctrl_menu_button_translate_IN_ZORDER = 2130903088;
        public static final int air_ctrl_menu_imageview_in_to_out = 2130903089;
        /**
         * These four entries repeat the in, in_300, out, out_500 pattern of layout_dialog_in and
         * layout_dialog_out under another prefix, at 2130903090 through 2130903093. Their values
         * are distinct from the layout_dialog_ ones, so the two sets can't be used interchangeably
         * by number.
         */
        public static final int action_notification_panel_in = 2130903090;
        public static final int action_notification_panel_in_300 = 2130903091;
        public static final int action_notification_panel_out = 2130903092;
        public static final int action_notification_panel_out_500 = 2130903093;
        public static final int fade_in = 2130903094;
        public static final int lockscreen_widget_no_touch = 2130903095;
        public static final int lockscreen_widget_scale_big = 2130903096;
        public static final int lockscreen_widget_scale_in = 2130903097;
        public static final int lockscreen_widget_scale_small = 2130903098;
        public static final int setting_layout_enter_stylle_animation = 2130903099;
        public static final int setting_layout_exit_style_animation = 2130903100;
        public static final int doodle_animation = 2130903101;
        public static final int doodle_font_doodle_default_animation = 2130903102;
        public static final int doodle_font_doodle_default_animation_3 = 2130903103;
        public static final int doodle_font_doodle_default_animation_print_out = 2130903104;
        public static final int doodle_font_font_color_animation = 2130903105;
        public static final int unlock_item_translate = 2130903106;
        public static final int wallpaper_restore_dft_anim_slide = 2130903107;
        /**
         * Last value in this holder, base + 68 = 2130903108. Continuing the run would mean
         * 2130903109, which stays well inside this holder's 65536-wide block.
         */
        public static final int wallpaper_restore_dft_anim_toast = 2130903108;
    }

    /**
     * Attribute identifiers: 28 consecutive values from 2130771968 (32513 × 65536) to 2130771995.
     * Unlike the other holders, the fields are declared in alphabetical order of name, so
     * ascending value and ascending name agree. StyleableIds lists these values in ascending
     * order, so its arrays also read alphabetically and its index constants count positions in
     * that order. Any value edited here must be matched in each StyleableIds array that holds it,
     * keeping that array ascending and its index constants in step.
     */
    public static final class AttrIds {
        /**
         * The block base. It is element 0 of StyleableIds.Circle, which is why
         * Circle_circle_border_color is 0.
         */
        public static final int circle_border_color = 2130771968;
        public static final int circle_border_width = 2130771969;
        public static final int circle_center_color = 2130771970;
        public static final int circle_color = 2130771971;
        public static final int circle_interval = 2130771972;
        public static final int circle_num = 2130771973;
        public static final int circle_radius = 2130771974;
        public static final int circle_solid_color = 2130771975;
        public static final int circle_stroke_color = 2130771976;
        public static final int circle_stroke_width = 2130771977;
        public static final int circle_text_color = 2130771978;
        public static final int circle_text_size = 2130771979;
        /**
         * 2130771980 is element 1 of StyleableIds.DigitalEnd, not element 0, because
         * circle_text_size (2130771979) is smaller and sorts ahead of it in that array.
         */
        public static final int digital_end_color = 2130771980;
        public static final int digital_end_radius = 2130771981;
        public static final int digital_end_width = 2130771982;
        public static final int digital_num = 2130771983;
        public static final int digital_start_color = 2130771984;
        public static final int digital_start_radius = 2130771985;
        public static final int digital_start_width = 2130771986;
        /**
         * 2130771987 is one below gear_start_color. In StyleableIds.Gear the end color therefore
         * comes first, at index 0, and the start color second, at index 1.
         */
        public static final int gear_end_color = 2130771987;
        public static final int gear_start_color = 2130771988;
        public static final int line_end_color = 2130771989;
        public static final int line_start_color = 2130771990;
        /**
         * Appears in StyleableIds.LineWidth as its last element, index 3, after three framework
         * values that are all smaller than any value in this holder.
         */
        public static final int line_width = 2130771991;
        public static final int radar_center_size = 2130771992;
        public static final int radar_name_size = 2130771993;
        public static final int radar_outter_size = 2130771994;
        /**
         * Highest attribute value, base + 27. It is index 1 of StyleableIds.RadarOuter, after
         * radar_outter_size (2130771994).
         */
        public static final int shake_repeat_num = 2130771995;
    }

    /**
     * Color identifiers: 48 consecutive values from 2131099648 (32518 × 65536) to 2131099695.
     * Nothing in the holder links related entries, so each color a caller wants must be named
     * directly.
     */
    public static final class ColorIds {
        public static final int action_text_green_dark = 2131099648;
        public static final int trans_color = 2131099649;
        public static final int theme_lock_color = 2131099650;
        public static final int clear_item_background_color = 2131099651;
        public static final int lock_bg_color = 2131099652;
        public static final int grey_add_person_dark_bk = 2131099653;
        public static final int info_item_title_color = 2131099654;
        public static final int grey_add_person_bk = 2131099655;
        public static final int grey_add_person_txt = 2131099656;
        public static final int grey_add_person_hint_txt = 2131099657;
        public static final int grey_add_person_bar_color = 2131099658;
        public static final int lock_item_border_color = 2131099659;
        public static final int lock_item_bg_color = 2131099660;
        public static final int lock_item_progress_color = 2131099661;
        public static final int lock_item_secondary_progress_color = 2131099662;
        public static final int lock_item_title_color = 2131099663;
        public static final int lock_item_title_color_shadow = 2131099664;
        public static final int lock_item_dianliang_color = 2131099665;
        public static final int lock_item_okcolor = 2131099666;
        public static final int trans_alpha_50_color = 2131099667;
        public static final int trans_alpha_70_color = 2131099668;
        public static final int lock_item_light_check_color = 2131099669;
        public static final int lock_item_wifi_check_color = 2131099670;
        public static final int lock_item_mobile_check_color = 2131099671;
        public static final int lock_item_bluetooth_check_color = 2131099672;
        public static final int lock_item_music_check_color = 2131099673;
        public static final int lock_item_mode_bg_color = 2131099674;
        public static final int lock_item_flash_light_check_color = 2131099675;
        /**
         * First of six theme_item_ entries (2131099676 to 2131099681). The six _selector entries
         * follow in the same order at 2131099682 to 2131099687, so position k in one run pairs
         * with position k in the other, each exactly 6 higher. For example, theme_item_jb is
         * 2131099677 and theme_item_jb_selector is 2131099683.
         */
        public static final int theme_item_defualt = 2131099676;
        public static final int theme_item_jb = 2131099677;
        public static final int theme_item_kk = 2131099678;
        public static final int theme_item_lollipop = 2131099679;
        public static final int theme_item_lollipop1 = 2131099680;
        public static final int theme_item_green = 2131099681;
        public static final int theme_item_defualt_selector = 2131099682;
        public static final int theme_item_jb_selector = 2131099683;
        public static final int theme_item_kk_selector = 2131099684;
        public static final int theme_item_lollipop_selector = 2131099685;
        public static final int theme_item_lollipop_selector1 = 2131099686;
        public static final int theme_item_green_selector = 2131099687;
        public static final int lock_item_doodle_grid_item_bg_normal = 2131099688;
        public static final int lock_item_doodle_grid_item_bg_pressed = 2131099689;
        public static final int lock_item_doodle_grid_item_bg_selected = 2131099690;
        public static final int lock_item_doodle_reply_bg_normal = 2131099691;
        public static final int lock_item_doodle_reply_bg_pressed = 2131099692;
        public static final int grey_add_person_black_bk = 2131099693;
        public static final int grey_add_person_black_bar_color = 2131099694;
        public static final int grey_add_person_black_bar_end_color = 2131099695;
    }

    /**
     * Dimension identifiers: 19 consecutive values from 2131165184 (32519 × 65536) to 2131165202.
     * The four _g entries at the end (2131165199 to 2131165202) are separate values from the
     * un-suffixed names earlier in the block. Code that chooses between the two forms gets
     * different numbers and must name the one it means.
     */
    public static final class DimenIds {
        public static final int CMPlayerTheme_actionBarSize = 2131165184;
        public static final int CMPlayerTheme_shadowXOffset = 2131165185;
        public static final int CMPlayerTheme_shadowYOffset = 2131165186;
        public static final int dialer_olc_small_screen_line_one_text_size = 2131165187;
        public static final int dialer_olc_small_screen_line_one_text_top_margin = 2131165188;
        public static final int dialer_olc_small_screen_line_one_padding = 2131165189;
        public static final int dialer_olc_small_screen_line_two_text_size = 2131165190;
        public static final int dialer_olc_small_screen_line_two_text_top_margin = 2131165191;
        public static final int dialer_olc_small_screen_line_three_text_size = 2131165192;
        public static final int dialer_olc_small_screen_line_three_marginTop = 2131165193;
        public static final int dialer_olc_small_screen_line_four_text_size = 2131165194;
        public static final int dialer_olc_small_screen_line_four_marginTop = 2131165195;
        public static final int dialer_olc_small_screen_ft_text_size = 2131165196;
        public static final int dialer_olc_small_screen_ft_marginTop = 2131165197;
        public static final int info_item_padding_left_max = 2131165198;
        public static final int dialer_olc_small_screen_line_two_text_size_g = 2131165199;
        public static final int dialer_olc_small_screen_line_three_text_size_g = 2131165200;
        public static final int dialer_olc_small_screen_line_four_text_size_g = 2131165201;
        public static final int dialer_olc_small_screen_ft_text_size_g = 2131165202;
    }

    /**
     * Drawable identifiers: 179 consecutive values from 2130837504 (32514 × 65536) to 2130837682.
     * Some names here also exist in ViewIds with another value. If both holders are
     * static-imported on demand, using such a simple name is a compile error for ambiguity, so use
     * qualified names there.
     */
    public static final class DrawableIds {
        public static final int when_mainbutton_show_stoplase_button = 2130837504;
        public static final int when_mainbutton_show_stoplase_button_1 = 2130837505;
        public static final int when_mainbutton_show_stoplase_button_2 = 2130837506;
        /**
         * The run from a1 to z8 has twelve letter prefixes with eight entries each: 96 values from
         * 2130837507 to 2130837602 with no gaps. Within one prefix, digit k has the prefix's first
         * value + k − 1; b1 is 2130837515 and b8 is 2130837522.
         */
        public static final int a1 = 2130837507;
        public static final int a2 = 2130837508;
        public static final int a3 = 2130837509;
        public static final int a4 = 2130837510;
        public static final int a5 = 2130837511;
        public static final int a6 = 2130837512;
        public static final int a7 = 2130837513;
        public static final int a8 = 2130837514;
        public static final int b1 = 2130837515;
        public static final int b2 = 2130837516;
        public static final int b3 = 2130837517;
        public static final int b4 = 2130837518;
        public static final int b5 = 2130837519;
        public static final int b6 = 2130837520;
        public static final int b7 = 2130837521;
        public static final int b8 = 2130837522;
        public static final int d1 = 2130837523;
        public static final int d2 = 2130837524;
        public static final int d3 = 2130837525;
        public static final int d4 = 2130837526;
        public static final int d5 = 2130837527;
        public static final int d6 = 2130837528;
        public static final int d7 = 2130837529;
        public static final int d8 = 2130837530;
        public static final int h1 = 2130837531;
        public static final int h2 = 2130837532;
        public static final int h3 = 2130837533;
        public static final int h4 = 2130837534;
        public static final int h5 = 2130837535;
        public static final int h6 = 2130837536;
        public static final int h7 = 2130837537;
        public static final int h8 = 2130837538;
        public static final int j1 = 2130837539;
        public static final int j2 = 2130837540;
        public static final int j3 = 2130837541;
        public static final int j4 = 2130837542;
        public static final int j5 = 2130837543;
        public static final int j6 = 2130837544;
        public static final int j7 = 2130837545;
        public static final int j8 = 2130837546;
        public static final int l1 = 2130837547;
        public static final int l2 = 2130837548;
        public static final int l3 = 2130837549;
        public static final int l4 = 2130837550;
        public static final int l5 = 2130837551;
        public static final int l6 = 2130837552;
        public static final int l7 = 2130837553;
        public static final int l8 = 2130837554;
        public static final int m1 = 2130837555;
        public static final int m2 = 2130837556;
        public static final int m3 = 2130837557;
        public static final int m4 = 2130837558;
        public static final int m5 = 2130837559;
        public static final int m6 = 2130837560;
        public static final int m7 = 2130837561;
        public static final int m8 = 2130837562;
        public static final int n1 = 2130837563;
        public static final int n2 = 2130837564;
        public static final int n3 = 2130837565;
        public static final int n4 = 2130837566;
        public static final int n5 = 2130837567;
        public static final int n6 = 2130837568;
        public static final int n7 = 2130837569;
        public static final int n8 = 2130837570;
        public static final int o1 = 2130837571;
        public static final int o2 = 2130837572;
        public static final int o3 = 2130837573;
        public static final int o4 = 2130837574;
        public static final int o5 = 2130837575;
        public static final int o6 = 2130837576;
        public static final int o7 = 2130837577;
        public static final int o8 = 2130837578;
        public static final int p1 = 2130837579;
        public static final int p2 = 2130837580;
        public static final int p3 = 2130837581;
        public static final int p4 = 2130837582;
        public static final int p5 = 2130837583;
        public static final int p6 = 2130837584;
        public static final int p7 = 2130837585;
        public static final int p8 = 2130837586;
        public static final int x1 = 2130837587;
        public static final int x2 = 2130837588;
        public static final int x3 = 2130837589;
        public static final int x4 = 2130837590;
        public static final int x5 = 2130837591;
        public static final int x6 = 2130837592;
        public static final int x7 = 2130837593;
        public static final int x8 = 2130837594;
        public static final int z1 = 2130837595;
        public static final int z2 = 2130837596;
        public static final int z3 = 2130837597;
        public static final int z4 = 2130837598;
        public static final int z5 = 2130837599;
        public static final int z6 = 2130837600;
        public static final int z7 = 2130837601;
        public static final int z8 = 2130837602;
        public static final int tor_mode = 2130837603;
        public static final int background_winter = 2130837604;
        public static final int background_spring = 2130837605;
        public static final int background_autumn = 2130837606;
        public static final int background_summer = 2130837607;
        public static final int clock_widget_bg = 2130837608;
        public static final int doodle_default_new_i = 2130837609;
        public static final int clock_widget_tool_bar_bg = 2130837610;
        public static final int more_theme_red_flag = 2130837611;
        public static final int doodle_settings_screen_lock = 2130837612;
        public static final int battery_darkgreen = 2130837613;
        public static final int doodle_default_prev_bg = 2130837614;
        public static final int doodle_default_screen = 2130837615;
        public static final int doodle_btn_selector = 2130837616;
        public static final int arrow = 2130837617;
        public static final int clock_widget_roll_simple_bg = 2130837618;
        public static final int clock_widget_roll_smile_bg = 2130837619;
        public static final int clock_widget_roll_white_bg = 2130837620;
        public static final int doodle_settings_auto = 2130837621;
        public static final int doodle_settings_calendar = 2130837622;
        public static final int doodle_settings_cheerful = 2130837623;
        public static final int doodle_settings_emarrassed = 2130837624;
        public static final int doodle_settings_help = 2130837625;
        public static final int doodle_settings_music = 2130837626;
        /**
         * The four embos_ entries (2130837627 to 2130837630) and the four embos_mask_ _blue
         * entries (2130837631 to 2130837634) use the same 16, 18, 20, 22 order. Each mask is
         * therefore its plain entry plus 4: embos_20 is 2130837629 and embos_mask_20_blue is
         * 2130837633.
         */
        public static final int embos_16 = 2130837627;
        public static final int embos_18 = 2130837628;
        public static final int embos_20 = 2130837629;
        public static final int embos_22 = 2130837630;
        public static final int embos_mask_16_blue = 2130837631;
        public static final int embos_mask_18_blue = 2130837632;
        public static final int embos_mask_20_blue = 2130837633;
        public static final int embos_mask_22_blue = 2130837634;
        public static final int font_orange = 2130837635;
        public static final int clock_widget_weathers_bg = 2130837636;
        public static final int default_theme = 2130837637;
        /**
         * Same simple name as ViewIds.clock_widget_tool_bar_logo, but the value differs:
         * 2130837638 here against 2131230778 there. Passing one where the other is expected gives
         * a number from the wrong table.
         */
        public static final int clock_widget_tool_bar_logo = 2130837638;
        public static final int default_doodle_font = 2130837639;
        public static final int doodle_default_thumbnail = 2130837640;
        public static final int doodle_font_default_thumbnail = 2130837641;
        public static final int doodle_ellipsize_tip_finish_icon = 2130837642;
        public static final int doodle_ellipsize_tip_icon = 2130837643;
        public static final int doodle_ellipsize_tip_icon_3 = 2130837644;
        public static final int doodle_ellipsize_tip_icon_frame_left = 2130837645;
        public static final int doodle_widget_green_bg = 2130837646;
        public static final int clock_widget_samll_bg = 2130837647;
        public static final int doodle_font_font_adapter_indicator_off = 2130837648;
        public static final int doodle_font_font_adapter_indicator_on = 2130837649;
        public static final int doodle_frame = 2130837650;
        public static final int doodle_keybroad_bg = 2130837651;
        public static final int doodle_keybroad_lower = 2130837652;
        public static final int doodle_keybroad_new_bg = 2130837653;
        public static final int doodle_ellipsize_tip_icon_frame_right = 2130837654;
        public static final int doodle_org_back = 2130837655;
        public static final int doodle_paczoom_button = 2130837656;
        public static final int finger_bg = 2130837657;
        public static final int font_list_bg = 2130837658;
        public static final int clock_widget_smile_weather_bg = 2130837659;
        public static final int font_item_selected = 2130837660;
        public static final int font_list = 2130837661;
        public static final int frame_blue = 2130837662;
        public static final int frame_bluew = 2130837663;
        public static final int frame_gray = 2130837664;
        public static final int frame_orange = 2130837665;
        public static final int frame_orangew = 2130837666;
        public static final int frame_purple = 2130837667;
        public static final int frame_pusplew = 2130837668;
        public static final int font = 2130837669;
        public static final int clock_widget_simple_rl_bt_bg = 2130837670;
        public static final int clock_widget_simple_rl_data_layout = 2130837671;
        public static final int clock_widget_simple_rl_time_layout = 2130837672;
        public static final int clock_widget_smile_weather_bt_bg = 2130837673;
        public static final int clock_widget_roll_simple_data_bg = 2130837674;
        public static final int clock_widget_roll_smile_data_bg = 2130837675;
        public static final int clock_widget_roll_white_data_bg = 2130837676;
        public static final int clock_widget_simple_rl_time_otc = 2130837677;
        public static final int clock_widget_roll_notify_layout = 2130837678;
        public static final int clock_widget_roll_weather_layout = 2130837679;
        public static final int clock_widget_roll_simple_layout = 2130837680;
        public static final int clock_widget_weathers_bt_bg = 2130837681;
        /**
         * Last drawable value, base + 178 = 2130837682.
         */
        public static final int clock_widget_logo1 = 2130837682;
    }

    /**
     * View identifiers: 287 consecutive values from 2131230720 (32520 × 65536) to 2131231006. This
     * is the highest block in the file. Its values differ from every value in the other holders,
     * so a view number never equals a drawable, string or color number here, even when the names
     * match.
     */
    public static final class ViewIds {
        public static final int get_more_doodle = 2131230720;
        public static final int mian_topbar = 2131230721;
        public static final int doodle_download_doodle_clock = 2131230722;
        public static final int unlock_guard_icon = 2131230723;
        public static final int doodle_open_newest_version = 2131230724;
        public static final int button_layout = 2131230725;
        public static final int bottom_layout = 2131230726;
        public static final int for_top_layout = 2131230727;
        public static final int prompt_top_layout = 2131230728;
        public static final int lock_line_top_layout = 2131230729;
        public static final int flash_light_container = 2131230730;
        public static final int sound_ctrl_view = 2131230731;
        public static final int mii_main_top = 2131230732;
        public static final int clock_view = 2131230733;
        public static final int indicator_menu_text = 2131230734;
        public static final int liftmenu = 2131230735;
        public static final int sound_circle = 2131230736;
        public static final int fm_button_icon = 2131230737;
        public static final int guide_hint = 2131230738;
        public static final int unlock_logo = 2131230739;
        public static final int item_base_background = 2131230740;
        public static final int item_switcher_icon_button = 2131230741;
        public static final int item_background = 2131230742;
        public static final int item_title = 2131230743;
        public static final int summary_pin = 2131230744;
        public static final int summary_notification_count = 2131230745;
        public static final int summary_notification = 2131230746;
        public static final int summary = 2131230747;
        public static final int connect_status = 2131230748;
        public static final int setting_item_icon = 2131230749;
        public static final int setting_item_title = 2131230750;
        public static final int setting_item_summary = 2131230751;
        public static final int state_error_tips_zoom_controls = 2131230752;
        public static final int state_error_tips_layout = 2131230753;
        public static final int setting_item_icon_foot = 2131230754;
        public static final int setting_item_title_foot = 2131230755;
        public static final int play_pause_btn = 2131230756;
        public static final int play_close_btn = 2131230757;
        public static final int group_title = 2131230758;
        public static final int group_content = 2131230759;
        public static final int set_double_pic_to_show = 2131230760;
        public static final int set_show_last_lock = 2131230761;
        public static final int set_local_folder = 2131230762;
        public static final int set_lock_pattern_type = 2131230763;
        public static final int set_layout_password = 2131230764;
        public static final int sound_charm_jump = 2131230765;
        public static final int sound_charm_gallery = 2131230766;
        public static final int wallpaper_restore_reminder_tip_text = 2131230767;
        public static final int wallpaper_restore_reminder_set_btn = 2131230768;
        public static final int wallpaper_restore_reminder_close_btn = 2131230769;
        public static final int action_abort_btn = 2131230770;
        public static final int action_resume_btn = 2131230771;
        public static final int action_play_btn = 2131230772;
        public static final int action_next_btn = 2131230773;
        public static final int action_prev_btn = 2131230774;
        public static final int action_play_close_btn = 2131230775;
        public static final int clock_widget_tool_bar_layout = 2131230776;
        public static final int clock_widget_tool_bar_settings = 2131230777;
        /**
         * Shares its simple name with DrawableIds.clock_widget_tool_bar_logo, but holds 2131230778
         * rather than 2130837638. Only the qualified holder name tells them apart.
         */
        public static final int clock_widget_tool_bar_logo = 2131230778;
        public static final int clock_widget_tool_bar_setting_frame = 2131230779;
        public static final int clock_widget_notification_cardview = 2131230780;
        public static final int clock_widget_notification_iconview = 2131230781;
        public static final int clock_widget_notification_header1 = 2131230782;
        public static final int clock_widget_notification_message1 = 2131230783;
        public static final int clock_widget_notification_layout = 2131230784;
        public static final int clock_widget_notification_time = 2131230785;
        public static final int clock_widget_notification_date = 2131230786;
        public static final int clock_widget_notification_normal_data_bg = 2131230787;
        public static final int clock_widget_normal_notify_layout_time = 2131230788;
        public static final int clock_widget_normal_notify_layout_time_marks = 2131230789;
        public static final int clock_widget_normal_notify_layout_data_weather = 2131230790;
        public static final int clock_widget_time_layout = 2131230791;
        /**
         * The four clock_widget_time_ entries are consecutive, 2131230792 through 2131230795, in
         * suffix order. Here the suffix and the value order agree, unlike several groups further
         * down.
         */
        public static final int clock_widget_time_1 = 2131230792;
        public static final int clock_widget_time_2 = 2131230793;
        public static final int clock_widget_time_3 = 2131230794;
        public static final int clock_widget_time_4 = 2131230795;
        public static final int clock_widget_time_marks = 2131230796;
        public static final int clock_widget_notify_layout_date = 2131230797;
        public static final int clock_widget_normal_notify_layout_weather = 2131230798;
        public static final int clock_widget_lockscreen_bg = 2131230799;
        public static final int clock_widget_normal_notify_layout_time_indicate = 2131230800;
        public static final int clock_widget_tool_bar_setting_frame_och = 2131230801;
        public static final int clock_widget_logo_egg_theme_bg_anim_vg = 2131230802;
        public static final int clock_widget_logo_egg_theme_bg_anim_b1 = 2131230803;
        public static final int clock_widget_logo_egg_theme_bg_anim_alarm_translate = 2131230804;
        public static final int clock_widget_logo_egg_theme_bg_anim_alarm_hour_hand = 2131230805;
        public static final int clock_widget_logo_egg_theme_bg_anim_b3 = 2131230806;
        public static final int clock_widget_logo_egg_theme_bg_anim_time_bg1 = 2131230807;
        public static final int clock_widget_logo_egg_theme_bg_anim_single_hand = 2131230808;
        public static final int clock_widget_logo_egg_theme_bg_anim_b7 = 2131230809;
        public static final int clock_widget_logo_egg_theme_bg_anim_time_bg2 = 2131230810;
        public static final int clock_widget_logo_egg_theme_bg_anim_second_hand = 2131230811;
        public static final int clock_widget_logo_egg_theme_bg_anim_b11 = 2131230812;
        public static final int clock_widget_logo_egg_theme_bg_anim_time_bg3 = 2131230813;
        public static final int clock_widget_logo_egg_theme_bg_anim_minute_hand = 2131230814;
        public static final int clock_widget_logo_egg_theme_bg_anim_b15 = 2131230815;
        public static final int clock_widget_logo_egg_theme_bg_anim_time_bg4 = 2131230816;
        public static final int clock_widget_logo_egg_theme_bg_anim_pointcenter = 2131230817;
        public static final int clock_widget_logo_egg_theme_bg_anim_center_shadow = 2131230818;
        public static final int clock_widget_logo_egg_theme_bg_anim_normal_icon = 2131230819;
        public static final int clock_widget_logo_egg_theme_bg_anim_color_change_icon = 2131230820;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_icon1 = 2131230821;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_icon2 = 2131230822;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_icon3 = 2131230823;
        public static final int clock_widget_normal_notify_layout_date_text = 2131230824;
        public static final int clock_widget_tool_bar_logo_egg = 2131230825;
        public static final int clock_widget_logo_egg_theme_bg_anim_weather_icon = 2131230826;
        public static final int clock_widget_logo_egg_theme_bg_anim_battery_icon = 2131230827;
        public static final int clock_widget_logo_egg_theme_bg_anim_date = 2131230828;
        /**
         * Suffix numbers in this circle_time group do not follow value order: _t1 is 2131230829,
         * _t3 is 2131230831 and _t2 is 2131230833, with the plain circle_time1 to 4 entries
         * interleaved. Code must name each field rather than offset from one.
         */
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_t1 = 2131230829;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time1 = 2131230830;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_t3 = 2131230831;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time2 = 2131230832;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_t2 = 2131230833;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time3 = 2131230834;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_t4 = 2131230835;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time4 = 2131230836;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_center_circle = 2131230837;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_text = 2131230838;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_gear = 2131230839;
        public static final int clock_widget_tool_bar_logo_egg_dy = 2131230840;
        public static final int logo_show_area = 2131230841;
        public static final int weather_img_egg_bottom = 2131230842;
        public static final int clock_widget_logo_egg_theme_bg_anim_title = 2131230843;
        public static final int clock_widget_logo_egg_theme_bg_anim_sun = 2131230844;
        /**
         * sunRay1 to sunRay4 are consecutive (2131230845 to 2131230848). sunRay5 to sunRay8 start
         * at 2131230854, after the time text and four circle entries, so the eight rays are two
         * runs rather than one.
         */
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay1 = 2131230845;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay2 = 2131230846;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay3 = 2131230847;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay4 = 2131230848;
        public static final int clock_widget_logo_egg_theme_bg_anim_time_text = 2131230849;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_circle1 = 2131230850;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_circle2 = 2131230851;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_circle3 = 2131230852;
        public static final int clock_widget_logo_egg_theme_bg_anim_circle_time_circle4 = 2131230853;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay5 = 2131230854;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay6 = 2131230855;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay7 = 2131230856;
        public static final int clock_widget_logo_egg_theme_bg_anim_sunRay8 = 2131230857;
        public static final int weather_img_egg_bottom_dy_bg = 2131230858;
        /**
         * Values run opposite to the suffix: lockscreen_bg4 is the lowest (2131230859) and
         * lockscreen_bg1 the highest (2131230862).
         */
        public static final int clock_widget_logo_egg_theme_bg_anim_lockscreen_bg4 = 2131230859;
        public static final int clock_widget_logo_egg_theme_bg_anim_lockscreen_bg3 = 2131230860;
        public static final int clock_widget_logo_egg_theme_bg_anim_lockscreen_bg2 = 2131230861;
        public static final int clock_widget_logo_egg_theme_bg_anim_lockscreen_bg1 = 2131230862;
        public static final int clock_widget_logo_egg_theme_bg_anim_layer1 = 2131230863;
        public static final int clock_widget_logo_egg_theme_bg_anim_layer2 = 2131230864;
        public static final int clock_widget_logo_egg_theme_bg_anim_layer3 = 2131230865;
        public static final int clock_widget_logo_egg_theme_bg_anim_layer4 = 2131230866;
        public static final int clock_widget_logo_egg_theme_bg_anim_layer5 = 2131230867;
        public static final int clock_widget_logo_egg_theme_tro = 2131230868;
        public static final int clock_widget_logo_egg_time_egg_theme_bg_image = 2131230869;
        /**
         * The mid_circle entries are out of suffix order and split by time_text_layout:
         * mid_circle1 is 2131230870, mid_circle3 is 2131230872, mid_circle2 is 2131230873 and
         * mid_circle4 is 2131230874.
         */
        public static final int clock_widget_logo_egg_theme_bg_anim_mid_circle1 = 2131230870;
        public static final int time_text_layout = 2131230871;
        public static final int clock_widget_logo_egg_theme_bg_anim_mid_circle3 = 2131230872;
        public static final int clock_widget_logo_egg_theme_bg_anim_mid_circle2 = 2131230873;
        public static final int clock_widget_logo_egg_theme_bg_anim_mid_circle4 = 2131230874;
        public static final int clock_widget_tool_bar_logo_egg_lockscreen = 2131230875;
        public static final int weather_notebook_bg = 2131230876;
        public static final int weather_stamp_bg = 2131230877;
        public static final int calendar_img = 2131230878;
        public static final int time_layout = 2131230879;
        public static final int egg_egg_time_layout = 2131230880;
        public static final int egg_egg_background_image_view = 2131230881;
        public static final int egg_north_right_bottom_button_fx = 2131230882;
        public static final int egg_hat_day_night_switch = 2131230883;
        public static final int egg_hat_weather_layout = 2131230884;
        public static final int egg_hat_weather_icon = 2131230885;
        public static final int egg_hat_date_text = 2131230886;
        public static final int egg_hat_time_layout = 2131230887;
        public static final int clock_widget_tool_bar_home_icon = 2131230888;
        public static final int egg_hat_time_am_pm = 2131230889;
        public static final int egg_hat_date_layout = 2131230890;
        public static final int egg_hat_background_image = 2131230891;
        public static final int egg_north_egg_buttom_layer_fv = 2131230892;
        public static final int egg_hat_and_time_bg = 2131230893;
        public static final int egg_north_weather_egg_buttom_layer_fv = 2131230894;
        public static final int egg_north_bottom_bg = 2131230895;
        public static final int egg_north_time_text = 2131230896;
        public static final int egg_north_top_right_buttom_button = 2131230897;
        public static final int egg_north_bg3_layer = 2131230898;
        public static final int egg_north_bg2_layer = 2131230899;
        public static final int egg_north_bg1_layer = 2131230900;
        public static final int egg_north_fv_date_layout = 2131230901;
        public static final int egg_north_fv_weather_layout = 2131230902;
        public static final int egg_north_text_layout = 2131230903;
        public static final int egg_north_time_layout = 2131230904;
        public static final int egg_north_time_am_pm = 2131230905;
        public static final int egg_north_time_egg_layout = 2131230906;
        public static final int egg_fv_bg_layer = 2131230907;
        public static final int egg_north_bottom_right_icon = 2131230908;
        public static final int egg_night_theme_bg = 2131230909;
        public static final int egg_night_light = 2131230910;
        public static final int other_station_doodle_layout = 2131230911;
        public static final int main_layout = 2131230912;
        public static final int theme_bg = 2131230913;
        /**
         * These touch_eff_ values ascend while their suffixes descend: touch_eff4 is 2131230914,
         * touch_eff3 is 2131230915, touch_eff2 is 2131230916 and touch_eff0 is 2131230917.
         */
        public static final int touch_eff4 = 2131230914;
        public static final int touch_eff3 = 2131230915;
        public static final int touch_eff2 = 2131230916;
        public static final int touch_eff0 = 2131230917;
        public static final int doodle_naviga_layout = 2131230918;
        public static final int corners_bottom_right = 2131230919;
        public static final int corners_top_left = 2131230920;
        public static final int corners_top_right = 2131230921;
        public static final int corners_buttom_left = 2131230922;
        public static final int doodle_top_fl = 2131230923;
        public static final int doodle_button_fl = 2131230924;
        public static final int main_bg = 2131230925;
        public static final int content = 2131230926;
        public static final int theme_bar_logo = 2131230927;
        public static final int bar_logo_bg = 2131230928;
        public static final int bar_home_nav = 2131230929;
        public static final int doodle_main_item_open_doodle_ll = 2131230930;
        public static final int doodle_main_item_open_doodle_iv = 2131230931;
        public static final int doodle_main_item_open_doodle_tv = 2131230932;
        public static final int doodle_main_item_download_doodle_ll = 2131230933;
        public static final int doodle_main_item_car = 2131230934;
        public static final int doodle_main_item_download_doodle_iv = 2131230935;
        public static final int doodle_main_item_download_doodle_tv = 2131230936;
        public static final int doodle_main_item_doodle_guid_tv = 2131230937;
        public static final int doodle_main_screen_button = 2131230938;
        public static final int doodle_main_item_download_doodle_new = 2131230939;
        public static final int lock_showarea = 2131230940;
        public static final int doodle_result_car_result_bar_logo = 2131230941;
        public static final int doodle_result_car_doodle_guide_tv = 2131230942;
        public static final int reply_bg = 2131230943;
        public static final int doodle_result_car_main_bar_title_tv = 2131230944;
        public static final int doodle_general_side_btn_back_ll = 2131230945;
        public static final int doodle_general_side_btn_back_iv = 2131230946;
        public static final int doodle_general_side_btn_back_tv = 2131230947;
        public static final int doodle_vision = 2131230948;
        public static final int doodle_content = 2131230949;
        public static final int unlock_mode_layout = 2131230950;
        public static final int one_img = 2131230951;
        public static final int two_img = 2131230952;
        public static final int lock_to_home_text = 2131230953;
        public static final int unlock_notice_layout_doodle = 2131230954;
        public static final int lock_car = 2131230955;
        public static final int theme_linearlayout = 2131230956;
        public static final int theme_lock_info_backgroud = 2131230957;
        public static final int default_lock = 2131230958;
        public static final int custom_lock = 2131230959;
        public static final int lock_show_time_img = 2131230960;
        public static final int doodle_lockscreen_logo_lv = 2131230961;
        public static final int default_lock_layout = 2131230962;
        public static final int open_doodle = 2131230963;
        public static final int open_doodle_layout_btn = 2131230964;
        public static final int doodle_lock_fl = 2131230965;
        public static final int default_lock_arrow = 2131230966;
        public static final int color_select = 2131230967;
        /**
         * In the onboard gamexml group that follows, declaration order is first, second, fourth,
         * third, fifth. So onboard_fourth_gamexml (2131230973) is below onboard_third_gamexml
         * (2131230974), and the ordinal words can't be turned into offsets.
         */
        public static final int onboad_inst_CancleTextView = 2131230968;
        public static final int onboad_inst_DoneTextView = 2131230969;
        public static final int onboard_scroll_content = 2131230970;
        public static final int onboard_first_gamexml = 2131230971;
        public static final int onboard_second_gamexml = 2131230972;
        public static final int onboard_fourth_gamexml = 2131230973;
        public static final int onboard_third_gamexml = 2131230974;
        public static final int onboard_fifth_gamexml = 2131230975;
        public static final int onboradTextID = 2131230976;
        public static final int onboard_gameimage = 2131230977;
        public static final int onboard_gamexml = 2131230978;
        public static final int onboard_big_normal = 2131230979;
        public static final int small_normal = 2131230980;
        public static final int big_gesture = 2131230981;
        public static final int small_gesture = 2131230982;
        public static final int onboard_normal_pencil = 2131230983;
        public static final int onboard_gesture_pencil = 2131230984;
        public static final int onboard_enter_theme = 2131230985;
        public static final int onboard_movelucy = 2131230986;
        public static final int animDrawableID = 2131230987;
        public static final int onboard_inst_textview_icon_iv = 2131230988;
        public static final int onboard_inst_textview_text_tv = 2131230989;
        public static final int onboard_general_side_btn_select_iv = 2131230990;
        public static final int onboard_inst_start_password_page = 2131230991;
        public static final int bottom_corners_top_right = 2131230992;
        public static final int bothoe_time_text_layout = 2131230993;
        public static final int weather_temp_image = 2131230994;
        public static final int ok_cancel_btn_id = 2131230995;
        public static final int dialog_content = 2131230996;
        public static final int onboard_blank_relativelayout = 2131230997;
        public static final int gamexml_fl_id = 2131230998;
        public static final int paz_fl_id = 2131230999;
        public static final int fontPanelFrill6 = 2131231000;
        public static final int local_doodle_lv = 2131231001;
        public static final int set_font_spinner = 2131231002;
        public static final int fontPanelBackground = 2131231003;
        public static final int fontPanelFrill = 2131231004;
        public static final int fontPanelFrill3 = 2131231005;
        /**
         * Highest value in the whole file, view base + 286 = 2131231006.
         */
        public static final int fontPanelFinishImageView = 2131231006;
    }

    /**
     * Layout identifiers: ten consecutive values from 2130968576 (32516 × 65536) to 2130968585.
     * The three themeweb_activity_tablet_ entries take the last three values, just after
     * themeweb_activity_nonet_layout at 2130968582.
     */
    public static final class LayoutIds {
        public static final int activity_cmbase_clock = 2130968576;
        public static final int common_titlebar_layout = 2130968577;
        public static final int common_video_layout = 2130968578;
        public static final int subthemes_activity_layout = 2130968579;
        public static final int themes_activity_layout = 2130968580;
        public static final int themes_cache_layout = 2130968581;
        public static final int themeweb_activity_nonet_layout = 2130968582;
        public static final int themeweb_activity_tablet_layout = 2130968583;
        public static final int themeweb_activity_tablet_layout_hook = 2130968584;
        public static final int themeweb_activity_tablet_layout_tosecond = 2130968585;
    }

    /**
     * String identifiers: 134 consecutive values from 2131034112 (32517 × 65536) to 2131034245.
     * Declaration order, not name suffix, sets each value: zm_13 is 2131034116, after zm_14
     * through zm_17 at 2131034112 to 2131034115. Numeric suffixes can't be used to compute
     * neighbours.
     */
    public static final class StringIds {
        public static final int zm_14 = 2131034112;
        public static final int zm_15 = 2131034113;
        public static final int zm_16 = 2131034114;
        public static final int zm_17 = 2131034115;
        public static final int zm_13 = 2131034116;
        public static final int zm_zm2 = 2131034117;
        public static final int zm_13cheng2 = 2131034118;
        public static final int zm_13cheng4 = 2131034119;
        public static final int zm_13cheng5 = 2131034120;
        public static final int em_8 = 2131034121;
        public static final int em_9 = 2131034122;
        public static final int zm_t3 = 2131034123;
        public static final int zm_add2 = 2131034124;
        public static final int zm_add4 = 2131034125;
        public static final int zm_add5 = 2131034126;
        public static final int zm_t1 = 2131034127;
        public static final int zm_t2 = 2131034128;
        public static final int zm_y2_2 = 2131034129;
        public static final int em_y2 = 2131034130;
        public static final int doodle_about_feed_commit = 2131034131;
        public static final int doodle_about_report = 2131034132;
        public static final int doodle_about_title = 2131034133;
        public static final int zm_add8 = 2131034134;
        public static final int zm_pay = 2131034135;
        public static final int zm_xs = 2131034136;
        public static final int zm_set = 2131034137;
        public static final int zm_re = 2131034138;
        public static final int zm_set2 = 2131034139;
        public static final int zm_desk3 = 2131034140;
        public static final int zm_desk4 = 2131034141;
        public static final int zm_about = 2131034142;
        public static final int zm_sta = 2131034143;
        public static final int clock_desk = 2131034144;
        public static final int doodle_coin = 2131034145;
        public static final int doodle_main_b3 = 2131034146;
        public static final int file = 2131034147;
        public static final int feedback = 2131034148;
        public static final int source = 2131034149;
        public static final int name = 2131034150;
        public static final int program_id = 2131034151;
        public static final int favorites = 2131034152;
        public static final int cards_set = 2131034153;
        public static final int lookup = 2131034154;
        public static final int doodle_main_b5 = 2131034155;
        public static final int cards_call = 2131034156;
        public static final int cards_show_card = 2131034157;
        public static final int cards_show_cardsdk = 2131034158;
        public static final int cards_text = 2131034159;
        public static final int reply = 2131034160;
        public static final int task_card = 2131034161;
        public static final int task_mian = 2131034162;
        public static final int task_board = 2131034163;
        public static final int task_fast = 2131034164;
        public static final int task_finance = 2131034165;
        public static final int task_life = 2131034166;
        public static final int task_med = 2131034167;
        public static final int task_chat = 2131034168;
        public static final int task_remi = 2131034169;
        public static final int task_bag = 2131034170;
        public static final int task_note = 2131034171;
        public static final int task_safe = 2131034172;
        public static final int task_more = 2131034173;
        public static final int task_copy = 2131034174;
        public static final int zm_s2 = 2131034175;
        public static final int zm_s3 = 2131034176;
        public static final int task_name = 2131034177;
        public static final int task_address = 2131034178;
        public static final int zm_c2_chart = 2131034179;
        public static final int zm_c2_video = 2131034180;
        public static final int zm_c2_list = 2131034181;
        public static final int zm_c2_type = 2131034182;
        public static final int zm_c2_link = 2131034183;
        public static final int zm_c2_up = 2131034184;
        public static final int zm_c2_close = 2131034185;
        public static final int zm_c2_more = 2131034186;
        public static final int zm_c2_setting = 2131034187;
        public static final int zm_c2_append = 2131034188;
        public static final int zm_c2_show_list = 2131034189;
        public static final int zm_c2_start = 2131034190;
        public static final int zm_c2_pause = 2131034191;
        public static final int em_20 = 2131034192;
        public static final int em_22 = 2131034193;
        public static final int em_23 = 2131034194;
        public static final int em_24 = 2131034195;
        public static final int em_background = 2131034196;
        public static final int em_permission = 2131034197;
        public static final int em_preview = 2131034198;
        public static final int em_zhuanti = 2131034199;
        public static final int em_bj_bg = 2131034200;
        public static final int em_bj_mask = 2131034201;
        public static final int em_desk = 2131034202;
        public static final int em_tejia = 2131034203;
        public static final int em_download = 2131034204;
        public static final int doodle_main_a42 = 2131034205;
        public static final int doodle_main_a67 = 2131034206;
        public static final int doodle_guide_a42 = 2131034207;
        public static final int doodle_guide_a45 = 2131034208;
        public static final int doodle_guide_a46 = 2131034209;
        public static final int doodle_guide_a47 = 2131034210;
        public static final int doodle_default_action_bar_title = 2131034211;
        public static final int doodle_sidebar_time_info = 2131034212;
        public static final int doodle_setting_auto_night = 2131034213;
        public static final int timeGod_Animation_setting_layout = 2131034214;
        public static final int setting_item_touch_sound = 2131034215;
        public static final int setting_hide_navigation_bar = 2131034216;
        public static final int more_st_title = 2131034217;
        public static final int more_st_th = 2131034218;
        public static final int more_st_al = 2131034219;
        public static final int cards_push = 2131034220;
        public static final int clock_desk_2 = 2131034221;
        public static final int lock = 2131034222;
        public static final int text3 = 2131034223;
        public static final int text4 = 2131034224;
        public static final int Genius_name = 2131034225;
        public static final int doodle_detail_heightest_code = 2131034226;
        public static final int zm_w1 = 2131034227;
        public static final int zm_w2 = 2131034228;
        public static final int zm_w3 = 2131034229;
        public static final int timeGod_clock_setting_layout = 2131034230;
        public static final int doodle_add_material = 2131034231;
        public static final int clock_qiehuan = 2131034232;
        public static final int clock_qiehuan_detail = 2131034233;
        public static final int doodle_daydream = 2131034234;
        public static final int zm_in3 = 2131034235;
        public static final int zm_m1 = 2131034236;
        public static final int zm_m2 = 2131034237;
        public static final int zm_m3 = 2131034238;
        public static final int zm_change = 2131034239;
        public static final int zm_edgegod = 2131034240;
        public static final int zm_view = 2131034241;
        public static final int cards_language = 2131034242;
        public static final int zm_hh = 2131034243;
        public static final int zm_cc = 2131034244;
        /**
         * Last string value, base + 133 = 2131034245.
         */
        public static final int star_layout_owner_name = 2131034245;
    }

    /**
     * Attribute groups for reading several attributes together. Each int[] lists attribute values
     * in ascending order, and each int constant named Group_attr is that attribute's position in
     * the Group array. Example: Digital is {2130771983, 2130771984, 2130771985, 2130771986}, the
     * AttrIds values of digital_num, digital_start_color, digital_start_radius and
     * digital_start_width, so Digital_digital_start_radius is 2. Reading an index constant does
     * not initialize this class, but reading any array field does, and that also reads the array
     * field from the other package. final fixes only the array references, so every reader shares
     * the same element values.
     */
    public static final class StyleableIds {
        /**
         * The loading dots' attributes: radius, distance, interval and speed, in that order.
         */
        public static final int[] ColorPointMoveLoadingView = com.ixvotec.activesdk.R.styleable.ColorPointMoveLoadingView;
        /**
         * The index constants are declared out of array order, so pair each one with its array by
         * the prefix before the first underscore. CircleSolid holds only 2130771975
         * (AttrIds.circle_solid_color), so 0 is its only valid index.
         */
        public static final int CircleSolid_circle_solid_color = 0;
        /**
         * RadarOuter is {2130771994, 2130771995}: radar_outter_size is the smaller value and takes
         * index 0, shake_repeat_num takes index 1.
         */
        public static final int RadarOuter_radar_outter_size = 0;
        public static final int RadarOuter_shake_repeat_num = 1;
        /**
         * CircleStroke holds stroke_color 2130771976, stroke_width 2130771977 and text_color
         * 2130771978 in that order. That gives indices 0, 1, 2, even though these three constants
         * are declared as width, text color, then stroke color.
         */
        public static final int CircleStroke_circle_stroke_width = 1;
        public static final int CircleStroke_circle_text_color = 2;
        public static final int CircleStroke_circle_stroke_color = 0;
        /**
         * RadarInner is {2130771992, 2130771993}: radar_center_size is index 0 and radar_name_size
         * is index 1.
         */
        public static final int RadarInner_radar_name_size = 1;
        public static final int RadarInner_radar_center_size = 0;
        /**
         * DigitalEnd is {2130771979, 2130771980, 2130771981}. It mixes AttrIds.circle_text_size,
         * which sorts first at index 0, with digital_end_color at 1 and digital_end_radius at 2.
         * digital_end_width is not in this group; it is alone in DigitalWidth.
         */
        public static final int DigitalEnd_digital_end_color = 1;
        public static final int DigitalEnd_circle_text_size = 0;
        public static final int DigitalEnd_digital_end_radius = 2;
        /**
         * Gear is {2130771987, 2130771988}. gear_end_color is the smaller value, so the end color
         * is index 0 and the start color index 1.
         */
        public static final int Gear_gear_start_color = 1;
        public static final int Gear_gear_end_color = 0;
        /**
         * digital_num (2130771983) is below the three digital_start_ values, which is why it is
         * index 0 and the start attributes follow at 1 to 3.
         */
        public static final int Digital_digital_num = 0;
        public static final int Digital_digital_start_color = 1;
        public static final int Digital_digital_start_radius = 2;
        public static final int Digital_digital_start_width = 3;
        /**
         * CircleNumber has one element, AttrIds.circle_num (2130771973), so its only index is 0.
         */
        public static final int CircleNumber_circle_num = 0;
        /**
         * Circle's four values are the first four AttrIds, base through base + 3. Each index is
         * therefore its offset from AttrIds.circle_border_color: circle_color is base + 3, hence
         * 3, and circle_center_color is base + 2, hence 2.
         */
        public static final int Circle_circle_border_width = 1;
        public static final int Circle_circle_border_color = 0;
        public static final int Circle_circle_color = 3;
        public static final int Circle_circle_center_color = 2;
        /**
         * DigitalWidth has the single element 2130771982, AttrIds.digital_end_width, so its index
         * is 0.
         */
        public static final int DigitalWidth_digital_end_width = 0;
        /**
         * Line is {2130771989, 2130771990}: line_end_color is smaller and sits at 0,
         * line_start_color at 1.
         */
        public static final int Line_line_end_color = 0;
        public static final int Line_line_start_color = 1;
        /**
         * The three _SystemAttr indices, 0 to 2, point at the framework values at the front of
         * LineWidth, and line_width follows at 3. Index 3 exists only in the four-element arrays,
         * LineWidth, Digital and Circle. Using it with a shorter array such as Gear throws
         * ArrayIndexOutOfBoundsException, so each index belongs only with its own array.
         */
        public static final int LineWidth_secondSystemAttr = 1;
        public static final int LineWidth_firstSystemAttr = 0;
        public static final int LineWidth_thirdSystemAttr = 2;
        public static final int LineWidth_line_width = 3;
        /**
         * Element order must agree with the index constants above. Swapping these two values
         * without also swapping Gear_gear_end_color and Gear_gear_start_color would make each
         * index read the other attribute.
         */
        public static final int[] Gear = {2130771987, 2130771988};
        /**
         * Four consecutive AttrIds values, 2130771983 to 2130771986, matching Digital_ indices 0
         * to 3.
         */
        public static final int[] Digital = {2130771983, 2130771984, 2130771985, 2130771986};
        /**
         * Single element, AttrIds.circle_num; CircleNumber_circle_num is 0.
         */
        public static final int[] CircleNumber = {2130771973};
        /**
         * AttrIds base through base + 3, in ascending order, matching the four Circle_ indices.
         */
        public static final int[] Circle = {2130771968, 2130771969, 2130771970, 2130771971};
        /**
         * Single element, AttrIds.digital_end_width, read with DigitalWidth_digital_end_width = 0.
         */
        public static final int[] DigitalWidth = {2130771982};
        /**
         * End color before start color because 2130771989 < 2130771990, matching
         * Line_line_end_color = 0 and Line_line_start_color = 1.
         */
        public static final int[] Line = {2130771989, 2130771990};
        // Three framework attributes followed by line_width
        public static final int[] LineWidth = {16842976, 16843049, 16843685, 2130771991};
        /**
         * Single element, AttrIds.circle_solid_color, read with CircleSolid_circle_solid_color =
         * 0.
         */
        public static final int[] CircleSolid = {2130771975};
        /**
         * radar_outter_size then shake_repeat_num, the two highest AttrIds values, matching
         * RadarOuter_ indices 0 and 1.
         */
        public static final int[] RadarOuter = {2130771994, 2130771995};
        /**
         * stroke_color, stroke_width, text_color as three consecutive values from 2130771976,
         * matching CircleStroke_ indices 0, 1 and 2.
         */
        public static final int[] CircleStroke = {2130771976, 2130771977, 2130771978};
        /**
         * radar_center_size then radar_name_size, matching RadarInner_ indices 0 and 1.
         */
        public static final int[] RadarInner = {2130771992, 2130771993};
        /**
         * circle_text_size, digital_end_color and digital_end_radius, three consecutive values
         * from 2130771979, matching DigitalEnd_ indices 0, 1 and 2.
         */
        public static final int[] DigitalEnd = {2130771979, 2130771980, 2130771981};
    }
}
