/*
 * Gives int constants for layout names, used the same way as Drawable and Id, with each one a
 * compile-time constant that callers inline. Values are distinct and ascending, from 2131492918 to
 * 2131493070, above every Id value.
 */
package com.valtavia.addresspicker;

public final class Layout2 {
    public static final int activity_location_picker = 2131492918;

    /**
     * Six cast_ layouts take the unbroken run 2131492948 to 2131492953.
     */
    public static final int cast_expanded_controller_activity = 2131492948;
    public static final int cast_help_text = 2131492949;
    public static final int cast_intro_overlay = 2131492950;
    public static final int cast_mini_controller = 2131492951;
    public static final int cast_tracks_chooser_dialog_layout = 2131492952;
    public static final int cast_tracks_chooser_dialog_row_layout = 2131492953;

    public static final int info_window_layout = 2131492990;
    public static final int item_location_picker = 2131492992;
    /**
     * The place_autocomplete_ entries and popup_loading share the consecutive run 2131493034 to
     * 2131493038.
     */
    public static final int place_autocomplete_fragment = 2131493034;
    public static final int place_autocomplete_item_powered_by_google = 2131493035;
    public static final int place_autocomplete_item_prediction = 2131493036;
    public static final int place_autocomplete_progress = 2131493037;
    public static final int popup_loading = 2131493038;
    public static final int wallet_test_layout = 2131493070;
}
