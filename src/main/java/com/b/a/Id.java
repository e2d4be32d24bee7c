/*
 * Maps names to fixed int values that share the upper half 0x7f06, for other code to read as
 * Id.name, and holds no state or logic. Each field is a compile-time constant, so Java copies its
 * value into every class that reads it, and a changed value reaches that class only after it is
 * recompiled. The fields are not declared in numeric order, but together they cover 0x7f060000
 * through 0x7f060073 with no gap and no repeat, one value per field.
 */
package com.b.a;

/**
 * Every field carries the upper 16 bits 0x7f06, which differ from Layout (0x7f03), Menu (0x7f0d),
 * Strings (0x7f0a) and Xml (0x7f04), so a value from this class never equals one from those.
 */
public final class Id {
	/**
	 * Although declared first, ac_ad_container holds 0x38, which lies between upgradeBtn (0x37)
	 * and seekBarPrefUnitsRight (0x39).
	 */
	public static final int ac_ad_container = 0x7f060038;
	public static final int btn_ext_l = 0x7f06004d;
	/**
	 * This is the lowest value, 0x7f060000, and from here to disableHome the values rise by one
	 * per line, 0x00 to 0x09.
	 */
	public static final int wrap_content = 0x7f060000;
	public static final int normal = 0x7f060001;
	public static final int listMode = 0x7f060002;
	public static final int tabMode = 0x7f060003;
	public static final int useLogo = 0x7f060004;
	public static final int showHome = 0x7f060005;
	public static final int homeAsUp = 0x7f060006;
	public static final int showTitle = 0x7f060007;
	public static final int showCustom = 0x7f060008;
	public static final int disableHome = 0x7f060009;
	public static final int abs__home = 0x7f06000a;
	public static final int abs__up = 0x7f06000b;
	public static final int abs__action_menu_divider = 0x7f06000c;
	public static final int abs__action_menu_presenter = 0x7f06000d;
	public static final int abs__progress_circular = 0x7f06000e;
	public static final int abs__progress_horizontal = 0x7f06000f;
	public static final int abs__action_bar_title = 0x7f060012;
	public static final int abs__action_bar_subtitle = 0x7f060013;
	public static final int abs__imageButton = 0x7f060014;
	public static final int abs__textButton = 0x7f060015;
	public static final int abs__action_mode_close_button = 0x7f060016;
	public static final int abs__activity_chooser_view_content = 0x7f060017;
	public static final int abs__expand_activities_button = 0x7f060018;
	public static final int abs__image = 0x7f060019;
	public static final int abs__default_activity_button = 0x7f06001a;
	public static final int abs__list_item = 0x7f06001b;
	public static final int abs__icon = 0x7f06001c;
	public static final int abs__title = 0x7f06001d;
	public static final int abs__titleDivider = 0x7f06001e;
	public static final int abs__content = 0x7f06001f;
	public static final int abs__checkbox = 0x7f060020;
	/**
	 * abs__radio (0x22) is declared before abs__shortcut (0x21), so the declared order cannot be
	 * used to find the next free value.
	 */
	public static final int abs__radio = 0x7f060022;
	public static final int abs__shortcut = 0x7f060021;
	/**
	 * These four lines run 0x26, 0x24, 0x23, 0x25, and together they fill 0x23 to 0x26.
	 */
	public static final int abs__split_action_bar = 0x7f060026;
	public static final int abs__action_bar = 0x7f060024;
	public static final int abs__action_bar_container = 0x7f060023;
	public static final int abs__action_context_bar = 0x7f060025;
	public static final int abs__action_mode_bar_stub = 0x7f060027;
	public static final int abs__action_mode_bar = 0x7f060028;
	/**
	 * The ten ambilwarna fields take the unbroken run 0x29 to 0x32.
	 */
	public static final int ambilwarna_dialogView = 0x7f060029; // ambilwarna
	public static final int ambilwarna_viewContainer = 0x7f06002a; // ambilwarna
	public static final int ambilwarna_viewSatBri = 0x7f06002b; // ambilwarna
	public static final int ambilwarna_viewHue = 0x7f06002c; // ambilwarna
	public static final int ambilwarna_cursor = 0x7f06002d; // ambilwarna
	public static final int ambilwarna_target = 0x7f06002e; // ambilwarna
	public static final int ambilwarna_state = 0x7f06002f; // ambilwarna
	public static final int ambilwarna_warnaLama = 0x7f060030; // ambilwarna
	public static final int ambilwarna_warnaBaru = 0x7f060031; // ambilwarna
	public static final int ambilwarna_pref_widget_kotak = 0x7f060032; // ambilwarna
	public static final int list_video = 0x7f060033;
	public static final int rateNotice = 0x7f060034;
	public static final int rateBtn = 0x7f060035;
	public static final int upgradeNotice = 0x7f060036;
	public static final int upgradeBtn = 0x7f060037;
	public static final int seekBarPrefUnitsRight = 0x7f060039;
	public static final int seekBarPrefValue = 0x7f06003a;
	public static final int seekBarPrefUnitsLeft = 0x7f06003b;
	public static final int seekBarPrefBarContainer = 0x7f06003c;
	public static final int videoViewContainer = 0x7f06003d;
	public static final int superVideoView = 0x7f06003e;
	public static final int osd_mask = 0x7f06003f;
	public static final int osd_img = 0x7f060040;
	public static final int osd_text = 0x7f060041;
	public static final int top_btn_list = 0x7f060043;
	public static final int batteryImg = 0x7f060044;
	public static final int decoder_img = 0x7f060045;
	public static final int title_text = 0x7f060046;
	public static final int time_text = 0x7f060047;
	public static final int audio_select_btn = 0x7f060048;
	public static final int sub_select_btn = 0x7f060049;
	public static final int popup_btn = 0x7f06004a;
	public static final int max_btn = 0x7f06004b;
	public static final int close_btn = 0x7f06004c;
	/**
	 * From here to lock_mask the values jump around, such as 0x4f, 0x50, 0x4e, 0x59, and
	 * controller_top, declared late, takes 0x42 to fill the gap between osd_text (0x41) and
	 * top_btn_list (0x43).
	 */
	public static final int video_ad = 0x7f06004f;
	public static final int controller_bottom = 0x7f060050;
	public static final int snapshot_btn = 0x7f06004e;
	public static final int zoom_btn = 0x7f060059;
	public static final int duration_text = 0x7f060054;
	public static final int video_progress = 0x7f060053;
	public static final int position_text = 0x7f060052;
	public static final int seek_container = 0x7f060051;
	public static final int controller_top = 0x7f060042;
	public static final int lock_btn = 0x7f060055;
	public static final int previous_btn = 0x7f060056;
	public static final int play_btn = 0x7f060057;
	public static final int next_btn = 0x7f060058;
	public static final int unlock_img = 0x7f06005b;
	public static final int lock_mask = 0x7f06005a;
	/**
	 * key_video and key_video_tag take 0x10 and 0x11, the gap between abs__progress_horizontal
	 * (0x0f) and abs__action_bar_title (0x12).
	 */
	public static final int key_video = 0x7f060010;
	public static final int key_video_tag = 0x7f060011;
	public static final int subtitle_container = 0x7f060064;
	public static final int subtitle_text = 0x7f060065;
	public static final int subtitle_img = 0x7f060066;
	public static final int video_controller = 0x7f060067;
	public static final int loading_mask = 0x7f060068;
	public static final int background = 0x7f06006a;
	public static final int progress = 0x7f06006c;
	public static final int secondaryProgress = 0x7f06006b;
	public static final int loadingProgress = 0x7f060069;
	/**
	 * These lines count down from 0x63 to 0x5c, filling the space between unlock_img (0x5b) and
	 * subtitle_container (0x64).
	 */
	public static final int audio_cover = 0x7f060063;
	public static final int videoView = 0x7f060062;
	public static final int dirMore = 0x7f060061;
	public static final int fileSize = 0x7f060060;
	public static final int fileDuration = 0x7f06005f;
	public static final int videoTitle = 0x7f06005e;
	public static final int mediaTag = 0x7f06005d;
	public static final int thumbnail = 0x7f06005c;
	public static final int btn_live_add = 0x7f06006d;
	public static final int btn_add = 0x7f06006e;
	public static final int btn_scan = 0x7f06006f;
	public static final int btn_setting = 0x7f060070;
	public static final int btn_remove_ad = 0x7f060071;
	public static final int btn_quit = 0x7f060072;
	/**
	 * btn_popup holds the highest value, 0x73, and because the 116 fields use exactly 0x00 to
	 * 0x73, a new field would take 0x7f060074 to stay unique.
	 */
	public static final int btn_popup = 0x7f060073;
}
