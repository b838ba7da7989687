/*
 * Maps drawable names to fixed int ids, each held in a public static final field that callers read
 * by class name without any instance. Almost every field has a literal initializer, so it is a
 * compile-time constant and its number is copied into any code that reads it when that code is
 * compiled. The two group fields at the end of the mr_ block get their numbers in the static block
 * instead, so each read of those goes through this class once it has been initialized. Values rise
 * from each line to the next, so no two fields share an id, but the sequence skips numbers at
 * several points.
 */
package app.ui.resources;

/**
 * Declared final so no subclass can be made, and every member is static, so the class is used only
 * through its name, as in DrawableIds.abc_vector_test, and holds no per-instance state.
 */
public final class DrawableIds {
    /**
     * Lowest id in the class. The abc_ fields from here through abc_vector_test run from
     * 2131230727 to 2131230810, which is 84 numbers for 83 fields because one number is skipped
     * further down.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material = 2131230733;
    public static final int abc_btn_default_mtrl_shape = 2131230734;
    public static final int abc_btn_radio_material = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
    public static final int abc_cab_background_internal_bg = 2131230740;
    public static final int abc_cab_background_top_material = 2131230741;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
    public static final int abc_control_background_material = 2131230743;
    public static final int abc_dialog_material_background = 2131230744;
    public static final int abc_edit_text_material = 2131230745;
    public static final int abc_ic_ab_back_material = 2131230746;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
    public static final int abc_ic_clear_material = 2131230748;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
    public static final int abc_ic_go_search_api_material = 2131230750;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
    public static final int abc_ic_menu_overflow_material = 2131230753;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
    public static final int abc_ic_search_api_material = 2131230757;
    public static final int abc_ic_star_black_16dp = 2131230758;
    public static final int abc_ic_star_black_36dp = 2131230759;
    public static final int abc_ic_star_black_48dp = 2131230760;
    public static final int abc_ic_star_half_black_16dp = 2131230761;
    public static final int abc_ic_star_half_black_36dp = 2131230762;
    public static final int abc_ic_star_half_black_48dp = 2131230763;
    public static final int abc_ic_voice_search_api_material = 2131230764;
    public static final int abc_item_background_holo_dark = 2131230765;
    public static final int abc_item_background_holo_light = 2131230766;
    /**
     * The number 2131230767 is skipped between abc_item_background_holo_light (2131230766) and
     * this field, so ids in this block do not form a dense range and one id must not be computed
     * from another by adding an offset across this point.
     */
    public static final int abc_list_divider_mtrl_alpha = 2131230768;
    public static final int abc_list_focused_holo = 2131230769;
    public static final int abc_list_longpressed_holo = 2131230770;
    public static final int abc_list_pressed_holo_dark = 2131230771;
    public static final int abc_list_pressed_holo_light = 2131230772;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230773;
    public static final int abc_list_selector_background_transition_holo_light = 2131230774;
    public static final int abc_list_selector_disabled_holo_dark = 2131230775;
    public static final int abc_list_selector_disabled_holo_light = 2131230776;
    public static final int abc_list_selector_holo_dark = 2131230777;
    public static final int abc_list_selector_holo_light = 2131230778;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;
    public static final int abc_popup_background_mtrl_mult = 2131230780;
    public static final int abc_ratingbar_indicator_material = 2131230781;
    public static final int abc_ratingbar_material = 2131230782;
    public static final int abc_ratingbar_small_material = 2131230783;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230788;
    public static final int abc_seekbar_thumb_material = 2131230789;
    public static final int abc_seekbar_tick_mark_material = 2131230790;
    public static final int abc_seekbar_track_material = 2131230791;
    public static final int abc_spinner_mtrl_am_alpha = 2131230792;
    public static final int abc_spinner_textfield_background_material = 2131230793;
    public static final int abc_switch_thumb_material = 2131230794;
    public static final int abc_switch_track_mtrl_alpha = 2131230795;
    public static final int abc_tab_indicator_material = 2131230796;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
    public static final int abc_text_cursor_material = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230804;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230805;
    public static final int abc_textfield_default_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_material = 2131230809;
    /**
     * Last of the abc_ run at 2131230810; the next field jumps to 2131230978, so 167 numbers lie
     * between the two blocks.
     */
    public static final int abc_vector_test = 2131230810;
    /**
     * Dark and light variants of the same icon sit on adjacent numbers here, dark first:
     * 2131230978 and 2131230979.
     */
    public static final int ic_audiotrack_dark = 2131230978;
    public static final int ic_audiotrack_light = 2131230979;
    /**
     * Jumps from 2131230979 to 2131230991; the close pair again puts dark one below light.
     */
    public static final int ic_dialog_close_dark = 2131230991;
    public static final int ic_dialog_close_light = 2131230992;
    /**
     * Sixteen collapse frames, 00 to 15, on consecutive numbers, so frame n has id 2131231000 + n;
     * for n = 7 that gives 2131231007, which matches ic_group_collapse_07. That arithmetic holds
     * only inside this run of sixteen.
     */
    public static final int ic_group_collapse_00 = 2131231000;
    public static final int ic_group_collapse_01 = 2131231001;
    public static final int ic_group_collapse_02 = 2131231002;
    public static final int ic_group_collapse_03 = 2131231003;
    public static final int ic_group_collapse_04 = 2131231004;
    public static final int ic_group_collapse_05 = 2131231005;
    public static final int ic_group_collapse_06 = 2131231006;
    public static final int ic_group_collapse_07 = 2131231007;
    public static final int ic_group_collapse_08 = 2131231008;
    public static final int ic_group_collapse_09 = 2131231009;
    public static final int ic_group_collapse_10 = 2131231010;
    public static final int ic_group_collapse_11 = 2131231011;
    public static final int ic_group_collapse_12 = 2131231012;
    public static final int ic_group_collapse_13 = 2131231013;
    public static final int ic_group_collapse_14 = 2131231014;
    public static final int ic_group_collapse_15 = 2131231015;
    /**
     * Expand frames continue straight after the last collapse frame, so frame n has id 2131231016
     * + n; n = 15 gives 2131231031, the value on ic_group_expand_15.
     */
    public static final int ic_group_expand_00 = 2131231016;
    public static final int ic_group_expand_01 = 2131231017;
    public static final int ic_group_expand_02 = 2131231018;
    public static final int ic_group_expand_03 = 2131231019;
    public static final int ic_group_expand_04 = 2131231020;
    public static final int ic_group_expand_05 = 2131231021;
    public static final int ic_group_expand_06 = 2131231022;
    public static final int ic_group_expand_07 = 2131231023;
    public static final int ic_group_expand_08 = 2131231024;
    public static final int ic_group_expand_09 = 2131231025;
    public static final int ic_group_expand_10 = 2131231026;
    public static final int ic_group_expand_11 = 2131231027;
    public static final int ic_group_expand_12 = 2131231028;
    public static final int ic_group_expand_13 = 2131231029;
    public static final int ic_group_expand_14 = 2131231030;
    public static final int ic_group_expand_15 = 2131231031;
    /**
     * After a skip from 2131231031 to 2131231038, three dark/light pairs follow on six consecutive
     * numbers, each dark variant one below its light variant.
     */
    public static final int ic_media_pause_dark = 2131231038;
    public static final int ic_media_pause_light = 2131231039;
    public static final int ic_media_play_dark = 2131231040;
    public static final int ic_media_play_light = 2131231041;
    public static final int ic_media_stop_dark = 2131231042;
    public static final int ic_media_stop_light = 2131231043;
    /**
     * Frames 00 to 30 come in dark/light pairs, so frame n has dark id 2131231048 + 2n and light
     * id one higher; n = 15 gives 2131231078 and 2131231079, matching the lines for frame 15. The
     * 31 frames take 62 numbers, ending at 2131231109 with ic_mr_button_connected_30_light.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231048;
    public static final int ic_mr_button_connected_00_light = 2131231049;
    public static final int ic_mr_button_connected_01_dark = 2131231050;
    public static final int ic_mr_button_connected_01_light = 2131231051;
    public static final int ic_mr_button_connected_02_dark = 2131231052;
    public static final int ic_mr_button_connected_02_light = 2131231053;
    public static final int ic_mr_button_connected_03_dark = 2131231054;
    public static final int ic_mr_button_connected_03_light = 2131231055;
    public static final int ic_mr_button_connected_04_dark = 2131231056;
    public static final int ic_mr_button_connected_04_light = 2131231057;
    public static final int ic_mr_button_connected_05_dark = 2131231058;
    public static final int ic_mr_button_connected_05_light = 2131231059;
    public static final int ic_mr_button_connected_06_dark = 2131231060;
    public static final int ic_mr_button_connected_06_light = 2131231061;
    public static final int ic_mr_button_connected_07_dark = 2131231062;
    public static final int ic_mr_button_connected_07_light = 2131231063;
    public static final int ic_mr_button_connected_08_dark = 2131231064;
    public static final int ic_mr_button_connected_08_light = 2131231065;
    public static final int ic_mr_button_connected_09_dark = 2131231066;
    public static final int ic_mr_button_connected_09_light = 2131231067;
    public static final int ic_mr_button_connected_10_dark = 2131231068;
    public static final int ic_mr_button_connected_10_light = 2131231069;
    public static final int ic_mr_button_connected_11_dark = 2131231070;
    public static final int ic_mr_button_connected_11_light = 2131231071;
    public static final int ic_mr_button_connected_12_dark = 2131231072;
    public static final int ic_mr_button_connected_12_light = 2131231073;
    public static final int ic_mr_button_connected_13_dark = 2131231074;
    public static final int ic_mr_button_connected_13_light = 2131231075;
    public static final int ic_mr_button_connected_14_dark = 2131231076;
    public static final int ic_mr_button_connected_14_light = 2131231077;
    public static final int ic_mr_button_connected_15_dark = 2131231078;
    public static final int ic_mr_button_connected_15_light = 2131231079;
    public static final int ic_mr_button_connected_16_dark = 2131231080;
    public static final int ic_mr_button_connected_16_light = 2131231081;
    public static final int ic_mr_button_connected_17_dark = 2131231082;
    public static final int ic_mr_button_connected_17_light = 2131231083;
    public static final int ic_mr_button_connected_18_dark = 2131231084;
    public static final int ic_mr_button_connected_18_light = 2131231085;
    public static final int ic_mr_button_connected_19_dark = 2131231086;
    public static final int ic_mr_button_connected_19_light = 2131231087;
    public static final int ic_mr_button_connected_20_dark = 2131231088;
    public static final int ic_mr_button_connected_20_light = 2131231089;
    public static final int ic_mr_button_connected_21_dark = 2131231090;
    public static final int ic_mr_button_connected_21_light = 2131231091;
    public static final int ic_mr_button_connected_22_dark = 2131231092;
    public static final int ic_mr_button_connected_22_light = 2131231093;
    public static final int ic_mr_button_connected_23_dark = 2131231094;
    public static final int ic_mr_button_connected_23_light = 2131231095;
    public static final int ic_mr_button_connected_24_dark = 2131231096;
    public static final int ic_mr_button_connected_24_light = 2131231097;
    public static final int ic_mr_button_connected_25_dark = 2131231098;
    public static final int ic_mr_button_connected_25_light = 2131231099;
    public static final int ic_mr_button_connected_26_dark = 2131231100;
    public static final int ic_mr_button_connected_26_light = 2131231101;
    public static final int ic_mr_button_connected_27_dark = 2131231102;
    public static final int ic_mr_button_connected_27_light = 2131231103;
    public static final int ic_mr_button_connected_28_dark = 2131231104;
    public static final int ic_mr_button_connected_28_light = 2131231105;
    public static final int ic_mr_button_connected_29_dark = 2131231106;
    public static final int ic_mr_button_connected_29_light = 2131231107;
    public static final int ic_mr_button_connected_30_dark = 2131231108;
    public static final int ic_mr_button_connected_30_light = 2131231109;
    /**
     * The connecting frames start on the number right after the last connected frame, so frame n
     * has dark id 2131231110 + 2n and light id one higher; n = 30 gives 2131231170 and 2131231171,
     * the last pair in this run.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231110;
    public static final int ic_mr_button_connecting_00_light = 2131231111;
    public static final int ic_mr_button_connecting_01_dark = 2131231112;
    public static final int ic_mr_button_connecting_01_light = 2131231113;
    public static final int ic_mr_button_connecting_02_dark = 2131231114;
    public static final int ic_mr_button_connecting_02_light = 2131231115;
    public static final int ic_mr_button_connecting_03_dark = 2131231116;
    public static final int ic_mr_button_connecting_03_light = 2131231117;
    public static final int ic_mr_button_connecting_04_dark = 2131231118;
    public static final int ic_mr_button_connecting_04_light = 2131231119;
    public static final int ic_mr_button_connecting_05_dark = 2131231120;
    public static final int ic_mr_button_connecting_05_light = 2131231121;
    public static final int ic_mr_button_connecting_06_dark = 2131231122;
    public static final int ic_mr_button_connecting_06_light = 2131231123;
    public static final int ic_mr_button_connecting_07_dark = 2131231124;
    public static final int ic_mr_button_connecting_07_light = 2131231125;
    public static final int ic_mr_button_connecting_08_dark = 2131231126;
    public static final int ic_mr_button_connecting_08_light = 2131231127;
    public static final int ic_mr_button_connecting_09_dark = 2131231128;
    public static final int ic_mr_button_connecting_09_light = 2131231129;
    public static final int ic_mr_button_connecting_10_dark = 2131231130;
    public static final int ic_mr_button_connecting_10_light = 2131231131;
    public static final int ic_mr_button_connecting_11_dark = 2131231132;
    public static final int ic_mr_button_connecting_11_light = 2131231133;
    public static final int ic_mr_button_connecting_12_dark = 2131231134;
    public static final int ic_mr_button_connecting_12_light = 2131231135;
    public static final int ic_mr_button_connecting_13_dark = 2131231136;
    public static final int ic_mr_button_connecting_13_light = 2131231137;
    public static final int ic_mr_button_connecting_14_dark = 2131231138;
    public static final int ic_mr_button_connecting_14_light = 2131231139;
    public static final int ic_mr_button_connecting_15_dark = 2131231140;
    public static final int ic_mr_button_connecting_15_light = 2131231141;
    public static final int ic_mr_button_connecting_16_dark = 2131231142;
    public static final int ic_mr_button_connecting_16_light = 2131231143;
    public static final int ic_mr_button_connecting_17_dark = 2131231144;
    public static final int ic_mr_button_connecting_17_light = 2131231145;
    public static final int ic_mr_button_connecting_18_dark = 2131231146;
    public static final int ic_mr_button_connecting_18_light = 2131231147;
    public static final int ic_mr_button_connecting_19_dark = 2131231148;
    public static final int ic_mr_button_connecting_19_light = 2131231149;
    public static final int ic_mr_button_connecting_20_dark = 2131231150;
    public static final int ic_mr_button_connecting_20_light = 2131231151;
    public static final int ic_mr_button_connecting_21_dark = 2131231152;
    public static final int ic_mr_button_connecting_21_light = 2131231153;
    public static final int ic_mr_button_connecting_22_dark = 2131231154;
    public static final int ic_mr_button_connecting_22_light = 2131231155;
    public static final int ic_mr_button_connecting_23_dark = 2131231156;
    public static final int ic_mr_button_connecting_23_light = 2131231157;
    public static final int ic_mr_button_connecting_24_dark = 2131231158;
    public static final int ic_mr_button_connecting_24_light = 2131231159;
    public static final int ic_mr_button_connecting_25_dark = 2131231160;
    public static final int ic_mr_button_connecting_25_light = 2131231161;
    public static final int ic_mr_button_connecting_26_dark = 2131231162;
    public static final int ic_mr_button_connecting_26_light = 2131231163;
    public static final int ic_mr_button_connecting_27_dark = 2131231164;
    public static final int ic_mr_button_connecting_27_light = 2131231165;
    public static final int ic_mr_button_connecting_28_dark = 2131231166;
    public static final int ic_mr_button_connecting_28_light = 2131231167;
    public static final int ic_mr_button_connecting_29_dark = 2131231168;
    public static final int ic_mr_button_connecting_29_light = 2131231169;
    public static final int ic_mr_button_connecting_30_dark = 2131231170;
    public static final int ic_mr_button_connecting_30_light = 2131231171;
    /**
     * Two more dark/light pairs on 2131231172 to 2131231175, then ic_mr_button_grey at 2131231176
     * stands alone with no dark or light partner.
     */
    public static final int ic_mr_button_disabled_dark = 2131231172;
    public static final int ic_mr_button_disabled_light = 2131231173;
    public static final int ic_mr_button_disconnected_dark = 2131231174;
    public static final int ic_mr_button_disconnected_light = 2131231175;
    public static final int ic_mr_button_grey = 2131231176;
    /**
     * Numbers follow the names in alphabetical order rather than dark/light pairing: speaker_dark,
     * speaker_group_dark, speaker_group_light, speaker_light take 2131231193 to 2131231196, so
     * speaker_dark and speaker_light are three apart rather than one, and the dark id plus one
     * rule does not hold here.
     */
    public static final int ic_vol_type_speaker_dark = 2131231193;
    public static final int ic_vol_type_speaker_group_dark = 2131231194;
    public static final int ic_vol_type_speaker_group_light = 2131231195;
    public static final int ic_vol_type_speaker_light = 2131231196;
    public static final int ic_vol_type_tv_dark = 2131231197;
    public static final int ic_vol_type_tv_light = 2131231198;
    /**
     * The mr_ block starts at 2131231222 after a skip from 2131231198, and runs on consecutive
     * numbers through 2131231241 once the two group fields assigned in the static block are
     * counted.
     */
    public static final int mr_button_connected_dark = 2131231222;
    public static final int mr_button_connected_light = 2131231223;
    public static final int mr_button_connecting_dark = 2131231224;
    public static final int mr_button_connecting_light = 2131231225;
    public static final int mr_button_dark = 2131231226;
    public static final int mr_button_light = 2131231227;
    public static final int mr_dialog_close_dark = 2131231228;
    public static final int mr_dialog_close_light = 2131231229;
    public static final int mr_dialog_material_background_dark = 2131231230;
    public static final int mr_dialog_material_background_light = 2131231231;
    /**
     * A blank final with no initializer, so it is not a constant expression: it cannot be used as
     * a switch case label or an annotation value, unlike the literal fields around it. Its number,
     * 2131231232, is set in the static block below and falls between
     * mr_dialog_material_background_light (2131231231) and mr_media_pause_dark (2131231234).
     */
    public static final int mr_group_collapse;
    /**
     * Same blank-final rule as mr_group_collapse; it receives 2131231233 in the static block, the
     * one number left between its neighbours.
     */
    public static final int mr_group_expand;
    public static final int mr_media_pause_dark = 2131231234;
    public static final int mr_media_pause_light = 2131231235;
    public static final int mr_media_play_dark = 2131231236;
    public static final int mr_media_play_light = 2131231237;
    public static final int mr_media_stop_dark = 2131231238;
    public static final int mr_media_stop_light = 2131231239;
    public static final int mr_vol_type_audiotrack_dark = 2131231240;
    public static final int mr_vol_type_audiotrack_light = 2131231241;
    /**
     * The notification_ fields run on consecutive numbers from 2131231249 to 2131231259, after a
     * skip from 2131231241.
     */
    public static final int notification_action_background = 2131231249;
    public static final int notification_bg = 2131231250;
    public static final int notification_bg_low = 2131231251;
    public static final int notification_bg_low_normal = 2131231252;
    public static final int notification_bg_low_pressed = 2131231253;
    public static final int notification_bg_normal = 2131231254;
    public static final int notification_bg_normal_pressed = 2131231255;
    public static final int notification_icon_background = 2131231256;
    public static final int notification_template_icon_bg = 2131231257;
    public static final int notification_template_icon_low_bg = 2131231258;
    public static final int notification_tile_bg = 2131231259;
    /**
     * 2131231260 is skipped between notification_tile_bg (2131231259) and this field.
     */
    public static final int notify_panel_notification_icon_bg = 2131231261;
    /**
     * A skip of 100 numbers follows 2131231261; the tooltip pair then sits on 2131231362 and
     * 2131231363.
     */
    public static final int tooltip_frame_dark = 2131231362;
    /**
     * Highest id in the class.
     */
    public static final int tooltip_frame_light = 2131231363;

    // Assigned here so these ids are not inlined as compile-time constants
    static {
        // The language requires each blank static final above to be assigned exactly once here, so
        // leaving out an assignment or adding a second one fails to compile, and any new field
        // declared without an initializer needs a line in this block. The block runs once, when
        // the class is initialized on the first read of any field that is not a constant, so
        // callers always see 2131231232 and never the default 0. Because the number is read at run
        // time, a change here reaches callers without recompiling them, while a change to a
        // literal above reaches them only after they are recompiled.
        mr_group_collapse = 2131231232;
        // 2131231233, one above mr_group_collapse and one below mr_media_pause_dark, so the mr_
        // run stays consecutive.
        mr_group_expand = 2131231233;
    }
}
