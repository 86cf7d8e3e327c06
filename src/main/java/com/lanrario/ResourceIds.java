package com.lanrario;

/**
 * Holds int identifiers grouped by kind into nested classes. All members are static, so nothing
 * here depends on an instance. Each nested class keeps its values in its own numeric block, and
 * the blocks do not overlap. An int taken from one class therefore never equals an int from
 * another class, even when the field names match.
 */
public final class ResourceIds {
    /**
     * Every value here lies between 2130837597 and 2130838074. That is inside
     * 2130837504..2130903039, a block 65536 wide that no other class in this file enters. The
     * fields fall into two kinds, and the split matters when one is edited. Fields with an
     * initializer on the declaration are compile-time constants. Fields assigned in the static
     * block are not.
     */
    public static final class DrawableIds {
        /**
         * This and every other field initialized on its declaration line is a constant variable.
         * The compiler copies its value into every class that reads it, and reading it does not
         * initialize DrawableIds. If the number changes, every class that uses it must be
         * recompiled, or it keeps the old value.
         */
        public static final int abs__ab_bottom_solid_dark_holo = 2130837597;

        /**
         * From abs__ab_bottom_solid_dark_holo down to abs__textfield_searchview_right_holo_light,
         * the 111 values run consecutively in declaration order: 2130837597 through 2130837707.
         * The rest of the class does not keep this pattern, so never compute an id as an offset
         * from a neighbour.
         */
        public static final int abs__ab_bottom_solid_inverse_holo = 2130837598;

        public static final int abs__ab_bottom_solid_light_holo = 2130837599;

        public static final int abs__ab_bottom_transparent_dark_holo = 2130837600;

        public static final int abs__ab_bottom_transparent_light_holo = 2130837601;

        public static final int abs__ab_share_pack_holo_dark = 2130837602;

        public static final int abs__ab_share_pack_holo_light = 2130837603;

        public static final int abs__ab_solid_dark_holo = 2130837604;

        public static final int abs__ab_solid_light_holo = 2130837605;

        public static final int abs__ab_solid_shadow_holo = 2130837606;

        public static final int abs__ab_stacked_solid_dark_holo = 2130837607;

        public static final int abs__ab_stacked_solid_light_holo = 2130837608;

        public static final int abs__ab_stacked_transparent_dark_holo = 2130837609;

        public static final int abs__ab_stacked_transparent_light_holo = 2130837610;

        public static final int abs__ab_transparent_dark_holo = 2130837611;

        public static final int abs__ab_transparent_light_holo = 2130837612;

        public static final int abs__activated_background_holo_dark = 2130837613;

        public static final int abs__activated_background_holo_light = 2130837614;

        public static final int abs__btn_cab_done_default_holo_dark = 2130837615;

        public static final int abs__btn_cab_done_default_holo_light = 2130837616;

        public static final int abs__btn_cab_done_focused_holo_dark = 2130837617;

        public static final int abs__btn_cab_done_focused_holo_light = 2130837618;

        public static final int abs__btn_cab_done_holo_dark = 2130837619;

        public static final int abs__btn_cab_done_holo_light = 2130837620;

        public static final int abs__btn_cab_done_pressed_holo_dark = 2130837621;

        public static final int abs__btn_cab_done_pressed_holo_light = 2130837622;

        public static final int abs__cab_background_bottom_holo_dark = 2130837623;

        public static final int abs__cab_background_bottom_holo_light = 2130837624;

        public static final int abs__cab_background_top_holo_dark = 2130837625;

        public static final int abs__cab_background_top_holo_light = 2130837626;

        public static final int abs__dialog_full_holo_dark = 2130837627;

        public static final int abs__dialog_full_holo_light = 2130837628;

        public static final int abs__ic_ab_back_holo_dark = 2130837629;

        public static final int abs__ic_ab_back_holo_light = 2130837630;

        public static final int abs__ic_cab_done_holo_dark = 2130837631;

        public static final int abs__ic_cab_done_holo_light = 2130837632;

        public static final int abs__ic_clear = 2130837633;

        public static final int abs__ic_clear_disabled = 2130837634;

        public static final int abs__ic_clear_holo_light = 2130837635;

        public static final int abs__ic_clear_normal = 2130837636;

        public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837637;

        public static final int abs__ic_clear_search_api_holo_light = 2130837638;

        public static final int abs__ic_go = 2130837639;

        public static final int abs__ic_go_search_api_holo_light = 2130837640;

        public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837641;

        public static final int abs__ic_menu_moreoverflow_holo_light = 2130837642;

        public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837643;

        public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837644;

        public static final int abs__ic_menu_share_holo_dark = 2130837645;

        public static final int abs__ic_menu_share_holo_light = 2130837646;

        public static final int abs__ic_search = 2130837647;

        public static final int abs__ic_search_api_holo_light = 2130837648;

        public static final int abs__ic_voice_search = 2130837649;

        public static final int abs__ic_voice_search_api_holo_light = 2130837650;

        public static final int abs__item_background_holo_dark = 2130837651;

        public static final int abs__item_background_holo_light = 2130837652;

        public static final int abs__list_activated_holo = 2130837653;

        public static final int abs__list_divider_holo_dark = 2130837654;

        public static final int abs__list_divider_holo_light = 2130837655;

        public static final int abs__list_focused_holo = 2130837656;

        public static final int abs__list_longpressed_holo = 2130837657;

        public static final int abs__list_pressed_holo_dark = 2130837658;

        public static final int abs__list_pressed_holo_light = 2130837659;

        public static final int abs__list_selector_background_transition_holo_dark = 2130837660;

        public static final int abs__list_selector_background_transition_holo_light = 2130837661;

        public static final int abs__list_selector_disabled_holo_dark = 2130837662;

        public static final int abs__list_selector_disabled_holo_light = 2130837663;

        public static final int abs__list_selector_holo_dark = 2130837664;

        public static final int abs__list_selector_holo_light = 2130837665;

        public static final int abs__menu_dropdown_panel_holo_dark = 2130837666;

        public static final int abs__menu_dropdown_panel_holo_light = 2130837667;

        public static final int abs__progress_bg_holo_dark = 2130837668;

        public static final int abs__progress_bg_holo_light = 2130837669;

        public static final int abs__progress_horizontal_holo_dark = 2130837670;

        public static final int abs__progress_horizontal_holo_light = 2130837671;

        public static final int abs__progress_medium_holo = 2130837672;

        public static final int abs__progress_primary_holo_dark = 2130837673;

        public static final int abs__progress_primary_holo_light = 2130837674;

        public static final int abs__progress_secondary_holo_dark = 2130837675;

        public static final int abs__progress_secondary_holo_light = 2130837676;

        public static final int abs__search_dropdown_dark = 2130837677;

        public static final int abs__search_dropdown_light = 2130837678;

        public static final int abs__spinner_48_inner_holo = 2130837679;

        public static final int abs__spinner_48_outer_holo = 2130837680;

        public static final int abs__spinner_ab_default_holo_dark = 2130837681;

        public static final int abs__spinner_ab_default_holo_light = 2130837682;

        public static final int abs__spinner_ab_disabled_holo_dark = 2130837683;

        public static final int abs__spinner_ab_disabled_holo_light = 2130837684;

        public static final int abs__spinner_ab_focused_holo_dark = 2130837685;

        public static final int abs__spinner_ab_focused_holo_light = 2130837686;

        public static final int abs__spinner_ab_holo_dark = 2130837687;

        public static final int abs__spinner_ab_holo_light = 2130837688;

        public static final int abs__spinner_ab_pressed_holo_dark = 2130837689;

        public static final int abs__spinner_ab_pressed_holo_light = 2130837690;

        public static final int abs__tab_indicator_ab_holo = 2130837691;

        public static final int abs__tab_selected_focused_holo = 2130837692;

        public static final int abs__tab_selected_holo = 2130837693;

        public static final int abs__tab_selected_pressed_holo = 2130837694;

        public static final int abs__tab_unselected_pressed_holo = 2130837695;

        public static final int abs__textfield_search_default_holo_dark = 2130837696;

        public static final int abs__textfield_search_default_holo_light = 2130837697;

        public static final int abs__textfield_search_right_default_holo_dark = 2130837698;

        public static final int abs__textfield_search_right_default_holo_light = 2130837699;

        public static final int abs__textfield_search_right_selected_holo_dark = 2130837700;

        public static final int abs__textfield_search_right_selected_holo_light = 2130837701;

        public static final int abs__textfield_search_selected_holo_dark = 2130837702;

        public static final int abs__textfield_search_selected_holo_light = 2130837703;

        public static final int abs__textfield_searchview_holo_dark = 2130837704;

        public static final int abs__textfield_searchview_holo_light = 2130837705;

        public static final int abs__textfield_searchview_right_holo_dark = 2130837706;

        public static final int abs__textfield_searchview_right_holo_light = 2130837707;

        /**
         * The sequence jumps here from 2130837707 to 2130837747, leaving 39 numbers that no field
         * in this class uses. Values in this class are sparse, not a dense range.
         */
        public static final int btn_unlock_default = 2130837747;

        public static final int btn_unlock_pressed = 2130837748;

        public static final int btn_unlock_selector = 2130837749;

        public static final int bubble_mask = 2130837750;

        public static final int bubble_shadow = 2130837751;

        /**
         * The 24 common_signin_btn fields are consecutive again, 2130837760 through 2130837783.
         * Entries with icon and text in their names follow the same dark and light ordering.
         */
        public static final int common_signin_btn_icon_dark = 2130837760;

        public static final int common_signin_btn_icon_disabled_dark = 2130837761;

        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837762;

        public static final int common_signin_btn_icon_disabled_focus_light = 2130837763;

        public static final int common_signin_btn_icon_disabled_light = 2130837764;

        public static final int common_signin_btn_icon_focus_dark = 2130837765;

        public static final int common_signin_btn_icon_focus_light = 2130837766;

        public static final int common_signin_btn_icon_light = 2130837767;

        public static final int common_signin_btn_icon_normal_dark = 2130837768;

        public static final int common_signin_btn_icon_normal_light = 2130837769;

        public static final int common_signin_btn_icon_pressed_dark = 2130837770;

        public static final int common_signin_btn_icon_pressed_light = 2130837771;

        public static final int common_signin_btn_text_dark = 2130837772;

        public static final int common_signin_btn_text_disabled_dark = 2130837773;

        public static final int common_signin_btn_text_disabled_focus_dark = 2130837774;

        public static final int common_signin_btn_text_disabled_focus_light = 2130837775;

        public static final int common_signin_btn_text_disabled_light = 2130837776;

        public static final int common_signin_btn_text_focus_dark = 2130837777;

        public static final int common_signin_btn_text_focus_light = 2130837778;

        public static final int common_signin_btn_text_light = 2130837779;

        public static final int common_signin_btn_text_normal_dark = 2130837780;

        public static final int common_signin_btn_text_normal_light = 2130837781;

        public static final int common_signin_btn_text_pressed_dark = 2130837782;

        public static final int common_signin_btn_text_pressed_light = 2130837783;

        /**
         * Numbers between the declared constants are not always unused. 2130837786 between this
         * group and the one above belongs to default_icon_b, which is assigned in the static block
         * below.
         */
        public static final int ic_alarm_alert_outerring = 2130837804;

        public static final int ic_alarm_alert_touch_handle = 2130837805;

        public static final int ic_lockscreen_camera_activated = 2130837826;

        public static final int ic_lockscreen_camera_normal = 2130837827;

        public static final int ic_lockscreen_glowdot = 2130837828;

        public static final int ic_lockscreen_google_activated = 2130837829;

        public static final int ic_lockscreen_google_focused = 2130837830;

        public static final int ic_lockscreen_google_normal = 2130837831;

        public static final int ic_lockscreen_handle_normal = 2130837832;

        public static final int ic_lockscreen_handle_pressed = 2130837833;

        public static final int ic_lockscreen_upnp_activated = 2130837834;

        public static final int ic_lockscreen_upnp_focused = 2130837835;

        public static final int ic_lockscreen_upnp_normal = 2130837836;

        public static final int ic_next_48_default = 2130837838;

        public static final int ic_next_48_pressed = 2130837839;

        public static final int ic_plusone_medium_off_client = 2130837845;

        public static final int ic_plusone_small_off_client = 2130837846;

        public static final int ic_plusone_standard_off_client = 2130837847;

        public static final int ic_plusone_tall_off_client = 2130837848;

        /**
         * The gap from 2130837852 to 2130837856 is filled by ic_stat_player_2_2, _2_3 and _light,
         * which the static block sets to 2130837853..2130837855.
         */
        public static final int ic_prev_48_default = 2130837851;

        public static final int ic_prev_48_pressed = 2130837852;

        public static final int ic_statusbar_next = 2130837856;

        public static final int ic_statusbar_next_black = 2130837857;

        public static final int ic_statusbar_pause = 2130837858;

        public static final int ic_statusbar_pause_black = 2130837859;

        public static final int ic_statusbar_play = 2130837860;

        public static final int ic_statusbar_play_black = 2130837861;

        public static final int ic_statusbar_prev = 2130837862;

        public static final int ic_statusbar_prev_black = 2130837863;

        public static final int internet_music_cover_jetty = 2130837894;

        public static final int internet_video_cover_jetty = 2130837895;

        public static final int music_cover = 2130837931;

        public static final int n7_bg_alllines = 2130837932;

        public static final int n7_divider2 = 2130837933;

        public static final int n7_ic_btn_next_default = 2130837934;

        public static final int n7_ic_btn_next_pressed = 2130837935;

        public static final int n7_ic_btn_next_selector = 2130837936;

        public static final int n7_ic_btn_pause_default = 2130837937;

        public static final int n7_ic_btn_pause_pressed = 2130837938;

        /**
         * 2130837939, just before this value, is n7_ic_btn_pause_selector from the static block.
         * Constants and blank finals share one numbering, so moving a field from one form to the
         * other must keep its number.
         */
        public static final int n7_ic_btn_play_default = 2130837940;

        public static final int n7_ic_btn_play_pressed = 2130837941;

        public static final int n7_ic_btn_prev_default = 2130837943;

        public static final int n7_ic_btn_prev_pressed = 2130837944;

        public static final int n7_ic_btn_prev_selector = 2130837945;

        public static final int n7_ic_btn_repeat_selector = 2130837949;

        public static final int n7_ic_btn_shuffle_selector = 2130837952;

        public static final int next_96 = 2130837958;

        public static final int next_96_black = 2130837959;

        public static final int next_pressed_96 = 2130837960;

        public static final int pause_156 = 2130837964;

        public static final int pause_156_black = 2130837965;

        public static final int pause_pressed_156 = 2130837966;

        public static final int play_156 = 2130837967;

        public static final int play_156_black = 2130837968;

        public static final int play_pressed_156 = 2130837969;

        public static final int prev_96 = 2130837972;

        public static final int prev_96_black = 2130837973;

        public static final int prev_pressed_96 = 2130837974;

        public static final int progress = 2130837977;

        public static final int seekbar_bg = 2130838005;

        public static final int seekbar_fg_blue = 2130838006;

        public static final int seekbar_fg_gray = 2130838007;

        public static final int seekbar_fg_selector = 2130838008;

        public static final int seekbar_fg_white = 2130838009;

        public static final int seekbar_progress = 2130838010;

        public static final int selector_ic_prev_48 = 2130838016;

        public static final int vimeo_cover_jetty = 2130838072;

        public static final int widget = 2130838073;

        public static final int yt_cover_jetty = 2130838074;

        /**
         * From here on, the fields are blank finals, and the static block gives them their values.
         * They are not constant expressions. Reading one initializes DrawableIds and fetches the
         * value at run time instead of inlining it. They cannot serve as switch case labels or
         * annotation element values. Changing one needs only this file recompiled.
         */
        public static final int default_icon_b;

        public static final int ic_item_camera;

        public static final int ic_item_google;

        public static final int ic_launcher;

        public static final int ic_stat_player_2_2;

        public static final int ic_stat_player_2_3;

        public static final int ic_stat_player_light;

        public static final int ic_statusbar_stop;

        public static final int ic_statusbar_stop_black;

        public static final int n7_ic_btn_pause_selector;

        public static final int n7_ic_btn_play_selector;

        public static final int n7_ic_btn_repeat_default;

        public static final int n7_ic_btn_repeat_pressed;

        public static final int n7_ic_btn_repeat_pressed_1;

        public static final int n7_ic_btn_shuffle_default;

        public static final int n7_ic_btn_shuffle_pressed;

        public static final int selector_next_96;

        public static final int selector_next_96_black;

        public static final int selector_pause_156;

        public static final int selector_pause_156_black;

        public static final int selector_play_156;

        public static final int selector_play_156_black;

        public static final int selector_prev_96;

        public static final int selector_prev_96_black;

        static {
            // Java requires each blank final above to be assigned exactly once on every path
            // through this block. A missing or repeated assignment fails to compile. Nothing reads
            // these fields between the assignments, so their order here carries no meaning.
            default_icon_b = 2130837786;
            ic_item_camera = 2130837822;
            ic_item_google = 2130837823;
            ic_launcher = 2130837824;
            ic_stat_player_2_2 = 2130837853;
            ic_stat_player_2_3 = 2130837854;
            ic_stat_player_light = 2130837855;
            ic_statusbar_stop = 2130837864;
            ic_statusbar_stop_black = 2130837865;
            n7_ic_btn_pause_selector = 2130837939;
            n7_ic_btn_play_selector = 2130837942;
            n7_ic_btn_repeat_default = 2130837946;
            n7_ic_btn_repeat_pressed = 2130837947;
            n7_ic_btn_repeat_pressed_1 = 2130837948;
            n7_ic_btn_shuffle_default = 2130837950;
            n7_ic_btn_shuffle_pressed = 2130837951;
            selector_next_96 = 2130838018;
            selector_next_96_black = 2130838019;
            selector_pause_156 = 2130838020;
            selector_pause_156_black = 2130838021;
            selector_play_156 = 2130838022;
            selector_play_156_black = 2130838023;
            selector_prev_96 = 2130838024;
            selector_prev_96_black = 2130838025;
        }
    }

    /**
     * Values lie between 2131099648 and 2131100030, inside the block starting at 2131099648, which
     * is 4 × 65536 above the DrawableIds block. Declaration order is not value order. Several
     * names here also appear in LayoutIds or StringIds with different numbers, so refer to these
     * fields through the ViewIds qualifier.
     */
    public static final class ViewIds {
        /**
         * Declared before abs__action_bar_container, yet one higher (2131099748 against
         * 2131099747). Do not assume the list is sorted by value.
         */
        public static final int abs__action_bar = 2131099748;

        public static final int abs__action_bar_container = 2131099747;

        public static final int abs__action_bar_subtitle = 2131099731;

        public static final int abs__action_bar_title = 2131099730;

        public static final int abs__action_context_bar = 2131099749;

        public static final int abs__action_menu_divider = 2131099671;

        public static final int abs__action_menu_presenter = 2131099672;

        public static final int abs__action_mode_bar = 2131099752;

        public static final int abs__action_mode_bar_stub = 2131099751;

        public static final int abs__action_mode_close_button = 2131099734;

        public static final int abs__activity_chooser_view_content = 2131099735;

        public static final int abs__checkbox = 2131099744;

        public static final int abs__content = 2131099743;

        public static final int abs__default_activity_button = 2131099738;

        public static final int abs__expand_activities_button = 2131099736;

        public static final int abs__home = 2131099669;

        public static final int abs__icon = 2131099740;

        public static final int abs__image = 2131099737;

        public static final int abs__imageButton = 2131099732;

        public static final int abs__list_item = 2131099739;

        public static final int abs__progress_circular = 2131099673;

        public static final int abs__progress_horizontal = 2131099674;

        public static final int abs__radio = 2131099746;

        public static final int abs__search_badge = 2131099754;

        public static final int abs__search_bar = 2131099753;

        public static final int abs__search_button = 2131099755;

        public static final int abs__search_close_btn = 2131099760;

        public static final int abs__search_edit_frame = 2131099756;

        public static final int abs__search_go_btn = 2131099762;

        public static final int abs__search_mag_icon = 2131099757;

        public static final int abs__search_plate = 2131099758;

        public static final int abs__search_src_text = 2131099759;

        public static final int abs__search_voice_btn = 2131099763;

        public static final int abs__shortcut = 2131099745;

        public static final int abs__split_action_bar = 2131099750;

        public static final int abs__submit_area = 2131099761;

        public static final int abs__textButton = 2131099733;

        public static final int abs__title = 2131099741;

        public static final int abs__titleDivider = 2131099742;

        public static final int abs__up = 2131099670;

        /**
         * StringIds also has an action_settings, set to 2131165235. Only this one, 2131100030, is
         * valid where a ViewIds value is expected. A static import of both classes would make the
         * bare name ambiguous.
         */
        public static final int action_settings = 2131100030;

        public static final int always = 2131099660;

        public static final int beginning = 2131099666;

        public static final int bg_widget_layout = 2131100019;

        public static final int btn_vol_down = 2131099947;

        public static final int btn_vol_up = 2131099946;

        public static final int buttons_zone = 2131099818;

        public static final int collapseActionView = 2131099662;

        public static final int dialog = 2131099663;

        public static final int disableHome = 2131099657;

        public static final int dropdown = 2131099664;

        public static final int edit_query = 2131099718;

        public static final int end = 2131099668;

        public static final int glowpadContainer = 2131099765;

        public static final int homeAsUp = 2131099654;

        public static final int hybrid = 2131099677;

        public static final int ifRoom = 2131099659;

        public static final int infoWrap = 2131099823;

        public static final int linearLayout1 = 2131099948;

        public static final int listMode = 2131099650;

        public static final int middle = 2131099667;

        public static final int never = 2131099658;

        public static final int none = 2131099665;

        public static final int normal = 2131099649;

        public static final int notif_bottom = 2131099935;

        public static final int notif_divider = 2131099934;

        public static final int notif_progress = 2131099936;

        public static final int rlSeekWrap = 2131099819;

        public static final int rlWrap_seek = 2131099816;

        public static final int rl_widget = 2131100022;

        public static final int rl_widget2 = 2131100028;

        public static final int satellite = 2131099675;

        public static final int showCustom = 2131099656;

        public static final int showHome = 2131099653;

        public static final int showTitle = 2131099655;

        public static final int sleep_picker = 2131099851;

        public static final int sleep_playlast = 2131099852;

        public static final int sleep_status = 2131099849;

        public static final int sleep_time = 2131099850;

        public static final int tabMode = 2131099651;

        public static final int terrain = 2131099676;

        public static final int topHeader = 2131099769;

        public static final int useLogo = 2131099652;

        /**
         * Equals the first value of this class's block, 2131099648. No field in ViewIds holds a
         * lower value.
         */
        public static final int wrap_content = 2131099648;

        public static final int withText = 2131099661;

        /**
         * A blank final, assigned in the static block below. It cannot be inlined or used as a
         * case label, unlike the constant fields above it.
         */
        public static final int albumArt_img;

        /**
         * Unlike its neighbours, this field has an initializer, so it stays a compile-time
         * constant even though it sits among the blank finals. Its value is one below albumArt_img
         * (2131100020 against 2131100021).
         */
        public static final int albumArt_layout = 2131100020;

        public static final int album_art;

        public static final int btn_back_to_lock;

        /**
         * StringIds also declares btn_next, with 2131165281. Use this one only with view ids.
         */
        public static final int btn_next;

        public static final int btn_play;

        public static final int btn_prev;

        public static final int btn_repeat;

        public static final int btn_shuffle;

        public static final int btn_stop;

        public static final int crash_reporter_btn_send;

        public static final int crash_reporter_btn_show_content;

        public static final int crash_reporter_comment;

        public static final int crash_reporter_info;

        public static final int crash_reporter_title;

        public static final int fragment_frame;

        public static final int glow_pad_view;

        public static final int lockscreen_info;

        public static final int lockscreen_info2;

        public static final int lockscreen_time;

        public static final int notif_image;

        public static final int notif_next_1;

        public static final int notif_next_1_right;

        public static final int notif_next_2;

        public static final int notif_next_2_right;

        public static final int notif_next_3;

        public static final int notif_next_3_right;

        public static final int notif_next_text;

        public static final int player_seek_bar;

        public static final int text;

        public static final int text1;

        public static final int text2;

        public static final int text_time1;

        public static final int text_time2;

        public static final int vol_minus;

        public static final int vol_plus;

        public static final int widget_text1;

        public static final int widget_text2;

        public static final int widget_text3;

        static {
            // Each blank final in ViewIds gets exactly one assignment here, or the class does not
            // compile. The numbers fall inside the constant fields' gaps. btn_play, btn_prev and
            // btn_next take 2131099820..2131099822, and text_time1 and text_time2 take
            // 2131099826..2131099827.
            albumArt_img = 2131100021;
            album_art = 2131099817;
            btn_back_to_lock = 2131099764;
            btn_next = 2131099822;
            btn_play = 2131099820;
            btn_prev = 2131099821;
            btn_repeat = 2131100025;
            btn_shuffle = 2131100026;
            btn_stop = 2131099931;
            crash_reporter_btn_send = 2131099773;
            crash_reporter_btn_show_content = 2131099771;
            crash_reporter_comment = 2131099774;
            crash_reporter_info = 2131099772;
            crash_reporter_title = 2131099770;
            fragment_frame = 2131099767;
            glow_pad_view = 2131099766;
            lockscreen_info = 2131099824;
            lockscreen_info2 = 2131099825;
            lockscreen_time = 2131099768;
            notif_image = 2131099930;
            notif_next_1 = 2131099940;
            notif_next_1_right = 2131099941;
            notif_next_2 = 2131099942;
            notif_next_2_right = 2131099943;
            notif_next_3 = 2131099944;
            notif_next_3_right = 2131099945;
            notif_next_text = 2131099939;
            player_seek_bar = 2131099828;
            text = 2131099678;
            text1 = 2131099932;
            text2 = 2131099933;
            text_time1 = 2131099826;
            text_time2 = 2131099827;
            vol_minus = 2131099937;
            vol_plus = 2131099938;
            widget_text1 = 2131100023;
            widget_text2 = 2131100024;
            widget_text3 = 2131100027;
        }
    }

    /**
     * Values lie between 2130903063 and 2130903192, inside the block starting at 2130903040. That
     * is 65536 above the DrawableIds block and below every other class here.
     */
    public static final class LayoutIds {
        public static final int abs__action_bar_home = 2130903063;

        public static final int abs__action_bar_tab = 2130903064;

        public static final int abs__action_bar_tab_bar_view = 2130903065;

        public static final int abs__action_bar_title_item = 2130903066;

        public static final int abs__action_menu_item_layout = 2130903067;

        public static final int abs__action_menu_layout = 2130903068;

        /**
         * ViewIds also has abs__action_mode_bar, with 2131099752. The two share a name but not a
         * value, so choose the class for the kind of lookup being made.
         */
        public static final int abs__action_mode_bar = 2130903069;

        public static final int abs__action_mode_close_item = 2130903070;

        public static final int abs__activity_chooser_view = 2130903071;

        public static final int abs__activity_chooser_view_list_item = 2130903072;

        public static final int abs__dialog_title_holo = 2130903073;

        public static final int abs__list_menu_item_checkbox = 2130903074;

        public static final int abs__list_menu_item_icon = 2130903075;

        public static final int abs__list_menu_item_layout = 2130903076;

        public static final int abs__list_menu_item_radio = 2130903077;

        public static final int abs__popup_menu_item_layout = 2130903078;

        public static final int abs__screen_action_bar = 2130903079;

        public static final int abs__screen_action_bar_overlay = 2130903080;

        public static final int abs__screen_simple = 2130903081;

        public static final int abs__screen_simple_overlay_action_mode = 2130903082;

        public static final int abs__search_dropdown_item_icons_2line = 2130903083;

        public static final int abs__search_view = 2130903084;

        public static final int abs__simple_dropdown_hint = 2130903085;

        public static final int activity_main = 2130903097;

        public static final int dialog_sleeptimer = 2130903109;

        public static final int notification_noqueue = 2130903145;

        public static final int text_bubble = 2130903172;

        public static final int widget_player_layout_1 = 2130903191;

        /**
         * A blank final, set in the static block. Fields of both kinds are interleaved here, so
         * check the form of each field before using it in a switch.
         */
        public static final int activity_base_lockscreen;

        public static final int activity_carsh_reporter_content;

        public static final int activity_crash_reporter;

        public static final int activity_crash_reporter_contact;

        public static final int activity_lockscreen;

        public static final int notification;

        public static final int notification_expanded2;

        /**
         * A compile-time constant among blank finals. Its value sits above notification_noqueue
         * (2130903145) and below text_bubble (2130903172).
         */
        public static final int sherlock_spinner_dropdown_item = 2130903156;

        public static final int sherlock_spinner_item = 2130903157;

        public static final int widget_player_layout_2;

        static {
            // Each blank final in LayoutIds is assigned exactly once here. Most values fill gaps
            // in the constant sequence. activity_base_lockscreen through
            // activity_crash_reporter_contact take 2130903086..2130903089, just after
            // abs__simple_dropdown_hint at 2130903085.
            activity_base_lockscreen = 2130903086;
            activity_carsh_reporter_content = 2130903087;
            activity_crash_reporter = 2130903088;
            activity_crash_reporter_contact = 2130903089;
            activity_lockscreen = 2130903096;
            notification = 2130903143;
            notification_expanded2 = 2130903144;
            widget_player_layout_2 = 2130903192;
        }
    }

    /**
     * Values lie between 2131165184 and 2131165290, inside the block starting at 2131165184, which
     * is 5 × 65536 above the DrawableIds block. app_name holds the lowest value in the block.
     */
    public static final class StringIds {
        public static final int abs__action_bar_home_description = 2131165185;

        public static final int abs__action_bar_up_description = 2131165186;

        public static final int abs__action_menu_overflow_description = 2131165187;

        public static final int abs__action_mode_done = 2131165188;

        /**
         * Declared before abs__activity_chooser_view_see_all, yet one higher (2131165190 against
         * 2131165189). Order in the source does not follow the numbers.
         */
        public static final int abs__activity_chooser_view_dialog_title_default = 2131165190;

        public static final int abs__activity_chooser_view_see_all = 2131165189;

        public static final int abs__activitychooserview_choose_application = 2131165192;

        public static final int abs__searchview_description_clear = 2131165197;

        public static final int abs__searchview_description_query = 2131165196;

        public static final int abs__searchview_description_search = 2131165195;

        public static final int abs__searchview_description_submit = 2131165198;

        public static final int abs__searchview_description_voice = 2131165199;

        public static final int abs__share_action_provider_share_with = 2131165191;

        public static final int abs__shareactionprovider_share_with = 2131165193;

        public static final int abs__shareactionprovider_share_with_application = 2131165194;

        /**
         * Also declared in ViewIds, with 2131100030. This one is a StringIds value.
         */
        public static final int action_settings = 2131165235;

        public static final int app_name = 2131165184;

        public static final int auth_client_needs_enabling_title = 2131165221;

        public static final int auth_client_needs_installation_title = 2131165222;

        public static final int auth_client_needs_update_title = 2131165223;

        public static final int auth_client_play_services_err_notification_msg = 2131165224;

        public static final int auth_client_requested_by_msg = 2131165225;

        public static final int auth_client_using_bad_version_title = 2131165220;

        public static final int cancel = 2131165257;

        public static final int click_to_open = 2131165280;

        public static final int common_google_play_services_enable_button = 2131165206;

        public static final int common_google_play_services_enable_text = 2131165205;

        public static final int common_google_play_services_enable_title = 2131165204;

        public static final int common_google_play_services_install_button = 2131165203;

        public static final int common_google_play_services_install_text_phone = 2131165201;

        public static final int common_google_play_services_install_text_tablet = 2131165202;

        public static final int common_google_play_services_install_title = 2131165200;

        public static final int common_google_play_services_invalid_account_text = 2131165212;

        public static final int common_google_play_services_invalid_account_title = 2131165211;

        public static final int common_google_play_services_network_error_text = 2131165210;

        public static final int common_google_play_services_network_error_title = 2131165209;

        public static final int common_google_play_services_unknown_issue = 2131165213;

        public static final int common_google_play_services_unsupported_date_text = 2131165216;

        public static final int common_google_play_services_unsupported_text = 2131165215;

        public static final int common_google_play_services_unsupported_title = 2131165214;

        public static final int common_google_play_services_update_button = 2131165217;

        public static final int common_google_play_services_update_text = 2131165208;

        public static final int common_google_play_services_update_title = 2131165207;

        public static final int common_signin_button_text = 2131165218;

        public static final int common_signin_button_text_long = 2131165219;

        public static final int crash_reporter_add_comment = 2131165265;

        public static final int crash_reporter_btn_send_report = 2131165267;

        public static final int crash_reporter_btn_show_content = 2131165266;

        public static final int empty_queue = 2131165279;

        public static final int hello_world = 2131165236;

        public static final int location_client_powered_by_google = 2131165226;

        public static final int ok = 2131165256;

        public static final int pref_filter_sleeptimer_off = 2131165284;

        public static final int pref_filter_sleeptimer_on = 2131165283;

        public static final int pref_filter_sleeptimer_title = 2131165282;

        public static final int sleeptimer_canceled = 2131165290;

        public static final int sleeptimer_inactive = 2131165285;

        public static final int sleeptimer_playlasttilend = 2131165286;

        public static final int sleeptimer_set = 2131165289;

        public static final int status_active = 2131165288;

        public static final int status_inactive = 2131165287;

        /**
         * From here on, the fields are blank finals set in the static block, so they are read at
         * run time rather than inlined. Reading any of them initializes StringIds.
         */
        public static final int audiobinder_end_of_playback;

        public static final int audiobinder_given_song_track_cannot_be_openned;

        /**
         * Shares its name with ViewIds.btn_next (2131099822). Its own value, 2131165281, sits in
         * the StringIds block.
         */
        public static final int btn_next;

        public static final int close;

        public static final int crash_reporter_activity_info;

        public static final int crash_reporter_activity_report_sended;

        public static final int crash_reporter_activity_sending;

        public static final int crash_reporter_activity_title;

        public static final int crash_reporter_empty_comment;

        public static final int crash_reporter_event_text;

        public static final int crash_reporter_event_title;

        public static final int crash_reporter_notif_text;

        public static final int generic_working_message;

        public static final int phonesettings_no_internet;

        public static final int repeat_all_playlist;

        public static final int repeat_off;

        public static final int repeat_single_track;

        public static final int shuffle_off;

        public static final int shuffle_on;

        static {
            // Each blank final in StringIds gets exactly one assignment here. Together they fill
            // 2131165258..2131165281 apart from 2131165279 and 2131165280, which empty_queue and
            // click_to_open hold as constants.
            audiobinder_end_of_playback = 2131165278;
            audiobinder_given_song_track_cannot_be_openned = 2131165277;
            btn_next = 2131165281;
            close = 2131165270;
            crash_reporter_activity_info = 2131165262;
            crash_reporter_activity_report_sended = 2131165264;
            crash_reporter_activity_sending = 2131165263;
            crash_reporter_activity_title = 2131165261;
            crash_reporter_empty_comment = 2131165268;
            crash_reporter_event_text = 2131165259;
            crash_reporter_event_title = 2131165258;
            crash_reporter_notif_text = 2131165260;
            generic_working_message = 2131165269;
            phonesettings_no_internet = 2131165271;
            repeat_all_playlist = 2131165273;
            repeat_off = 2131165272;
            repeat_single_track = 2131165274;
            shuffle_off = 2131165276;
            shuffle_on = 2131165275;
        }
    }

    /**
     * Values lie between 2131230720 and 2131230962, inside the block starting at 2131230720, which
     * is 6 × 65536 above the DrawableIds block. That is the highest block in this file. Every
     * value is still below Integer.MAX_VALUE, so int holds them all.
     */
    public static final class StyleIds {
        /**
         * Equals the block's first value, 2131230720. No StyleIds field is lower.
         */
        public static final int AppBaseTheme = 2131230720;

        public static final int AppTheme = 2131230721;

        public static final int Bubble_TextAppearance_Dark = 2131230811;

        public static final int Bubble_TextAppearance_Light = 2131230812;

        public static final int ClusterIcon_TextAppearance = 2131230813;

        public static final int DialogWindowTitle_Sherlock = 2131230776;

        public static final int DialogWindowTitle_Sherlock_Light = 2131230777;

        /**
         * The highest value in StyleIds, one above TextView at 2131230961.
         */
        public static final int Progress = 2131230962;

        public static final int Sherlock___TextAppearance_Small = 2131230796;

        public static final int Sherlock___Theme = 2131230800;

        public static final int Sherlock___Theme_DarkActionBar = 2131230802;

        public static final int Sherlock___Theme_Dialog = 2131230803;

        public static final int Sherlock___Theme_Light = 2131230801;

        public static final int Sherlock___Widget_ActionBar = 2131230723;

        public static final int Sherlock___Widget_ActionMode = 2131230744;

        public static final int Sherlock___Widget_ActivityChooserView = 2131230752;

        public static final int Sherlock___Widget_Holo_DropDownItem = 2131230763;

        public static final int Sherlock___Widget_Holo_ListView = 2131230760;

        public static final int Sherlock___Widget_Holo_Spinner = 2131230757;

        public static final int Sherlock___Widget_SearchAutoCompleteTextView = 2131230773;

        public static final int TextAppearance_Sherlock_DialogWindowTitle = 2131230794;

        public static final int TextAppearance_Sherlock_Light_DialogWindowTitle = 2131230795;

        public static final int TextAppearance_Sherlock_Light_Small = 2131230798;

        public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131230789;

        public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131230791;

        public static final int TextAppearance_Sherlock_Small = 2131230797;

        public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131230778;

        public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131230781;

        public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131230782;

        public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131230779;

        public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131230780;

        public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131230785;

        public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131230786;

        public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131230783;

        public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131230784;

        public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131230799;

        public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131230793;

        public static final int TextAppearance_Sherlock_Widget_PopupMenu = 2131230787;

        public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131230788;

        public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131230790;

        public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131230792;

        public static final int TextView = 2131230961;

        public static final int TextView_Dark = 2131230960;

        public static final int TextView_Dark_Big = 2131230954;

        public static final int TextView_Dark_Normal = 2131230958;

        public static final int TextView_Light = 2131230959;

        public static final int TextView_Light_Big = 2131230950;

        public static final int TextView_Light_Biger = 2131230951;

        public static final int TextView_Light_Medium = 2131230952;

        public static final int TextView_Light_Medium_Bold = 2131230953;

        public static final int TextView_Light_Normal = 2131230956;

        public static final int TextView_Light_Normal_Bold = 2131230957;

        public static final int TextView_Light_Small = 2131230955;

        public static final int Theme_Sherlock = 2131230804;

        public static final int Theme_Sherlock_Dialog = 2131230809;

        public static final int Theme_Sherlock_Light = 2131230805;

        public static final int Theme_Sherlock_Light_DarkActionBar = 2131230806;

        public static final int Theme_Sherlock_Light_Dialog = 2131230810;

        public static final int Theme_Sherlock_Light_NoActionBar = 2131230808;

        public static final int Theme_Sherlock_NoActionBar = 2131230807;

        public static final int Widget = 2131230722;

        public static final int Widget_Sherlock_ActionBar = 2131230724;

        public static final int Widget_Sherlock_ActionBar_Solid = 2131230725;

        public static final int Widget_Sherlock_ActionBar_TabBar = 2131230732;

        public static final int Widget_Sherlock_ActionBar_TabText = 2131230735;

        public static final int Widget_Sherlock_ActionBar_TabView = 2131230729;

        public static final int Widget_Sherlock_ActionButton = 2131230738;

        public static final int Widget_Sherlock_ActionButton_CloseMode = 2131230740;

        public static final int Widget_Sherlock_ActionButton_Overflow = 2131230742;

        public static final int Widget_Sherlock_ActionMode = 2131230745;

        public static final int Widget_Sherlock_ActivityChooserView = 2131230753;

        public static final int Widget_Sherlock_Button_Small = 2131230755;

        public static final int Widget_Sherlock_DropDownItem_Spinner = 2131230764;

        public static final int Widget_Sherlock_Light_ActionBar = 2131230726;

        public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131230727;

        public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131230728;

        public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131230733;

        public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131230734;

        public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131230736;

        public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131230737;

        public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131230730;

        public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131230731;

        public static final int Widget_Sherlock_Light_ActionButton = 2131230739;

        public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131230741;

        public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131230743;

        public static final int Widget_Sherlock_Light_ActionMode = 2131230746;

        public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131230747;

        public static final int Widget_Sherlock_Light_ActivityChooserView = 2131230754;

        public static final int Widget_Sherlock_Light_Button_Small = 2131230756;

        public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131230765;

        public static final int Widget_Sherlock_Light_ListPopupWindow = 2131230749;

        public static final int Widget_Sherlock_Light_ListView_DropDown = 2131230762;

        public static final int Widget_Sherlock_Light_PopupMenu = 2131230751;

        public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131230767;

        public static final int Widget_Sherlock_Light_ProgressBar = 2131230769;

        public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131230771;

        public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131230775;

        public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131230759;

        public static final int Widget_Sherlock_ListPopupWindow = 2131230748;

        public static final int Widget_Sherlock_ListView_DropDown = 2131230761;

        public static final int Widget_Sherlock_PopupMenu = 2131230750;

        public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131230766;

        public static final int Widget_Sherlock_ProgressBar = 2131230768;

        public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131230770;

        public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131230774;

        public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131230758;

        public static final int Widget_Sherlock_TextView_SpinnerItem = 2131230772;

        /**
         * The only blank final in StyleIds. Unlike the other fields here, it cannot appear in a
         * switch case or an annotation, and reading it initializes StyleIds.
         */
        public static final int N7Dialog;

        static {
            // 2131230949 sits one below TextView_Light_Big (2131230950). It continues the
            // numbering of the constants above rather than opening a range of its own.
            N7Dialog = 2131230949;
        }
    }
}
