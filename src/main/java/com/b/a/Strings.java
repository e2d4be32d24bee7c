/*
 * Maps names to int values that share the upper half 0x7f0a, for other code to read as
 * Strings.name, and stores only a number for each name, not any text. The 79 fields cover
 * 0x7f0a0000 through 0x7f0a004e with no gap or repeat, though several pairs are declared out of
 * numeric order. As compile-time constants, the values are copied into each class that reads them,
 * so changing one requires those classes to be recompiled.
 */
package com.b.a;

public final class Strings {
	/**
	 * The ten fields marked sherlock take 0x00 to 0x09 in order.
	 */
	public static final int abs__action_bar_home_description = 0x7f0a0000; // sherlock
	public static final int abs__action_bar_up_description = 0x7f0a0001; // sherlock
	public static final int abs__action_menu_overflow_description = 0x7f0a0002; // sherlock
	public static final int abs__action_mode_done = 0x7f0a0003; // sherlock
	public static final int abs__activity_chooser_view_see_all = 0x7f0a0004; // sherlock
	public static final int abs__activity_chooser_view_dialog_title_default = 0x7f0a0005; // sherlock
	public static final int abs__share_action_provider_share_with = 0x7f0a0006; // sherlock
	public static final int abs__activitychooserview_choose_application = 0x7f0a0007; // sherlock
	public static final int abs__shareactionprovider_share_with = 0x7f0a0008; // sherlock
	public static final int abs__shareactionprovider_share_with_application = 0x7f0a0009; // sherlock
	/**
	 * From ga_trackingId to app_name the values continue in order, 0x0a to 0x10.
	 */
	public static final int ga_trackingId = 0x7f0a000a;
	public static final int pro_version_url = 0x7f0a000b;
	public static final int package_name = 0x7f0a000c;
	public static final int market_url = 0x7f0a000d;
	public static final int release_type = 0x7f0a000e;
	public static final int mediation_id = 0x7f0a000f;
	public static final int app_name = 0x7f0a0010; // app name
	public static final int scan = 0x7f0a0011;
	public static final int add = 0x7f0a0012;
	public static final int audioSelect = 0x7f0a0013;
	/**
	 * audioSelect_title is 0x15 while subtitleSelect below it is 0x14, so both titles come after
	 * both select entries in value.
	 */
	public static final int audioSelect_title = 0x7f0a0015;
	public static final int subtitleSelect = 0x7f0a0014;
	public static final int subtitleSelect_title = 0x7f0a0016;
	public static final int disable_subtitle = 0x7f0a0017;
	public static final int setting = 0x7f0a0018;
	public static final int live_stream = 0x7f0a0019;
	public static final int live_open = 0x7f0a001a;
	public static final int quit = 0x7f0a001b;
	public static final int ret = 0x7f0a001c;
	public static final int screen = 0x7f0a001d;
	public static final int orientation_title = 0x7f0a001e;
	public static final int orientation_summary = 0x7f0a001f;
	/**
	 * loop_summary (0x21) and subtitle_title (0x22) are declared before loop_title (0x20).
	 */
	public static final int loop_summary = 0x7f0a0021;
	public static final int subtitle_title = 0x7f0a0022;
	public static final int loop_title = 0x7f0a0020;
	public static final int subtitle_summary = 0x7f0a0023;
	public static final int subtitle_size_title = 0x7f0a0024;
	public static final int subtitle_size_summary = 0x7f0a0025;
	public static final int subtitle_color_summary = 0x7f0a0027;
	public static final int subtitle_color_title = 0x7f0a0026;
	public static final int subtitle_position_l_title = 0x7f0a0028;
	public static final int subtitle_position_l_summary = 0x7f0a0029;
	public static final int subtitle_position_p_title = 0x7f0a002a;
	public static final int subtitle_position_p_summary = 0x7f0a002b;
	/**
	 * play_music (0x2c) is declared after play_music_summary (0x2d) and play_music_bg (0x2e).
	 */
	public static final int play_music_summary = 0x7f0a002d;
	public static final int play_music_bg = 0x7f0a002e;
	public static final int play_music = 0x7f0a002c;
	public static final int play_music_bg_summary = 0x7f0a002f;
	public static final int play_video_bg = 0x7f0a0030;
	public static final int play_video_bg_summary = 0x7f0a0031;
	/**
	 * popup through custom_suffix_summary take 0x33 to 0x36, and add_url, declared below them,
	 * fills 0x32.
	 */
	public static final int popup = 0x7f0a0033;
	public static final int popup_btn = 0x7f0a0034;
	public static final int custom_suffix_title = 0x7f0a0035;
	public static final int custom_suffix_summary = 0x7f0a0036;
	public static final int add_url = 0x7f0a0032;
	/**
	 * download_codec is 0x38, and not_support, declared after it, is 0x37.
	 */
	public static final int download_codec = 0x7f0a0038;
	public static final int not_support = 0x7f0a0037;
	public static final int confirm = 0x7f0a0039;
	public static final int cancel = 0x7f0a003a;
	public static final int delete_confirm_title = 0x7f0a003b;
	public static final int delete_confirm_msg = 0x7f0a003c;
	public static final int storage_not_available = 0x7f0a003d;
	public static final int file_not_exist = 0x7f0a003e;
	public static final int play_error = 0x7f0a003f;
	public static final int is_last_video = 0x7f0a0040;
	public static final int is_first_video = 0x7f0a0041;
	public static final int video_menu_header = 0x7f0a0042;
	public static final int video_menu_play = 0x7f0a0043;
	public static final int video_menu_delete = 0x7f0a0044;
	/**
	 * couldnt_launch_market starts at 0x46, and app_rate, declared after remove_ad, takes the
	 * skipped 0x45.
	 */
	public static final int couldnt_launch_market = 0x7f0a0046;
	public static final int snapshot_ok = 0x7f0a0047;
	public static final int snapshot_error = 0x7f0a0048;
	public static final int rate = 0x7f0a0049;
	public static final int remove_ad = 0x7f0a004a;
	public static final int app_rate = 0x7f0a0045;
	public static final int ad_id = 0x7f0a004b;
	/**
	 * In value, upgrade (0x4d) and app_upgrade (0x4c) run in the reverse of their declared order.
	 */
	public static final int upgrade = 0x7f0a004d;
	public static final int app_upgrade = 0x7f0a004c;
	/**
	 * could_not_billing holds the highest value, 0x4e, so the next free value for a new field is
	 * 0x7f0a004f.
	 */
	public static final int could_not_billing = 0x7f0a004e;
}
