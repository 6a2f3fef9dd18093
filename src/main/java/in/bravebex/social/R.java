package in.bravebex.social;

public final class R {
  public static final class array {
    public static final int emotions;

    static {
      emotions = 2131165184;
    }
  }
  public static final class attr {
    public static final int metaButtonBarButtonStyle = 2130772161;
    public static final int metaButtonBarStyle = 2130772160;
  }
  public static final class color {
    public static final int alignment_marker_color = 2131492871;
    public static final int likes_background_normal = 2131492904;
    public static final int simple_button_background_normal = 2131492941;
    public static final int simple_button_background_selected = 2131492942;
    public static final int white_transparent = 2131492951;
  }
  public static final class dimen {
    public static final int alignment_marker_height = 2131230807;
    public static final int alignment_marker_thickness = 2131230808;
    public static final int dp = 2131230841;
    public static final int space_0 = 2131230904;
    public static final int space_1 = 2131230905;
    public static final int space_2 = 2131230906;
    public static final int space_3 = 2131230907;
    public static final int space_4 = 2131230908;
    public static final int space_6 = 2131230909;
    public static final int space_7 = 2131230910;
    public static final int space_8 = 2131230911;
    public static final int space_9 = 2131230912;
    public static final int text_large = 2131230918;
    public static final int text_medium = 2131230919;
    public static final int text_small = 2131230920;
    public static final int text_xlarge = 2131230921;
    public static final int text_xsmall = 2131230922;
    public static final int text_xxsmall = 2131230923;
    public static final int transition_bottom_bar_height = 2131230746;
  }
  public static final class drawable {
    public static final int arrow_left_normal = 2130837587;
    public static final int arrow_left_pressed = 2130837588;
    public static final int arrow_right_normal = 2130837589;
    public static final int arrow_right_pressed = 2130837590;
    public static final int back_normal = 2130837591;
    public static final int back_pressed = 2130837592;
    public static final int browser_cursor = 2130837593;
    public static final int cancel = 2130837600;
    public static final int check_icon_normal = 2130837601;
    public static final int check_icon_pressed = 2130837602;
    public static final int checked_checkbox = 2130837603;
    public static final int close_icon_normal = 2130837604;
    public static final int close_icon_pressed = 2130837605;
    public static final int cursor = 2130837606;
    public static final int disk_icon = 2130837613;
    public static final int dot_active = 2130837614;
    public static final int dot_inactive = 2130837615;
    public static final int emotion_hint_background;
    public static final int emotions = 2130837617;
    public static final int forward_icon_normal = 2130837620;
    public static final int forward_icon_pressed = 2130837621;
    public static final int group_frame_left_active = 2130837622;
    public static final int group_frame_left_inactive = 2130837623;
    public static final int group_frame_right_active = 2130837624;
    public static final int group_frame_right_inactive = 2130837625;
    public static final int hd_icon = 2130837626;
    public static final int help_frame_1 = 2130837627;
    public static final int help_frame_2 = 2130837628;
    public static final int home = 2130837629;
    public static final int home_normal = 2130837630;
    public static final int home_pressed = 2130837631;
    public static final int hq_icon = 2130837632;
    public static final int icon_connect_normal = 2130837641;
    public static final int icon_connect_pressed = 2130837642;
    public static final int icon_favorite_orange = 2130837644;
    public static final int icon_favorite_white = 2130837645;
    public static final int icon_left_bottom = 2130837646;
    public static final int icon_left_top = 2130837647;
    public static final int icon_like_filled = 2130837648;
    public static final int icon_like_normal = 2130837649;
    public static final int icon_loading = 2130837650;
    public static final int icon_profile_normal = 2130837651;
    public static final int icon_profile_pressed = 2130837652;
    public static final int icon_refresh = 2130837653;
    public static final int icon_right_bottom = 2130837654;
    public static final int icon_right_top = 2130837655;
    public static final int icon_size_0 = 2130837656;
    public static final int icon_size_1 = 2130837657;
    public static final int icon_size_2 = 2130837658;
    public static final int icon_size_3 = 2130837659;
    public static final int keyboard = 2130837660;
    public static final int lockscreen_icon = 2130837663;
    public static final int logout_button = 2130837664;
    public static final int lq_icon = 2130837665;
    public static final int menu_bar = 2130837679;
    public static final int menu_select = 2130837680;
    public static final int mic_key = 2130837681;
    public static final int mode_2d = 2130837682;
    public static final int mode_horizontal3d = 2130837683;
    public static final int mode_vertical3d = 2130837684;
    public static final int next_page = 2130837686;
    public static final int normal_view_icon = 2130837687;
    public static final int ok = 2130837698;
    public static final int panoramic_normal = 2130837699;
    public static final int panoramic_pressed = 2130837700;
    public static final int pause_icon = 2130837701;
    public static final int plate_actions = 2130837702;
    public static final int play_icon = 2130837703;
    public static final int prev_page = 2130837704;
    public static final int preview_icon = 2130837705;
    public static final int progress_background = 2130837706;
    public static final int progress_background_select = 2130837707;
    public static final int progress_selector = 2130837708;
    public static final int q4k_icon = 2130837709;
    public static final int quantum_ic_close_white_24 = 2130837710;
    public static final int quantum_ic_settings_white_24 = 2130837711;
    public static final int rippleable = 2130837712;
    public static final int sd_icon = 2130837713;
    public static final int search_button = 2130837714;
    public static final int search_icon = 2130837715;
    public static final int search_normal = 2130837716;
    public static final int search_pressed = 2130837717;
    public static final int separator_line = 2130837718;
    public static final int settings_normal = 2130837719;
    public static final int settings_pressed = 2130837720;
    public static final int simple_button_background = 2130837724;
    public static final int simple_button_background_normal = 2130837725;
    public static final int simple_button_background_selected = 2130837726;
    public static final int skip_normal = 2130837727;
    public static final int skip_pressed = 2130837728;
    public static final int spherical_3d_view_icon = 2130837732;
    public static final int spherical_normal = 2130837733;
    public static final int spherical_pressed = 2130837734;
    public static final int spherical_view_icon = 2130837735;
    public static final int transition = 2130837740;
    public static final int tutorial_activity_panel = 2130837742;
    public static final int tutorial_battery_life = 2130837743;
    public static final int tutorial_beta = 2130837744;
    public static final int tutorial_browser = 2130837745;
    public static final int tutorial_camera = 2130837746;
    public static final int tutorial_freeze_display = 2130837747;
    public static final int tutorial_headset_no_btns = 2130837748;
    public static final int tutorial_headset_with_btns = 2130837749;
    public static final int tutorial_icon_normal = 2130837750;
    public static final int tutorial_icon_pressed = 2130837751;
    public static final int tutorial_inform_icon = 2130837752;
    public static final int tutorial_keyboard = 2130837753;
    public static final int tutorial_photo_scroll = 2130837754;
    public static final int tutorial_player_control = 2130837755;
    public static final int tutorial_vrapps = 2130837757;
    public static final int tutorial_warning_icon = 2130837758;
    public static final int tutorial_welcome_market = 2130837759;
    public static final int unchecked_checkbox = 2130837760;
    public static final int volume_icon = 2130837762;
    public static final int volume_icon_disabled = 2130837763;

    static {
      emotion_hint_background = 2130837616;
    }
  }
  public static final class id {
    public static final int back_button = 2131558590;
    public static final int count = 2131558587;
    public static final int description = 2131558588;
    public static final int divider = 2131558596;
    public static final int icon = 2131558474;
    public static final int title;
    public static final int transition_bottom_frame = 2131558594;
    public static final int transition_frame = 2131558589;
    public static final int transition_icon = 2131558592;
    public static final int transition_question_text = 2131558595;
    public static final int transition_switch_action = 2131558597;
    public static final int transition_text = 2131558593;
    public static final int transition_top_frame = 2131558591;
    public static final int ui_alignment_marker = 2131558599;
    public static final int ui_back_button = 2131558598;
    public static final int ui_settings_button = 2131558600;

    static {
      title = 2131558475;
    }
  }
  public static final class layout {
    public static final int back_button = 2130903068;
    public static final int reaction_layout = 2130903125;
    public static final int settings_button = 2130903129;
    public static final int simple_alert_message = 2130903130;
    public static final int simple_button;
    public static final int transition_view = 2130903134;
    public static final int ui_layer = 2130903135;
    public static final int ui_layer_with_portrait_support = 2130903136;

    static {
      simple_button = 2130903131;
    }
  }
  public static final class raw {
    public static final int address_bar_fragment = 2131034112;
    public static final int address_bar_vertex = 2131034113;
    public static final int color_fragment = 2131034114;
    public static final int color_vertex = 2131034115;
    public static final int floor_fragment = 2131034116;
    public static final int floor_vertex = 2131034117;
    public static final int glowing_wall_fragment = 2131034118;
    public static final int glowing_wall_vertex = 2131034119;
    public static final int oes_fragment = 2131034120;
    public static final int rtt_fragment = 2131034121;
    public static final int rtt_vertex = 2131034122;
    public static final int t_background_fragment = 2131034123;
    public static final int t_background_vertex = 2131034124;
    public static final int texture_fragment = 2131034125;
    public static final int texture_vertex = 2131034126;
    public static final int texturea_fragment = 2131034127;
    public static final int texturea_vertex = 2131034128;
  }
  public static final class string {
    public static final int actionbar_back = 2131099669;
    public static final int actionbar_close = 2131099670;
    public static final int actionbar_finish = 2131099671;
    public static final int actionbar_home = 2131099672;
    public static final int actionbar_next = 2131099673;
    public static final int actionbar_ok = 2131099674;
    public static final int actionbar_panoramic = 2131099675;
    public static final int actionbar_phone = 2131099676;
    public static final int actionbar_profile = 2131099677;
    public static final int actionbar_sdcard = 2131099678;
    public static final int actionbar_search = 2131099679;
    public static final int actionbar_settings = 2131099680;
    public static final int actionbar_signin = 2131099681;
    public static final int actionbar_spherical = 2131099682;
    public static final int actionbar_tutorial = 2131099683;
    public static final int app_name = 2131099684;
    public static final int back_button_content_description = 2131099793;
    public static final int cancel_button = 2131099795;
    public static final int dialog_button_got_it = 2131099798;
    public static final int dialog_button_open_help_center = 2131099799;
    public static final int dialog_message_incompatible_phone = 2131099800;
    public static final int dialog_message_no_cardboard = 2131099801;
    public static final int dialog_message_setup = 2131099802;
    public static final int dialog_title = 2131099803;
    public static final int dialog_title_incompatible_phone = 2131099804;
    public static final int dialog_title_vr_core_not_enabled = 2131099805;
    public static final int dialog_title_vr_core_not_installed = 2131099806;
    public static final int dialog_title_warning = 2131099807;
    public static final int dialog_vr_core_not_enabled = 2131099808;
    public static final int dialog_vr_core_not_installed = 2131099809;
    public static final int flurry_api_key = 2131099810;
    public static final int go_to_playstore_button = 2131099811;
    public static final int go_to_vr_listeners_settings_button = 2131099812;
    public static final int gvr_vr_mode_component = 2131099813;
    public static final int loading;
    public static final int no_browser_text = 2131099814;
    public static final int place_your_phone_into_cardboard = 2131099816;
    public static final int place_your_viewer_into_viewer_format = 2131099817;
    public static final int profile_label_email = 2131099706;
    public static final int profile_label_firstname = 2131099707;
    public static final int profile_label_lastname = 2131099708;
    public static final int profile_signout = 2131099753;
    public static final int settings_button_content_description = 2131099818;
    public static final int setup_button = 2131099819;
    public static final int speech_listening = 2131099712;
    public static final int switch_viewer_action = 2131099821;
    public static final int switch_viewer_prompt = 2131099822;
    public static final int tutorial_activity_panel_text = 2131099718;
    public static final int tutorial_activity_panel_title = 2131099719;
    public static final int tutorial_beta_text = 2131099720;
    public static final int tutorial_beta_title = 2131099721;
    public static final int tutorial_browser_text = 2131099722;
    public static final int tutorial_browser_title = 2131099723;
    public static final int tutorial_camera_text = 2131099724;
    public static final int tutorial_camera_title = 2131099725;
    public static final int tutorial_freeze_display = 2131099726;
    public static final int tutorial_freeze_title = 2131099727;
    public static final int tutorial_keyboard_guide_title = 2131099728;
    public static final int tutorial_market_text = 2131099729;
    public static final int tutorial_market_title = 2131099730;
    public static final int tutorial_market_welcome = 2131099731;
    public static final int tutorial_photo_scroll_text = 2131099732;
    public static final int tutorial_photo_scroll_title = 2131099733;
    public static final int tutorial_player_control = 2131099734;
    public static final int tutorial_player_control_title = 2131099735;
    public static final int tutorial_vrapps_text = 2131099736;
    public static final int tutorial_vrapps_title = 2131099737;

    static {
      loading = 2131099693;
    }
  }
  public static final class style {
    public static final int GvrDialogTheme = 2131296391;
    public static final int NoSystemUI = 2131296479;
    public static final int UiButton = 2131296564;
    public static final int VrActivityTheme = 2131296565;
  }
  public static final class styleable {
    public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
    public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    public static final int[] ButtonBarContainerTheme = {
      2130772160, 2130772161
    };
  }
}
