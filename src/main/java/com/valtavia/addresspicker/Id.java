/*
 * Maps names to int constants in one flat list, with no methods and no state, in the same way as
 * Drawable. Each field is a public static final int with a literal, so it is a compile-time
 * constant that callers inline, and it can serve as a switch case label or an annotation value.
 * The values are distinct and strictly ascending in source order, from 2131296290 to 2131297237.
 * All of them lie above every Drawable value and below every Layout2 value, so a value from this
 * class never equals one from the other two.
 */
package com.valtavia.addresspicker;

/**
 * Final, with only static members. A switch on one int can use several of these fields as case
 * labels because their values differ; two equal values would be rejected at compile time as
 * duplicate labels.
 */
public final class Id {
    /**
     * The ad_ entries run from 2131296290 to 2131296293 one apart; address then skips 2131296294
     * and takes 2131296295.
     */
    public static final int ad_container = 2131296290;
    public static final int ad_image_view = 2131296291;
    public static final int ad_in_progress_label = 2131296292;
    public static final int ad_label = 2131296293;
    public static final int address = 2131296295;
    public static final int adjust_height = 2131296296;
    public static final int adjust_width = 2131296297;
    public static final int android_pay = 2131296304;
    public static final int android_pay_dark = 2131296305;
    public static final int android_pay_light = 2131296306;
    public static final int android_pay_light_with_border = 2131296307;
    public static final int audio_list_view = 2131296312;
    public static final int auto = 2131296313;
    public static final int background_image_view = 2131296316;
    public static final int background_place_holder_image_view = 2131296317;
    public static final int blurred_background_image_view = 2131296321;
    public static final int book_now = 2131296322;
    public static final int button = 2131296353;
    /**
     * button_0 to button_3 take 2131296355 to 2131296358, so each is the first value plus its
     * suffix; for example, button_3 is 2131296355 + 3. The plain button entry at 2131296353 is two
     * below button_0, not one, so the pattern does not reach back to it.
     */
    public static final int button_0 = 2131296355;
    public static final int button_1 = 2131296356;
    public static final int button_2 = 2131296357;
    public static final int button_3 = 2131296358;
    public static final int button_play_pause_toggle = 2131296359;
    public static final int buyButton = 2131296361;
    public static final int buy_now = 2131296362;
    public static final int buy_with = 2131296363;
    public static final int buy_with_google = 2131296364;
    /**
     * Thirteen cast_ entries run without a hole from 2131296374 to 2131296386, so
     * cast_notification_id ends the run at 2131296374 + 12.
     */
    public static final int cast_button_type_closed_caption = 2131296374;
    public static final int cast_button_type_custom = 2131296375;
    public static final int cast_button_type_empty = 2131296376;
    public static final int cast_button_type_forward_30_seconds = 2131296377;
    public static final int cast_button_type_mute_toggle = 2131296378;
    public static final int cast_button_type_play_pause_toggle = 2131296379;
    public static final int cast_button_type_rewind_30_seconds = 2131296380;
    public static final int cast_button_type_skip_next = 2131296381;
    public static final int cast_button_type_skip_previous = 2131296382;
    public static final int cast_featurehighlight_help_text_body_view = 2131296383;
    public static final int cast_featurehighlight_help_text_header_view = 2131296384;
    public static final int cast_featurehighlight_view = 2131296385;
    public static final int cast_notification_id = 2131296386;
    public static final int center = 2131296388;
    public static final int classic = 2131296399;
    public static final int contact = 2131296407;
    public static final int container_all = 2131296409;
    public static final int container_current = 2131296410;
    public static final int controllers = 2131296413;
    public static final int crash_reporting_present = 2131296416;
    public static final int dark = 2131296427;
    public static final int date = 2131296429;
    public static final int demote_common_words = 2131296434;
    public static final int demote_rfc822_hostnames = 2131296435;
    public static final int donate_with = 2131296447;
    public static final int donate_with_google = 2131296448;
    public static final int email = 2131296451;
    public static final int end_text = 2131296454;
    public static final int expanded_controller_layout = 2131296497;
    public static final int google_wallet_classic = 2131296528;
    public static final int google_wallet_grayscale = 2131296529;
    public static final int google_wallet_monochrome = 2131296530;
    public static final int grayscale = 2131296531;
    public static final int holo_dark = 2131296540;
    public static final int holo_light = 2131296541;
    public static final int html = 2131296544;
    public static final int hybrid = 2131296545;
    public static final int icon_only = 2131296548;
    public static final int icon_uri = 2131296549;
    public static final int icon_view = 2131296550;
    public static final int imgCurrentloc = 2131296559;
    public static final int imgSearch = 2131296560;
    public static final int index_entity_types = 2131296571;
    public static final int instant_message = 2131296574;
    /**
     * Five intent_ entries take the consecutive values 2131296575 to 2131296579 in the order they
     * are listed.
     */
    public static final int intent_action = 2131296575;
    public static final int intent_activity = 2131296576;
    public static final int intent_data = 2131296577;
    public static final int intent_data_id = 2131296578;
    public static final int intent_extra_data = 2131296579;
    public static final int large_icon_uri = 2131296621;
    public static final int light = 2131296623;
    public static final int listview_background_shape = 2131296638;
    public static final int live_stream_indicator = 2131296641;
    public static final int live_stream_seek_bar = 2131296642;
    public static final int loading_indicator = 2131296734;
    public static final int logo_only = 2131296737;
    public static final int map = 2131296743;
    public static final int match_global_nicknames = 2131296745;
    public static final int match_parent = 2131296746;
    public static final int monochrome = 2131296753;
    public static final int none = 2131296786;
    public static final int normal = 2131296787;
    public static final int omnibox_title_section = 2131296794;
    public static final int omnibox_url_section = 2131296795;
    /**
     * The eight place_autocomplete_ entries take 2131296811 to 2131296818, and plain and
     * production continue the count to 2131296820, so this unbroken run covers ten names across
     * different prefixes.
     */
    public static final int place_autocomplete_clear_button = 2131296811;
    public static final int place_autocomplete_powered_by_google = 2131296812;
    public static final int place_autocomplete_prediction_primary_text = 2131296813;
    public static final int place_autocomplete_prediction_secondary_text = 2131296814;
    public static final int place_autocomplete_progress = 2131296815;
    public static final int place_autocomplete_search_button = 2131296816;
    public static final int place_autocomplete_search_input = 2131296817;
    public static final int place_autocomplete_separator = 2131296818;
    public static final int plain = 2131296819;
    public static final int production = 2131296820;
    public static final int progressBar = 2131296826;
    public static final int radio = 2131296834;
    public static final int rfc822 = 2131296840;
    public static final int sandbox = 2131296880;
    public static final int satellite = 2131296881;
    public static final int seek_bar = 2131296907;
    public static final int seek_bar_controls = 2131296908;
    public static final int selectionDetails = 2131296912;
    public static final int slide = 2131296922;
    public static final int standard = 2131296939;
    public static final int start_text = 2131296941;
    public static final int status_text = 2131296948;
    public static final int strict_sandbox = 2131296950;
    public static final int subtitle_view = 2131296954;
    public static final int tab_host = 2131296960;
    public static final int terrain = 2131296968;
    public static final int test = 2131296969;
    /**
     * text, text1 and text2 are consecutive at 2131296970, 2131296971 and 2131296972; textTitle
     * follows four later at 2131296976.
     */
    public static final int text = 2131296970;
    public static final int text1 = 2131296971;
    public static final int text2 = 2131296972;
    public static final int textTitle = 2131296976;
    public static final int text_list_view = 2131296982;
    public static final int thing_proto = 2131296986;
    public static final int title_view = 2131296994;
    public static final int toolbar = 2131296998;
    /**
     * From txt onward the values jump: txt is 2131297193, which is 195 above toolbar's 2131296998.
     * The final entry, wrap_content at 2131297237, is the largest value in the class.
     */
    public static final int txt = 2131297193;
    public static final int txtSelectLocation = 2131297194;
    public static final int txtUserAddress = 2131297195;
    public static final int url = 2131297205;
    public static final int wide = 2131297233;
    public static final int wrap_content = 2131297237;
}
