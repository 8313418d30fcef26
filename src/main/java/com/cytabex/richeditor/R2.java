/*
 * Maps names to fixed int values, grouped into four static nested classes named for drawables,
 * ids, layouts and strings, so other code can refer to a number by name. There is no behaviour and
 * no mutable state: every member is a public static final int. Two kinds of field sit side by
 * side: those with an initializer on the declaration, which Java treats as compile-time constants,
 * and blank finals that each nested class assigns in its own static block. Within each nested
 * class the values rise with the character-code order of the names, and the four value ranges
 * never overlap.
 */
package com.cytabex.richeditor;

/**
 * R2 declares no fields of its own; each nested class is a separate namespace, so one simple name
 * can carry different numbers in different groups. For example, action_bold is 2131230757 in Ids
 * but 2131623976 in Strings, and separator is 2131165558 in Drawables but 2131624426 in Strings.
 * The nested class named in a reference decides which number is read.
 */
public final class R2 {
    /**
     * Drawables values run from 2131165190 to 2131165560 and rise with the character-code order of
     * the names: digits and uppercase letters sort before the underscore, which sorts before
     * lowercase letters. The whole range lies below every value in Ids, Layout and Strings, so no
     * Drawables value equals a value in another group.
     */
    public static final class Drawables {
        /**
         * The run from here through abc_vector_test is consecutive, 2131165190 to 2131165272, one
         * step per line across 83 fields. All are compile-time constants, and Java copies such
         * values into the compiled code of any class that reads them. Editing a number here
         * therefore does not reach other classes until they are recompiled too.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
        public static final int abc_btn_colored_material = 2131165196;
        public static final int abc_btn_default_mtrl_shape = 2131165197;
        public static final int abc_btn_radio_material = 2131165198;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
        public static final int abc_cab_background_internal_bg = 2131165203;
        public static final int abc_cab_background_top_material = 2131165204;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
        public static final int abc_control_background_material = 2131165206;
        public static final int abc_dialog_material_background = 2131165207;
        public static final int abc_edit_text_material = 2131165208;
        public static final int abc_ic_ab_back_material = 2131165209;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
        public static final int abc_ic_clear_material = 2131165211;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
        public static final int abc_ic_go_search_api_material = 2131165213;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
        public static final int abc_ic_menu_overflow_material = 2131165216;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
        public static final int abc_ic_search_api_material = 2131165220;
        public static final int abc_ic_star_black_16dp = 2131165221;
        public static final int abc_ic_star_black_36dp = 2131165222;
        public static final int abc_ic_star_black_48dp = 2131165223;
        public static final int abc_ic_star_half_black_16dp = 2131165224;
        public static final int abc_ic_star_half_black_36dp = 2131165225;
        public static final int abc_ic_star_half_black_48dp = 2131165226;
        public static final int abc_ic_voice_search_api_material = 2131165227;
        public static final int abc_item_background_holo_dark = 2131165228;
        public static final int abc_item_background_holo_light = 2131165229;
        public static final int abc_list_divider_mtrl_alpha = 2131165230;
        public static final int abc_list_focused_holo = 2131165231;
        public static final int abc_list_longpressed_holo = 2131165232;
        public static final int abc_list_pressed_holo_dark = 2131165233;
        public static final int abc_list_pressed_holo_light = 2131165234;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
        public static final int abc_list_selector_background_transition_holo_light = 2131165236;
        public static final int abc_list_selector_disabled_holo_dark = 2131165237;
        public static final int abc_list_selector_disabled_holo_light = 2131165238;
        public static final int abc_list_selector_holo_dark = 2131165239;
        public static final int abc_list_selector_holo_light = 2131165240;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;
        public static final int abc_popup_background_mtrl_mult = 2131165242;
        public static final int abc_ratingbar_indicator_material = 2131165243;
        public static final int abc_ratingbar_material = 2131165244;
        public static final int abc_ratingbar_small_material = 2131165245;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
        public static final int abc_seekbar_thumb_material = 2131165251;
        public static final int abc_seekbar_tick_mark_material = 2131165252;
        public static final int abc_seekbar_track_material = 2131165253;
        public static final int abc_spinner_mtrl_am_alpha = 2131165254;
        public static final int abc_spinner_textfield_background_material = 2131165255;
        public static final int abc_switch_thumb_material = 2131165256;
        public static final int abc_switch_track_mtrl_alpha = 2131165257;
        public static final int abc_tab_indicator_material = 2131165258;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165259;
        public static final int abc_text_cursor_material = 2131165260;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165261;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165262;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165263;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165264;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165265;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165266;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165267;
        public static final int abc_textfield_default_mtrl_alpha = 2131165268;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165269;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165270;
        public static final int abc_textfield_search_material = 2131165271;
        public static final int abc_vector_test = 2131165272;
        /**
         * Fields without an initializer, starting here, are blank finals given their value in the
         * static block below. They are not compile-time constants, so other classes read them from
         * this class at run time, and the first such read triggers Drawables' static
         * initialization. They also cannot serve as switch case labels or annotation values, so
         * callers must compare them with ordinary if/else tests.
         */
        public static final int background_fixed_buttons;
        public static final int fondo_toast_advertencia;
        public static final int fondo_toast_error;
        public static final int fondo_toast_exito;
        public static final int fondo_toast_informacion;
        /**
         * Gaps in the numbering are normal: background_fixed_buttons is 2131165275 and the
         * fondo_toast_ entries take 2131165316 to 2131165319. This value, 2131165333, comes next,
         * and the numbers in between are not used by any field of this class.
         */
        public static final int ic_arrow_drop_down = 2131165333;
        public static final int ic_check;
        /**
         * Inline constants and blank finals interleave in one sorted sequence. ic_check gets
         * 2131165370 in the static block, ic_check_box_white is 2131165371 here, and ic_check_n
         * gets 2131165372. ic_checkbox_marked_outline follows at 2131165373 because the underscore
         * sorts before the letter b. Whether a field is a constant says nothing about where its
         * value falls.
         */
        public static final int ic_check_box_white = 2131165371;
        public static final int ic_check_n;
        public static final int ic_checkbox_marked_outline = 2131165373;
        public static final int ic_color = 2131165374;
        /**
         * ic_editor_color and ic_editor_color_s form a pair with adjacent values, 2131165391 and
         * 2131165392. The same pairing, a base name plus a suffixed name with the next value,
         * repeats for ic_text_back_color, ic_text_color and each ic_format_ entry that has a _c
         * twin.
         */
        public static final int ic_editor_color;
        public static final int ic_editor_color_s;
        /**
         * Each ic_format_ base name and its _c twin take two adjacent values, both assigned in the
         * static block, starting at 2131165405 for ic_format_align_center. For instance,
         * ic_format_bold is 2131165413 and ic_format_bold_c is 2131165414. Both members of a new
         * pair must be assigned in the block, since Java rejects a blank final that is left
         * unassigned.
         */
        public static final int ic_format_align_center;
        public static final int ic_format_align_center_c;
        public static final int ic_format_align_justify;
        public static final int ic_format_align_justify_c;
        public static final int ic_format_align_left;
        public static final int ic_format_align_left_c;
        public static final int ic_format_align_right;
        public static final int ic_format_align_right_c;
        public static final int ic_format_bold;
        public static final int ic_format_bold_c;
        /**
         * The six header pairs run without a break from 2131165415 (ic_format_header_1) to
         * 2131165426 (ic_format_header_6_c), two values per level. Header level n therefore has
         * 2131165413 + 2n for the base field and one more for the _c field; level 3 gives
         * 2131165419 and 2131165420.
         */
        public static final int ic_format_header_1;
        public static final int ic_format_header_1_c;
        public static final int ic_format_header_2;
        public static final int ic_format_header_2_c;
        public static final int ic_format_header_3;
        public static final int ic_format_header_3_c;
        public static final int ic_format_header_4;
        public static final int ic_format_header_4_c;
        public static final int ic_format_header_5;
        public static final int ic_format_header_5_c;
        public static final int ic_format_header_6;
        public static final int ic_format_header_6_c;
        /**
         * ic_format_ident is an inline constant, 2131165427, between ic_format_header_6_c
         * (2131165426) and ic_format_italic (2131165428), which are both blank finals. It fills
         * the single-step gap in that run.
         */
        public static final int ic_format_ident = 2131165427;
        public static final int ic_format_italic;
        public static final int ic_format_italic_c;
        public static final int ic_format_list_bulleted;
        public static final int ic_format_list_bulleted_c;
        public static final int ic_format_list_numbered;
        public static final int ic_format_list_numbered_c;
        /**
         * ic_format_outdent (2131165434) and ic_format_size (2131165435) are the two inline
         * constants between ic_format_list_numbered_c at 2131165433 and ic_format_strikethrough at
         * 2131165436. Unlike the blank finals around them, these two can be used directly as
         * switch case labels.
         */
        public static final int ic_format_outdent = 2131165434;
        public static final int ic_format_size = 2131165435;
        public static final int ic_format_strikethrough;
        public static final int ic_format_strikethrough_c;
        public static final int ic_format_subscript;
        public static final int ic_format_subscript_c;
        public static final int ic_format_superscript;
        public static final int ic_format_superscript_c;
        public static final int ic_format_underlined;
        public static final int ic_format_underlined_c;
        /**
         * ic_redo, ic_separator, ic_table and ic_undo are inline constants with wide gaps around
         * them (2131165516, 2131165528, 2131165530, 2131165538). The ic_text_ pairs between
         * ic_table and ic_undo are blank finals at 2131165533 to 2131165536.
         */
        public static final int ic_redo = 2131165516;
        public static final int ic_separator = 2131165528;
        public static final int ic_table = 2131165530;
        public static final int ic_text_back_color;
        public static final int ic_text_back_color_s;
        public static final int ic_text_color;
        public static final int ic_text_color_s;
        public static final int ic_undo = 2131165538;
        /**
         * The notification_ and notify_ entries are a consecutive run of compile-time constants:
         * twelve fields, one step apart, from 2131165546 to 2131165557.
         */
        public static final int notification_action_background = 2131165546;
        public static final int notification_bg = 2131165547;
        public static final int notification_bg_low = 2131165548;
        public static final int notification_bg_low_normal = 2131165549;
        public static final int notification_bg_low_pressed = 2131165550;
        public static final int notification_bg_normal = 2131165551;
        public static final int notification_bg_normal_pressed = 2131165552;
        public static final int notification_icon_background = 2131165553;
        public static final int notification_template_icon_bg = 2131165554;
        public static final int notification_template_icon_low_bg = 2131165555;
        public static final int notification_tile_bg = 2131165556;
        public static final int notify_panel_notification_icon_bg = 2131165557;
        /**
         * separator is a blank final whose value, 2131165558, sits directly between
         * notify_panel_notification_icon_bg (2131165557) and tooltip_frame_dark (2131165559). It
         * shares its simple name with Strings.separator, which holds 2131624426 instead.
         */
        public static final int separator;
        public static final int tooltip_frame_dark = 2131165559;
        public static final int tooltip_frame_light = 2131165560;

        static {
            // The block runs once, when Drawables is first initialized, for example on the first
            // read of one of its blank finals. Java requires each blank final above to be assigned
            // exactly once here; omitting one or assigning one twice fails to compile. No
            // assignment reads another field, so their order has no effect on the result.
            background_fixed_buttons = 2131165275;
            fondo_toast_advertencia = 2131165316;
            fondo_toast_error = 2131165317;
            fondo_toast_exito = 2131165318;
            fondo_toast_informacion = 2131165319;
            ic_check = 2131165370;
            ic_check_n = 2131165372;
            ic_editor_color = 2131165391;
            ic_editor_color_s = 2131165392;
            ic_format_align_center = 2131165405;
            ic_format_align_center_c = 2131165406;
            ic_format_align_justify = 2131165407;
            ic_format_align_justify_c = 2131165408;
            ic_format_align_left = 2131165409;
            ic_format_align_left_c = 2131165410;
            ic_format_align_right = 2131165411;
            ic_format_align_right_c = 2131165412;
            ic_format_bold = 2131165413;
            ic_format_bold_c = 2131165414;
            ic_format_header_1 = 2131165415;
            ic_format_header_1_c = 2131165416;
            ic_format_header_2 = 2131165417;
            ic_format_header_2_c = 2131165418;
            ic_format_header_3 = 2131165419;
            ic_format_header_3_c = 2131165420;
            ic_format_header_4 = 2131165421;
            ic_format_header_4_c = 2131165422;
            ic_format_header_5 = 2131165423;
            ic_format_header_5_c = 2131165424;
            ic_format_header_6 = 2131165425;
            ic_format_header_6_c = 2131165426;
            ic_format_italic = 2131165428;
            ic_format_italic_c = 2131165429;
            ic_format_list_bulleted = 2131165430;
            ic_format_list_bulleted_c = 2131165431;
            ic_format_list_numbered = 2131165432;
            ic_format_list_numbered_c = 2131165433;
            ic_format_strikethrough = 2131165436;
            ic_format_strikethrough_c = 2131165437;
            ic_format_subscript = 2131165438;
            ic_format_subscript_c = 2131165439;
            ic_format_superscript = 2131165440;
            ic_format_superscript_c = 2131165441;
            ic_format_underlined = 2131165442;
            ic_format_underlined_c = 2131165443;
            ic_text_back_color = 2131165533;
            ic_text_back_color_s = 2131165534;
            ic_text_color = 2131165535;
            ic_text_color_s = 2131165536;
            // The assignments follow the declaration order and ascend with it. They start at
            // 2131165275 for background_fixed_buttons, and separator, set last, carries the
            // block's largest value.
            separator = 2131165558;
        }
    }

    /**
     * Ids values run from 2131230745 to 2131231330 in the character-code order of the names, above
     * every Drawables value and below every Layout value. As in Drawables, fields with an inline
     * number are compile-time constants and the rest are blank finals assigned in the static
     * block, with both kinds mixed into one sorted sequence.
     */
    public static final class Ids {
        public static final int action0 = 2131230745;
        /**
         * The four action_align_ blank finals take 2131230746 to 2131230749, filling the gap
         * between action0 (2131230745) and action_bar (2131230750). action0 sorts first because
         * the digit 0 comes before the underscore.
         */
        public static final int action_align_center;
        public static final int action_align_justify;
        public static final int action_align_left;
        public static final int action_align_right;
        public static final int action_bar = 2131230750;
        public static final int action_bar_activity_content = 2131230751;
        public static final int action_bar_container = 2131230752;
        public static final int action_bar_root = 2131230753;
        public static final int action_bar_spinner = 2131230754;
        public static final int action_bar_subtitle = 2131230755;
        public static final int action_bar_title = 2131230756;
        /**
         * action_bold (2131230757) and action_colors (2131230758) follow action_bar_title at
         * 2131230756, since "action_ba" sorts before "action_bo". The inline constants resume with
         * action_container at 2131230759.
         */
        public static final int action_bold;
        public static final int action_colors;
        public static final int action_container = 2131230759;
        public static final int action_context_bar = 2131230760;
        public static final int action_divider = 2131230761;
        /**
         * The six heading ids are consecutive, from 2131230762 for action_heading1 to 2131230767
         * for action_heading6. Heading level n therefore has id 2131230761 + n; level 4 gives
         * 2131230765.
         */
        public static final int action_heading1;
        public static final int action_heading2;
        public static final int action_heading3;
        public static final int action_heading4;
        public static final int action_heading5;
        public static final int action_heading6;
        public static final int action_image = 2131230768;
        /**
         * action_indent through action_italic form another blank-final run, 2131230769 to
         * 2131230775, between the inline action_image (2131230768) and action_menu_divider
         * (2131230776). The five action_insert_ ids sit at 2131230770 to 2131230774.
         */
        public static final int action_indent;
        public static final int action_insert_bullets;
        public static final int action_insert_checkbox;
        public static final int action_insert_numbers;
        public static final int action_insert_separator;
        public static final int action_insert_table;
        public static final int action_italic;
        public static final int action_menu_divider = 2131230776;
        public static final int action_menu_presenter = 2131230777;
        public static final int action_mode_bar = 2131230778;
        public static final int action_mode_bar_stub = 2131230779;
        public static final int action_mode_close_button = 2131230780;
        /**
         * From action_outdent (2131230781) to action_undo (2131230788) the values step by one,
         * with the inline action_text at 2131230786 in the middle. actions follows at 2131230789
         * because the underscore sorts before the letter s.
         */
        public static final int action_outdent;
        public static final int action_redo;
        public static final int action_strikethrough;
        public static final int action_subscript;
        public static final int action_superscript;
        public static final int action_text = 2131230786;
        public static final int action_underline;
        public static final int action_undo;
        public static final int actions = 2131230789;
        public static final int activity_chooser_view_content = 2131230792;
        public static final int add = 2131230793;
        public static final int alertTitle = 2131230805;
        public static final int async = 2131230838;
        public static final int blocking = 2131230896;
        public static final int bottom = 2131230897;
        public static final int buttonPanel = 2131230905;
        public static final int cancel_action = 2131230913;
        public static final int checkbox = 2131230918;
        public static final int chronometer = 2131230919;
        public static final int contentPanel = 2131230935;
        public static final int custom = 2131230937;
        public static final int customPanel = 2131230938;
        public static final int decor_content_parent = 2131230940;
        public static final int default_activity_button = 2131230941;
        public static final int edit_query = 2131230954;
        /**
         * editor and editorBackColor are adjacent, 2131230955 and 2131230956, right after
         * edit_query (2131230954), since the underscore in "edit_" sorts before the o in "edito".
         * editorRootView then jumps to 2131230981.
         */
        public static final int editor;
        public static final int editorBackColor;
        public static final int editorRootView;
        public static final int end = 2131231008;
        public static final int end_padder = 2131231009;
        public static final int expand_activities_button = 2131231014;
        public static final int expanded_menu = 2131231015;
        public static final int forever = 2131231029;
        public static final int home = 2131231039;
        /**
         * hsvButtons, hsvColors and ibtHideColorsPalette run from 2131231042 to 2131231044, just
         * before the inline icon at 2131231045. The field of the same name in Strings holds a
         * different value, 2131624240.
         */
        public static final int hsvButtons;
        public static final int hsvColors;
        public static final int ibtHideColorsPalette;
        public static final int icon = 2131231045;
        public static final int icon_group = 2131231046;
        public static final int image = 2131231049;
        public static final int info = 2131231053;
        public static final int italic = 2131231055;
        /**
         * layoutColors (2131231058) and layoutColorsPalette (2131231059) come before
         * layout_fixed_buttons (2131231061) because an uppercase letter sorts before the
         * underscore.
         */
        public static final int layoutColors;
        public static final int layoutColorsPalette;
        public static final int layout_fixed_buttons;
        public static final int left = 2131231062;
        public static final int line1 = 2131231064;
        public static final int line3 = 2131231065;
        /**
         * linear_layout_buttons is 2131231067, one below the inline listMode at 2131231068;
         * "line3" sorts before it because the digit 3 comes before the letter a.
         */
        public static final int linear_layout_buttons;
        public static final int listMode = 2131231068;
        public static final int list_item = 2131231069;
        public static final int media_actions = 2131231072;
        public static final int message = 2131231097;
        public static final int multiply = 2131231101;
        public static final int none = 2131231113;
        public static final int normal = 2131231114;
        public static final int notification_background = 2131231115;
        public static final int notification_main_column = 2131231116;
        public static final int notification_main_column_container = 2131231117;
        /**
         * npTextSize takes 2131231118, the value right after notification_main_column_container
         * (2131231117), because "no" sorts before "np".
         */
        public static final int npTextSize;
        public static final int parentPanel = 2131231140;
        public static final int progress_circular = 2131231162;
        public static final int progress_horizontal = 2131231163;
        public static final int radio = 2131231164;
        public static final int right = 2131231203;
        public static final int right_icon = 2131231204;
        public static final int right_side = 2131231205;
        public static final int screen = 2131231209;
        public static final int scrollIndicatorDown = 2131231211;
        public static final int scrollIndicatorUp = 2131231212;
        public static final int scrollView = 2131231213;
        public static final int search_badge = 2131231215;
        public static final int search_bar = 2131231216;
        public static final int search_button = 2131231217;
        public static final int search_close_btn = 2131231218;
        public static final int search_edit_frame = 2131231219;
        public static final int search_go_btn = 2131231220;
        public static final int search_mag_icon = 2131231221;
        public static final int search_plate = 2131231222;
        public static final int search_src_text = 2131231223;
        public static final int search_voice_btn = 2131231224;
        public static final int select_dialog_listview = 2131231257;
        public static final int shortcut = 2131231259;
        public static final int spacer = 2131231268;
        public static final int split_action_bar = 2131231269;
        public static final int src_atop = 2131231273;
        public static final int src_in = 2131231274;
        public static final int src_over = 2131231275;
        public static final int start = 2131231277;
        public static final int status_bar_latest_event_content = 2131231278;
        public static final int submenuarrow = 2131231279;
        public static final int submit_area = 2131231280;
        public static final int tabMode = 2131231292;
        public static final int tag_transition_group = 2131231293;
        public static final int text = 2131231297;
        public static final int text2 = 2131231298;
        /**
         * textBackColor (2131231299) and textColor (2131231300) sit between text2 (2131231298) and
         * textSpacerNoButtons (2131231301). Both names recur in Strings with 2131624442 and
         * 2131624443, so the nested class used in a reference decides which number is read.
         */
        public static final int textBackColor;
        public static final int textColor;
        public static final int textSpacerNoButtons = 2131231301;
        public static final int textSpacerNoTitle = 2131231302;
        public static final int time = 2131231307;
        public static final int title = 2131231308;
        public static final int titleDividerNoCustom = 2131231309;
        public static final int title_template = 2131231310;
        public static final int top = 2131231311;
        public static final int topPanel = 2131231312;
        public static final int uniform = 2131231319;
        public static final int up = 2131231320;
        public static final int wrap_content = 2131231330;

        static {
            // The block runs once, when Ids is first initialized, and must assign each of its 39
            // blank finals exactly once. The assignments follow the declaration order, from
            // 2131230746 up to 2131231300 for textColor.
            action_align_center = 2131230746;
            action_align_justify = 2131230747;
            action_align_left = 2131230748;
            action_align_right = 2131230749;
            action_bold = 2131230757;
            action_colors = 2131230758;
            action_heading1 = 2131230762;
            action_heading2 = 2131230763;
            action_heading3 = 2131230764;
            action_heading4 = 2131230765;
            action_heading5 = 2131230766;
            action_heading6 = 2131230767;
            action_indent = 2131230769;
            action_insert_bullets = 2131230770;
            action_insert_checkbox = 2131230771;
            action_insert_numbers = 2131230772;
            action_insert_separator = 2131230773;
            action_insert_table = 2131230774;
            action_italic = 2131230775;
            action_outdent = 2131230781;
            action_redo = 2131230782;
            action_strikethrough = 2131230783;
            action_subscript = 2131230784;
            action_superscript = 2131230785;
            action_underline = 2131230787;
            action_undo = 2131230788;
            editor = 2131230955;
            editorBackColor = 2131230956;
            editorRootView = 2131230981;
            hsvButtons = 2131231042;
            hsvColors = 2131231043;
            ibtHideColorsPalette = 2131231044;
            layoutColors = 2131231058;
            layoutColorsPalette = 2131231059;
            layout_fixed_buttons = 2131231061;
            linear_layout_buttons = 2131231067;
            npTextSize = 2131231118;
            textBackColor = 2131231299;
            textColor = 2131231300;
        }
    }

    /**
     * Layout values run from 2131361792 to 2131361888, above all Ids values and below all Strings
     * values. Its only blank final is fragment_rich_editor; every other field is a compile-time
     * constant.
     */
    public static final class Layout {
        /**
         * abc_action_bar_title_item through abc_tooltip are consecutive: 27 fields, one step
         * apart, from 2131361792 to 2131361818.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        public static final int abc_tooltip = 2131361818;
        /**
         * fragment_rich_editor is set to 2131361867 in the static block below, well above
         * abc_tooltip (2131361818) and just below notification_action (2131361870). As a blank
         * final it cannot be a switch case label, and the first read of it runs Layout's static
         * block.
         */
        public static final int fragment_rich_editor;
        /**
         * The notification_ layouts run consecutively from 2131361870 to 2131361884. The
         * select_dialog_ and support_ layouts continue without a gap from 2131361885 to
         * 2131361888.
         */
        public static final int notification_action = 2131361870;
        public static final int notification_action_tombstone = 2131361871;
        public static final int notification_media_action = 2131361872;
        public static final int notification_media_cancel_action = 2131361873;
        public static final int notification_template_big_media = 2131361874;
        public static final int notification_template_big_media_custom = 2131361875;
        public static final int notification_template_big_media_narrow = 2131361876;
        public static final int notification_template_big_media_narrow_custom = 2131361877;
        public static final int notification_template_custom_big = 2131361878;
        public static final int notification_template_icon_group = 2131361879;
        public static final int notification_template_lines_media = 2131361880;
        public static final int notification_template_media = 2131361881;
        public static final int notification_template_media_custom = 2131361882;
        public static final int notification_template_part_chronometer = 2131361883;
        public static final int notification_template_part_time = 2131361884;
        public static final int select_dialog_item_material = 2131361885;
        public static final int select_dialog_multichoice_material = 2131361886;
        public static final int select_dialog_singlechoice_material = 2131361887;
        public static final int support_simple_spinner_dropdown_item = 2131361888;

        static {
            // Layout's static block assigns only this one field; without this line the blank final
            // would stay unassigned, which Java rejects at compile time.
            fragment_rich_editor = 2131361867;
        }
    }

    /**
     * Strings values run from 2131623937 to 2131624443, the highest range of the four groups. Many
     * names repeat names from Ids, such as action_bold, editorBackColor, textBackColor and
     * textColor, but each carries a different number here.
     */
    public static final class Strings {
        /**
         * The abc_ entries are 29 consecutive compile-time constants, from 2131623937 to
         * 2131623965.
         */
        public static final int abc_action_bar_home_description = 2131623937;
        public static final int abc_action_bar_up_description = 2131623938;
        public static final int abc_action_menu_overflow_description = 2131623939;
        public static final int abc_action_mode_done = 2131623940;
        public static final int abc_activity_chooser_view_see_all = 2131623941;
        public static final int abc_activitychooserview_choose_application = 2131623942;
        public static final int abc_capital_off = 2131623943;
        public static final int abc_capital_on = 2131623944;
        public static final int abc_font_family_body_1_material = 2131623945;
        public static final int abc_font_family_body_2_material = 2131623946;
        public static final int abc_font_family_button_material = 2131623947;
        public static final int abc_font_family_caption_material = 2131623948;
        public static final int abc_font_family_display_1_material = 2131623949;
        public static final int abc_font_family_display_2_material = 2131623950;
        public static final int abc_font_family_display_3_material = 2131623951;
        public static final int abc_font_family_display_4_material = 2131623952;
        public static final int abc_font_family_headline_material = 2131623953;
        public static final int abc_font_family_menu_material = 2131623954;
        public static final int abc_font_family_subhead_material = 2131623955;
        public static final int abc_font_family_title_material = 2131623956;
        public static final int abc_search_hint = 2131623957;
        public static final int abc_searchview_description_clear = 2131623958;
        public static final int abc_searchview_description_query = 2131623959;
        public static final int abc_searchview_description_search = 2131623960;
        public static final int abc_searchview_description_submit = 2131623961;
        public static final int abc_searchview_description_voice = 2131623962;
        public static final int abc_shareactionprovider_share_with = 2131623963;
        public static final int abc_shareactionprovider_share_with_application = 2131623964;
        public static final int abc_toolbar_collapse_description = 2131623965;
        /**
         * The 24 action_ blank finals are consecutive, from 2131623972 (action_align_center) to
         * 2131623995 (action_undo), in declaration order. action_heading1 is 2131623978, so
         * heading level n is 2131623977 + n.
         */
        public static final int action_align_center;
        public static final int action_align_justify;
        public static final int action_align_left;
        public static final int action_align_right;
        public static final int action_bold;
        public static final int action_colors;
        public static final int action_heading1;
        public static final int action_heading2;
        public static final int action_heading3;
        public static final int action_heading4;
        public static final int action_heading5;
        public static final int action_heading6;
        public static final int action_indent;
        public static final int action_insert_bullets;
        public static final int action_insert_checkbox;
        public static final int action_insert_numbers;
        public static final int action_italic;
        public static final int action_outdent;
        public static final int action_redo;
        public static final int action_strikethrough;
        public static final int action_subscript;
        public static final int action_superscript;
        public static final int action_underline;
        public static final int action_undo;
        /**
         * From cancel onward the blank finals are widely spaced: cancel is 2131624070, columns
         * 2131624091, editorBackColor 2131624161 and ibtHideColorsPalette 2131624240. insert and
         * insert_table are adjacent at 2131624249 and 2131624250.
         */
        public static final int cancel;
        public static final int columns;
        public static final int editorBackColor;
        public static final int ibtHideColorsPalette;
        public static final int insert;
        public static final int insert_table;
        public static final int processing;
        public static final int rows;
        /**
         * search_menu_title (2131624417) is a compile-time constant between rows (2131624408) and
         * separator (2131624426), so unlike its neighbours it can be used as a switch case label.
         */
        public static final int search_menu_title = 2131624417;
        public static final int separator;
        /**
         * status_bar_notification_info_overflow (2131624437) is the last inline constant. The
         * textBackColor and textColor fields after it hold the two largest values in the file,
         * 2131624442 and 2131624443.
         */
        public static final int status_bar_notification_info_overflow = 2131624437;
        public static final int textBackColor;
        public static final int textColor;

        static {
            // The block runs once, on first initialization of Strings, and assigns each of its 35
            // blank finals exactly once, in declaration order.
            action_align_center = 2131623972;
            action_align_justify = 2131623973;
            action_align_left = 2131623974;
            action_align_right = 2131623975;
            action_bold = 2131623976;
            action_colors = 2131623977;
            action_heading1 = 2131623978;
            action_heading2 = 2131623979;
            action_heading3 = 2131623980;
            action_heading4 = 2131623981;
            action_heading5 = 2131623982;
            action_heading6 = 2131623983;
            action_indent = 2131623984;
            action_insert_bullets = 2131623985;
            action_insert_checkbox = 2131623986;
            action_insert_numbers = 2131623987;
            action_italic = 2131623988;
            action_outdent = 2131623989;
            action_redo = 2131623990;
            action_strikethrough = 2131623991;
            action_subscript = 2131623992;
            action_superscript = 2131623993;
            action_underline = 2131623994;
            action_undo = 2131623995;
            cancel = 2131624070;
            columns = 2131624091;
            editorBackColor = 2131624161;
            ibtHideColorsPalette = 2131624240;
            insert = 2131624249;
            insert_table = 2131624250;
            processing = 2131624375;
            rows = 2131624408;
            separator = 2131624426;
            textBackColor = 2131624442;
            // textColor gets 2131624443, the largest value in the file. Every value stays below
            // Integer.MAX_VALUE (2147483647), so no field is negative.
            textColor = 2131624443;
        }
    }
}
