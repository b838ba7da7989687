/*
 * Maps string names to fixed int ids, each in a public static final field read by class name. Most
 * fields have literal initializers and so are compile-time constants copied into callers. Four mr_
 * fields are left blank and get their numbers in the static block, so reads of those go through
 * this class at run time. Values rise from each line to the next, so no id repeats.
 */
package app.ui.resources;

public final class StringIds {
    /**
     * The abc_ font family fields through this point occupy 20 consecutive numbers, 2131755012 to
     * 2131755031.
     */
    public static final int abc_action_bar_home_description = 2131755012;
    public static final int abc_action_bar_up_description = 2131755013;
    public static final int abc_action_menu_overflow_description = 2131755014;
    public static final int abc_action_mode_done = 2131755015;
    public static final int abc_activity_chooser_view_see_all = 2131755016;
    public static final int abc_activitychooserview_choose_application = 2131755017;
    public static final int abc_capital_off = 2131755018;
    public static final int abc_capital_on = 2131755019;
    public static final int abc_font_family_body_1_material = 2131755020;
    public static final int abc_font_family_body_2_material = 2131755021;
    public static final int abc_font_family_button_material = 2131755022;
    public static final int abc_font_family_caption_material = 2131755023;
    public static final int abc_font_family_display_1_material = 2131755024;
    public static final int abc_font_family_display_2_material = 2131755025;
    public static final int abc_font_family_display_3_material = 2131755026;
    public static final int abc_font_family_display_4_material = 2131755027;
    public static final int abc_font_family_headline_material = 2131755028;
    public static final int abc_font_family_menu_material = 2131755029;
    public static final int abc_font_family_subhead_material = 2131755030;
    public static final int abc_font_family_title_material = 2131755031;
    /**
     * Jumps from 2131755031 to 2131755042; the next nine fields are consecutive up to 2131755050.
     */
    public static final int abc_search_hint = 2131755042;
    public static final int abc_searchview_description_clear = 2131755043;
    public static final int abc_searchview_description_query = 2131755044;
    public static final int abc_searchview_description_search = 2131755045;
    public static final int abc_searchview_description_submit = 2131755046;
    public static final int abc_searchview_description_voice = 2131755047;
    public static final int abc_shareactionprovider_share_with = 2131755048;
    public static final int abc_shareactionprovider_share_with_application = 2131755049;
    public static final int abc_toolbar_collapse_description = 2131755050;
    /**
     * Skips from 2131755050 to 2131755165; the mr_ run then covers every number up to 2131755185
     * once the four fields assigned in the static block are counted.
     */
    public static final int mr_button_content_description = 2131755165;
    public static final int mr_cast_button_connected = 2131755166;
    public static final int mr_cast_button_connecting = 2131755167;
    public static final int mr_cast_button_disconnected = 2131755168;
    public static final int mr_chooser_searching = 2131755169;
    public static final int mr_chooser_title = 2131755170;
    public static final int mr_controller_album_art = 2131755171;
    public static final int mr_controller_casting_screen = 2131755172;
    public static final int mr_controller_close_description = 2131755173;
    /**
     * Blank final set to 2131755174 in the static block, so it cannot be a switch case label or an
     * annotation value.
     */
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect = 2131755175;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available = 2131755177;
    public static final int mr_controller_no_media_selected = 2131755178;
    public static final int mr_controller_pause = 2131755179;
    public static final int mr_controller_play = 2131755180;
    public static final int mr_controller_stop = 2131755181;
    public static final int mr_controller_stop_casting = 2131755182;
    public static final int mr_controller_volume_slider = 2131755183;
    /**
     * This field and the next are blank finals that get 2131755184 and 2131755185, the two numbers
     * after mr_controller_volume_slider.
     */
    public static final int mr_system_route_name;
    public static final int mr_user_route_category_name;
    public static final int search_menu_title = 2131755215;
    public static final int status_bar_notification_info_overflow = 2131755233;

    // Assigned here so these ids are not inlined as compile-time constants
    static {
        // Each blank final above must be assigned exactly once in this block or the class does not
        // compile; 2131755174 and 2131755176 fill the gaps around mr_controller_disconnect
        // (2131755175).
        mr_controller_collapse_group = 2131755174;
        mr_controller_expand_group = 2131755176;
        mr_system_route_name = 2131755184;
        mr_user_route_category_name = 2131755185;
    }
}
