/*
 * Holds a fixed table of named int constants, grouped by name prefix, with no methods and no
 * state; other code reads a field to get its number. Every field is public static final with a
 * literal initializer, so each is a compile-time constant that javac copies into any class using
 * it, and a changed value here reaches already-compiled callers only once they are rebuilt. The
 * values in this class are distinct and rise strictly in source order, and none of them falls in
 * the ranges used by Id or Layout2.
 */
package com.valtavia.addresspicker;

/**
 * Declared final so it cannot be subclassed; it declares no constructor, so Java supplies a public
 * no-argument one, but an instance holds nothing, and every constant is reached through the class
 * name, as in Drawable.white_rounded_corner.
 */
public final class Drawable {

    /**
     * Stands apart from the cast_ run below: its value 2131230838 is eleven lower than that run's
     * first value 2131230849, so the two are not adjacent.
     */
    public static final int blue_button_rounded_corner = 2131230838;

    /**
     * Starts a run of 54 cast_ constants whose values step by exactly one, from 2131230849 here to
     * 2131230902 on cast_skip_ad_label_border; the run has no holes, so a new name placed inside
     * it needs a value outside 2131230849 to 2131230902 or it would repeat one already taken.
     */
    public static final int cast_abc_scrubber_control_off_mtrl_alpha = 2131230849;
    public static final int cast_abc_scrubber_control_to_pressed_mtrl_000 = 2131230850;
    public static final int cast_abc_scrubber_control_to_pressed_mtrl_005 = 2131230851;
    public static final int cast_abc_scrubber_primary_mtrl_alpha = 2131230852;
    public static final int cast_album_art_placeholder = 2131230853;
    public static final int cast_album_art_placeholder_large = 2131230854;
    public static final int cast_expanded_controller_actionbar_bg_gradient_light = 2131230855;
    public static final int cast_expanded_controller_bg_gradient_light = 2131230856;
    public static final int cast_expanded_controller_seekbar_thumb = 2131230857;
    public static final int cast_expanded_controller_seekbar_track = 2131230858;
    public static final int cast_ic_expanded_controller_closed_caption = 2131230859;
    public static final int cast_ic_expanded_controller_forward30 = 2131230860;
    public static final int cast_ic_expanded_controller_mute = 2131230861;
    public static final int cast_ic_expanded_controller_pause = 2131230862;
    public static final int cast_ic_expanded_controller_play = 2131230863;
    public static final int cast_ic_expanded_controller_rewind30 = 2131230864;
    public static final int cast_ic_expanded_controller_skip_next = 2131230865;
    public static final int cast_ic_expanded_controller_skip_previous = 2131230866;
    public static final int cast_ic_expanded_controller_stop = 2131230867;
    public static final int cast_ic_mini_controller_closed_caption = 2131230868;
    public static final int cast_ic_mini_controller_forward30 = 2131230869;
    public static final int cast_ic_mini_controller_mute = 2131230870;
    public static final int cast_ic_mini_controller_pause = 2131230871;
    public static final int cast_ic_mini_controller_pause_large = 2131230872;
    public static final int cast_ic_mini_controller_play = 2131230873;
    public static final int cast_ic_mini_controller_play_large = 2131230874;
    public static final int cast_ic_mini_controller_rewind30 = 2131230875;
    public static final int cast_ic_mini_controller_skip_next = 2131230876;
    public static final int cast_ic_mini_controller_skip_prev = 2131230877;
    public static final int cast_ic_mini_controller_stop = 2131230878;
    public static final int cast_ic_mini_controller_stop_large = 2131230879;
    /**
     * The suffixes 0, 1 and 2 on these three names line up with their values: each equals
     * 2131230880 plus the suffix, so cast_ic_notification_2 is 2131230880 + 2 = 2131230882.
     * Nothing in the class enforces this, so callers should read the field rather than add to the
     * first value.
     */
    public static final int cast_ic_notification_0 = 2131230880;
    public static final int cast_ic_notification_1 = 2131230881;
    public static final int cast_ic_notification_2 = 2131230882;
    public static final int cast_ic_notification_connecting = 2131230883;
    public static final int cast_ic_notification_disconnect = 2131230884;
    public static final int cast_ic_notification_forward = 2131230885;
    public static final int cast_ic_notification_forward10 = 2131230886;
    public static final int cast_ic_notification_forward30 = 2131230887;
    public static final int cast_ic_notification_on = 2131230888;
    public static final int cast_ic_notification_pause = 2131230889;
    public static final int cast_ic_notification_play = 2131230890;
    public static final int cast_ic_notification_rewind = 2131230891;
    public static final int cast_ic_notification_rewind10 = 2131230892;
    public static final int cast_ic_notification_rewind30 = 2131230893;
    public static final int cast_ic_notification_skip_next = 2131230894;
    public static final int cast_ic_notification_skip_prev = 2131230895;
    public static final int cast_ic_notification_small_icon = 2131230896;
    public static final int cast_ic_notification_stop_live_stream = 2131230897;
    public static final int cast_ic_stop_circle_filled_grey600 = 2131230898;
    public static final int cast_ic_stop_circle_filled_white = 2131230899;
    public static final int cast_mini_controller_gradient_light = 2131230900;
    public static final int cast_mini_controller_progress_drawable = 2131230901;
    public static final int cast_skip_ad_label_border = 2131230902;

    /**
     * Starts a second unbroken run of 19 common_ constants, 2131230913 to 2131230931; the last
     * cast_ value 2131230902 is 11 lower, so ten values between the two runs are taken by no field
     * here.
     */
    public static final int common_full_open_on_phone = 2131230913;
    public static final int common_google_signin_btn_icon_dark = 2131230914;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230915;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230916;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230917;
    public static final int common_google_signin_btn_icon_disabled = 2131230918;
    public static final int common_google_signin_btn_icon_light = 2131230919;
    public static final int common_google_signin_btn_icon_light_focused = 2131230920;
    public static final int common_google_signin_btn_icon_light_normal = 2131230921;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230922;
    public static final int common_google_signin_btn_text_dark = 2131230923;
    public static final int common_google_signin_btn_text_dark_focused = 2131230924;
    public static final int common_google_signin_btn_text_dark_normal = 2131230925;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230926;
    public static final int common_google_signin_btn_text_disabled = 2131230927;
    public static final int common_google_signin_btn_text_light = 2131230928;
    public static final int common_google_signin_btn_text_light_focused = 2131230929;
    public static final int common_google_signin_btn_text_light_normal = 2131230930;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230931;

    /**
     * These two googleg_ values are adjacent, 2131230962 and 2131230963, and stand 31 above the
     * end of the common_ run.
     */
    public static final int googleg_disabled_color_18 = 2131230962;
    public static final int googleg_standard_color_18 = 2131230963;

    /**
     * The ic_ group is not one run: the two launcher entries take 2131231035 and 2131231036, the
     * next entry jumps 144 to 2131231180, and after that only 2131231185 to 2131231188 are
     * consecutive, with 2131231183 and 2131231190 on their own.
     */
    public static final int ic_launcher_background = 2131231035;
    public static final int ic_launcher_foreground = 2131231036;
    public static final int ic_my_location_black_24dp = 2131231180;
    public static final int ic_place_red_800_24dp = 2131231183;
    public static final int ic_plusone_medium_off_client = 2131231185;
    public static final int ic_plusone_small_off_client = 2131231186;
    public static final int ic_plusone_standard_off_client = 2131231187;
    public static final int ic_plusone_tall_off_client = 2131231188;
    public static final int ic_search_black_24dp = 2131231190;

    /**
     * Four adjacent values, 2131231268 to 2131231271, shared by the places_ and powered_by_ names.
     */
    public static final int places_ic_clear = 2131231268;
    public static final int places_ic_search = 2131231269;
    public static final int powered_by_google_dark = 2131231270;
    public static final int powered_by_google_light = 2131231271;

    /**
     * Starts the longest unbroken run in the class: 41 quantum_ constants from 2131231280 to
     * 2131231320, one apart, so as with the cast_ run, no value inside that span is free.
     */
    public static final int quantum_ic_art_track_grey600_48 = 2131231280;
    public static final int quantum_ic_bigtop_updates_white_24 = 2131231281;
    public static final int quantum_ic_cast_connected_white_24 = 2131231282;
    public static final int quantum_ic_cast_white_36 = 2131231283;
    public static final int quantum_ic_clear_white_24 = 2131231284;
    public static final int quantum_ic_closed_caption_grey600_36 = 2131231285;
    public static final int quantum_ic_closed_caption_white_36 = 2131231286;
    public static final int quantum_ic_forward_10_white_24 = 2131231287;
    public static final int quantum_ic_forward_30_grey600_36 = 2131231288;
    public static final int quantum_ic_forward_30_white_24 = 2131231289;
    public static final int quantum_ic_forward_30_white_36 = 2131231290;
    public static final int quantum_ic_keyboard_arrow_down_white_36 = 2131231291;
    public static final int quantum_ic_pause_circle_filled_grey600_36 = 2131231292;
    public static final int quantum_ic_pause_circle_filled_white_36 = 2131231293;
    public static final int quantum_ic_pause_grey600_36 = 2131231294;
    public static final int quantum_ic_pause_grey600_48 = 2131231295;
    public static final int quantum_ic_pause_white_24 = 2131231296;
    public static final int quantum_ic_play_arrow_grey600_36 = 2131231297;
    public static final int quantum_ic_play_arrow_grey600_48 = 2131231298;
    public static final int quantum_ic_play_arrow_white_24 = 2131231299;
    public static final int quantum_ic_play_circle_filled_grey600_36 = 2131231300;
    public static final int quantum_ic_play_circle_filled_white_36 = 2131231301;
    public static final int quantum_ic_refresh_white_24 = 2131231302;
    public static final int quantum_ic_replay_10_white_24 = 2131231303;
    public static final int quantum_ic_replay_30_grey600_36 = 2131231304;
    public static final int quantum_ic_replay_30_white_24 = 2131231305;
    public static final int quantum_ic_replay_30_white_36 = 2131231306;
    public static final int quantum_ic_replay_white_24 = 2131231307;
    public static final int quantum_ic_skip_next_grey600_36 = 2131231308;
    public static final int quantum_ic_skip_next_white_24 = 2131231309;
    public static final int quantum_ic_skip_next_white_36 = 2131231310;
    public static final int quantum_ic_skip_previous_grey600_36 = 2131231311;
    public static final int quantum_ic_skip_previous_white_24 = 2131231312;
    public static final int quantum_ic_skip_previous_white_36 = 2131231313;
    public static final int quantum_ic_stop_grey600_36 = 2131231314;
    public static final int quantum_ic_stop_grey600_48 = 2131231315;
    public static final int quantum_ic_stop_white_24 = 2131231316;
    public static final int quantum_ic_volume_off_grey600_36 = 2131231317;
    public static final int quantum_ic_volume_off_white_36 = 2131231318;
    public static final int quantum_ic_volume_up_grey600_36 = 2131231319;
    public static final int quantum_ic_volume_up_white_36 = 2131231320;

    /**
     * The last two values are 2131231331 and 2131231385; the larger one is the highest in the
     * class and sits 64905 below Id's lowest value, 2131296290.
     */
    public static final int round_corner_bg_yellow = 2131231331;
    public static final int white_rounded_corner = 2131231385;
}
