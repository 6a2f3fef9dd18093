package in.bravebex.youtube;

public final class R {
	public static final class styleable {
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
		public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
		public static final int[] ButtonBarContainerTheme = {0x7f0100c0, 0x7f0100c1};
	}

    public static final class attr {
		public static final int metaButtonBarButtonStyle = 0x7f0100c1;
    	public static final int metaButtonBarStyle=0x7f0100c0;
    }
	
	public static final class color {
		public static final int likes_background_normal = 0x7f0c0028;
		public static final int simple_button_background_normal    = 0x7f0c004d;
		public static final int simple_button_background_selected  = 0x7f0c004e;
		public static final int white_transparent = 0x7f0c0057;
		public static final int alignment_marker_color = 0x7f0c0007;
		public static final int compose_message_header_background   = 0x7f0c0015;
	}
	
	public final static class layout {
		public static final int reaction_layout   = 0x7f030055;
		public static final int back_button  = 0x7f03001c;
		public static final int settings_button  = 0x7f030059;
		public static final int simple_alert_message     = 0x7f03005a;
		public static final int transition_view    = 0x7f03005e;
		public static final int ui_layer = 0x7f03005f;
		public static final int ui_layer_with_portrait_support = 0x7f030060;
		public static final int youtube_activity = 0x7f030061;
		public static final int youtube_tutorial_activity = 0x7f030064;
		public static final int simple_button   = 0x7f03005b;
		public static final int format_item = 0x7f03002c;
		public static final int compose_message_header = 0x7f03001d;
		public static final int youtube_item = 0x7f030062;
		public static final int youtube_single_message = 0x7f030063;
	}

	public static final class raw { 
		public static final int t_background_fragment    = 0x7f05000b;
		public static final int t_background_vertex   = 0x7f05000c;
		public static final int rtt_fragment    = 0x7f050009;
		public static final int texture_vertex     = 0x7f05000e;
		public static final int color_vertex = 0x7f050003;
		public static final int texturea_fragment = 0x7f05000f;

		public static final int rtt_vertex   = 0x7f05000a;
		public static final int glowing_wall_fragment     = 0x7f050006;

		public static final int address_bar_fragment     = 0x7f050000;
		public static final int texture_fragment     = 0x7f05000d;
		public static final int color_fragment     = 0x7f050002;

		public static final int floor_vertex    = 0x7f050005;
		public static final int address_bar_vertex    = 0x7f050001;
		public static final int texturea_vertex     = 0x7f050010;
		public static final int oes_fragment    = 0x7f050008;
		public static final int floor_fragment     = 0x7f050004;
		public static final int glowing_wall_vertex     = 0x7f050007;
	}

	public final static class string {
		public static final int dialog_title_incompatible_phone = 0x7f06009c;
		public static final int no_browser_text  = 0x7f0600a6;
		public static final int switch_viewer_action = 0x7f0600ad;
		public static final int tutorial_market_title = 0x7f060052;
		public static final int tutorial_activity_panel_title = 0x7f060047;
		public static final int switch_viewer_prompt = 0x7f0600ae;
		public static final int tutorial_vrapps_title = 0x7f060059;
		public static final int tutorial_photo_scroll_title      = 0x7f060055;
		public static final int channel_title       = 0x7f060027;
		public static final int tutorial_camera_title       = 0x7f06004d;
		public static final int cancel_button     = 0x7f060093;
		public static final int profile_label_email = 0x7f06003a;
		public static final int profile_label_lastname = 0x7f06003c;
		public static final int profile_label_firstname      = 0x7f06003b;
		public static final int back_button_content_description       = 0x7f060091;
		public static final int dialog_vr_core_not_enabled         = 0x7f0600a0;
		public static final int tutorial_camera_text     = 0x7f06004c;
		public static final int tutorial_vrapps_text      = 0x7f060058;
		public static final int dialog_button_got_it = 0x7f060096;
		public static final int actionbar_phone   = 0x7f06001c;
		public static final int tutorial_market_welcome     = 0x7f060053;
		public static final int chars_left   = 0x7f06005b;

		public static final int setup_button    = 0x7f0600ab;
		public static final int dialog_message_setup      = 0x7f06009a;
		public static final int tutorial_photo_scroll_text      = 0x7f060054;
		public static final int actionbar_search      = 0x7f06001f;
		public static final int actionbar_next    = 0x7f060019;
		public static final int dialog_vr_core_not_installed    = 0x7f0600a1;
		public static final int error_cant_send_comment      = 0x7f060062;
		public static final int actionbar_back     = 0x7f060015;
		public static final int dialog_title_vr_core_not_installed    = 0x7f06009e;

		public static final int tutorial_freeze_display    = 0x7f06004e;
		public static final int done_button      = 0x7f060060;
		public static final int title_warning     = 0x7f06007c;
		public static final int actionbar_tutorial   = 0x7f060023;
		public static final int place_your_phone_into_cardboard      = 0x7f0600a8;
		public static final int dialog_title     = 0x7f06009b;
		public static final int tutorial_beta_title     = 0x7f060049;
		public static final int actionbar_signin     = 0x7f060021;

		public static final int title_streams_menu     = 0x7f06007b;	
		public static final int actionbar_finish   = 0x7f060017;
		public static final int actionbar_sdcard     = 0x7f06001e;
		public static final int submit_button     = 0x7f060074;
		public static final int tutorial_switch_360_3d_text      = 0x7f06007f;		
		public static final int speech_listening   = 0x7f060040;
		public static final int channel_360_title     = 0x7f060026;
		public static final int title_microphone    = 0x7f060078;
		public static final int actionbar_home     = 0x7f060018;

		public static final int tutorial_beta_text     = 0x7f060048;
		public static final int title_keyboard   = 0x7f060077;
		public static final int actionbar_spherical   = 0x7f060022;
		public static final int actionbar_close    = 0x7f060016;
		public static final int profile_signout    = 0x7f060069;
		public static final int hint_short_comment   = 0x7f060063;
		public static final int title_mode    = 0x7f060079;
		public static final int actionbar_panoramic     = 0x7f06001b;
		public static final int clear_button    = 0x7f06005c;
		public static final int timeline_no_comments   = 0x7f060076;
		public static final int actionbar_profile    = 0x7f06001d;
		public static final int error_loading_video = 0x7f06002b;
		public static final int error      = 0x7f06002a;
		public static final int result_list_empty        = 0x7f06003e;
		public static final int dialog_button_open_help_center  = 0x7f060097;
		public static final int dialog_message_incompatible_phone       = 0x7f060098;
		public static final int go_to_vr_listeners_settings_button        = 0x7f0600a4;
		public static final int tutorial_switch_360_3d_title      = 0x7f060080;
		public static final int settings_button_content_description        = 0x7f0600aa;
		public static final int buffering      = 0x7f06005a;
		public static final int tutorial_browser_text    = 0x7f06004a;
		public static final int click_to_close    = 0x7f06005d;
		public static final int tutorial_keyboard_guide_title   = 0x7f060050;
		public static final int loading = 0x7f06002d;
		public static final int tutorial_360_3D_text    = 0x7f06007d;
		public static final int comments_empty     = 0x7f06005e;
		public static final int tutorial_activity_panel_text = 0x7f060046;
		public static final int comments_error     = 0x7f06005f;
		public static final int tutorial_360_3D_title     = 0x7f06007e;
		public static final int dialog_message_no_cardboard    = 0x7f060099;
		public static final int tutorial_browser_title      = 0x7f06004b;
		public static final int tutorial_player_control_title      = 0x7f060057;
		public static final int go_to_playstore_button          = 0x7f0600a3;
		public static final int tutorial_market_text      = 0x7f060051;
		public static final int actionbar_settings      = 0x7f060020;
		public static final int dialog_title_warning        = 0x7f06009f;
		public static final int tutorial_freeze_title        = 0x7f06004f;
		public static final int place_your_viewer_into_viewer_format        = 0x7f0600a9;
		public static final int flurry_api_key    = 0x7f0600a2;
		public static final int actionbar_ok    = 0x7f06001a;
		public static final int app_name = 0x7f060024;
		public static final int dialog_title_vr_core_not_enabled = 0x7f06009d;
		public static final int gvr_vr_mode_component = 0x7f0600a5;
		public static final int listening = 0x7f06002c;
		public static final int tutorial_player_control = 0x7f060056;
	}
	
	public static final class id {
		public static final int transition_switch_action     = 0x7f0d00c5;
		public static final int transition_top_frame  = 0x7f0d00bf;
		public static final int back_button     = 0x7f0d00be;
		public static final int duration       = 0x7f0d00ca;
		public static final int image        = 0x7f0d0047;
		public static final int transition_question_text     = 0x7f0d00c3;
		public static final int cardboard_view  = 0x7f0d00c9;
		public static final int message  = 0x7f0d00cb;
		public static final int description    = 0x7f0d00bc;
		public static final int title   = 0x7f0d004b;
		public static final int icon   = 0x7f0d004a;
		public static final int transition_bottom_frame = 0x7f0d00c2;
		public static final int youtube_tutorial_cardboard_view = 0x7f0d00cd;
		public static final int transition_frame     = 0x7f0d00bd;
		public static final int transition_text    = 0x7f0d00c1;
		public static final int transition_icon     = 0x7f0d00c0;
		public static final int fullName   = 0X7f0d0079;
		public static final int count = 0x7f0d00bb;
		public static final int divider = 0x7f0d00c4;
		public static final int ui_alignment_marker = 0x7f0d00c7;
		public static final int ui_back_button = 0x7f0d00c6;
		public static final int ui_layout = 0x7f0d00cc;
		public static final int ui_settings_button = 0x7f0d00c8;
	}
	
	public final static class style {
		public static final int GvrDialogTheme    = 0x7f090087;
		public static final int AppTheme = 0x7f0900a6;
		public static final int NoSystemUI = 0x7f0900df;
		public static final int UiButton = 0x7f090134;
		public static final int VrActivityTheme = 0x7f090135;
	}


	public final static class dimen {
		public static final int dp  = 0x7f080079;
		public static final int text_small   = 0x7f0800c8;		
		public static final int activity_horizontal_margin    = 0x7f08001e;
		public static final int space_8  = 0x7f0800bf;
		public static final int space_7   = 0x7f0800be;
		public static final int space_6   = 0x7f0800bd;
		public static final int transition_bottom_bar_height    = 0x7f08001a;
		public static final int space_4   = 0x7f0800bc;
		public static final int space_3    = 0x7f0800bb;
		public static final int youtube_icon_size  = 0x7f0800cc;
		public static final int activity_vertical_margin   = 0x7f080056;
		public static final int space_2    = 0x7f0800ba;
		public static final int space_1    = 0x7f0800b9;
		public static final int text_medium    = 0x7f0800c7;
		public static final int space_0    = 0x7f0800b8;
		public static final int text_large     = 0x7f0800c6;
		public static final int space_9   = 0x7f0800c0;
		public static final int alignment_marker_height = 0x7f080057;
		public static final int alignment_marker_thickness = 0x7f080058;
		public static final int compose_message_header_image_size = 0x7f08005a;
		public static final int text_xlarge = 0x7f0800c9;
		public static final int text_xsmall = 0x7f0800ca;
		public static final int text_xxsmall = 0x7f0800cb;
	}

	public static final class drawable {
		public static final int arrow_left_normal = 0x7f020053;
		public static final int arrow_left_pressed = 0x7f020054;
		public static final int arrow_right_normal = 0x7f020055;
		public static final int arrow_right_pressed = 0x7f020056;
		public static final int back_normal = 0x7f020057;
		public static final int back_pressed = 0x7f020058;
		public static final int browser_cursor = 0x7f020059;
		public static final int button_dark_background = 0x7f02005a;
		public static final int button_dark_background_normal = 0x7f02005b;
		public static final int button_dark_background_pressed = 0x7f02005c;
		public static final int button_orange_background = 0x7f02005d;
		public static final int button_orange_background_normal = 0x7f02005e;
		public static final int button_orange_background_pressed = 0x7f02005f;
		public static final int cancel = 0x7f020060;
		public static final int check_icon_normal = 0x7f020061;
		public static final int check_icon_pressed = 0x7f020062;
		public static final int checked_checkbox = 0x7f020063;
		public static final int close_icon_normal = 0x7f020064;
		public static final int close_icon_pressed = 0x7f020065;
		public static final int cursor = 0x7f020066;
		public static final int disk_icon = 0x7f02006d;
		public static final int dot_active = 0x7f02006e;
		public static final int dot_inactive = 0x7f02006f;
		public static final int emotion_hint_background = 0x7f020070;
		public static final int emotions = 0x7f020071;
		public static final int format_item_background = 0x7f020072;
		public static final int format_item_background_selected = 0x7f020073;
		public static final int forward_icon_normal = 0x7f020074;
		public static final int forward_icon_pressed = 0x7f020075;
		public static final int group_frame_left_active = 0x7f020076;
		public static final int group_frame_left_inactive = 0x7f020077;
		public static final int group_frame_right_active = 0x7f020078;
		public static final int group_frame_right_inactive = 0x7f020079;
		public static final int hd_icon = 0x7f02007a;
		public static final int help_frame_1 = 0x7f02007b;
		public static final int help_frame_2 = 0x7f02007c;
		public static final int home = 0x7f02007d;
		public static final int home_normal = 0x7f02007e;
		public static final int home_pressed = 0x7f02007f;
		public static final int hq_icon = 0x7f020080;
		public static final int icon_connect_normal = 0x7f020089;
		public static final int icon_connect_pressed = 0x7f02008a;
		public static final int icon_favorite_orange = 0x7f02008c;
		public static final int icon_favorite_white = 0x7f02008d;
		public static final int icon_left_bottom = 0x7f02008e;
		public static final int icon_left_top = 0x7f02008f;
		public static final int icon_like_filled = 0x7f020090;
		public static final int icon_like_normal = 0x7f020091;
		public static final int icon_loading = 0x7f020092;
		public static final int icon_profile_normal = 0x7f020093;
		public static final int icon_profile_pressed = 0x7f020094;
		public static final int icon_refresh = 0x7f020095;
		public static final int icon_right_bottom = 0x7f020096;
		public static final int icon_right_top = 0x7f020097;
		public static final int icon_size_0 = 0x7f020098;
		public static final int icon_size_1 = 0x7f020099;
		public static final int icon_size_2 = 0x7f02009a;
		public static final int icon_size_3 = 0x7f02009b;
		public static final int keyboard = 0x7f02009c;
		public static final int loading_preview = 0x7f02009e;
		public static final int lockscreen_icon = 0x7f02009f;
		public static final int logout_button = 0x7f0200a0;
		public static final int lq_icon = 0x7f0200a1;
		public static final int menu_bar = 0x7f0200af;
		public static final int menu_select = 0x7f0200b0;
		public static final int mic_key = 0x7f0200b1;
		public static final int mode_2d = 0x7f0200b2;
		public static final int mode_horizontal3d = 0x7f0200b3;
		public static final int mode_vertical3d = 0x7f0200b4;
		public static final int next_page = 0x7f0200b6;
		public static final int normal_view_icon = 0x7f0200b7;
		public static final int ok = 0x7f0200c2;
		public static final int panoramic_normal = 0x7f0200c3;
		public static final int panoramic_pressed = 0x7f0200c4;
		public static final int pause_icon = 0x7f0200c5;
		public static final int plate_actions = 0x7f0200c6;
		public static final int play_icon = 0x7f0200c7;
		public static final int prev_page = 0x7f0200c8;
		public static final int preview_icon = 0x7f0200c9;
		public static final int progress_background = 0x7f0200ca;
		public static final int progress_background_select = 0x7f0200cb;
		public static final int progress_selector = 0x7f0200cc;
		public static final int q4k_icon = 0x7f0200cd;
		public static final int quantum_ic_close_white_24 = 0x7f0200ce;
		public static final int quantum_ic_settings_white_24 = 0x7f0200cf;
		public static final int rippleable = 0x7f0200d0;
		public static final int sd_icon = 0x7f0200d1;
		public static final int search_button = 0x7f0200d2;
		public static final int search_icon = 0x7f0200d3;
		public static final int search_normal = 0x7f0200d4;
		public static final int search_pressed = 0x7f0200d5;
		public static final int separator_line = 0x7f0200d6;
		public static final int settings_normal = 0x7f0200d7;
		public static final int settings_pressed = 0x7f0200d8;
		public static final int simple_button_background = 0x7f0200dc;
		public static final int simple_button_background_normal = 0x7f0200dd;
		public static final int simple_button_background_selected = 0x7f0200de;
		public static final int skip_normal = 0x7f0200df;
		public static final int skip_pressed = 0x7f0200e0;
		public static final int spherical_3d_view_icon = 0x7f0200e4;
		public static final int spherical_normal = 0x7f0200e5;
		public static final int spherical_pressed = 0x7f0200e6;
		public static final int spherical_view_icon = 0x7f0200e7;
		public static final int transition = 0x7f0200ec;
		public static final int tutorial_360_3d = 0x7f0200ed;
		public static final int tutorial_activity_panel = 0x7f0200ee;
		public static final int tutorial_battery_life = 0x7f0200ef;
		public static final int tutorial_beta = 0x7f0200f0;
		public static final int tutorial_browser = 0x7f0200f1;
		public static final int tutorial_camera = 0x7f0200f2;
		public static final int tutorial_freeze_display = 0x7f0200f3;
		public static final int tutorial_headset_no_btns = 0x7f0200f4;
		public static final int tutorial_headset_with_btns = 0x7f0200f5;
		public static final int tutorial_icon_normal = 0x7f0200f6;
		public static final int tutorial_icon_pressed = 0x7f0200f7;
		public static final int tutorial_inform_icon = 0x7f0200f8;
		public static final int tutorial_keyboard = 0x7f0200f9;
		public static final int tutorial_photo_scroll = 0x7f0200fa;
		public static final int tutorial_player_control = 0x7f0200fb;
		public static final int tutorial_switch_mode = 0x7f0200fc;
		public static final int tutorial_vrapps = 0x7f0200fd;
		public static final int tutorial_warning_icon = 0x7f0200fe;
		public static final int tutorial_welcome_market = 0x7f0200ff;
		public static final int unchecked_checkbox = 0x7f020100;
		public static final int videoplayer = 0x7f020101;
		public static final int volume_icon = 0x7f020102;
		public static final int volume_icon_disabled = 0x7f020103;
	}

	public static final class array {
		public static final int emotions = 0x7f070000;
		public static final int video_qualities = 0x7f070001;
	}

}
