/*
 * Maps names to int values 0x7f030000 through 0x7f03001e, one per field, for other code to read as
 * Layout.name. As compile-time constants, these values are copied into each class that reads them
 * when that class is compiled.
 */
package com.b.a;

public final class Layout {
	// bahan layout sherlocks
	public static final int abs__action_bar_home = 0x7f030000;
	public static final int abs__action_bar_tab = 0x7f030001;
	public static final int abs__action_bar_tab_bar_view = 0x7f030002;
	public static final int abs__action_bar_title_item = 0x7f030003;
	public static final int abs__action_menu_item_layout = 0x7f030004;
	public static final int abs__action_menu_layout = 0x7f030005;
	public static final int abs__action_mode_bar = 0x7f030006;
	public static final int abs__action_mode_close_item = 0x7f030007;
	public static final int abs__activity_chooser_view = 0x7f030008;
	public static final int abs__activity_chooser_view_list_item = 0x7f030009;
	public static final int abs__dialog_title_holo = 0x7f03000a;
	public static final int abs__list_menu_item_checkbox = 0x7f03000b;
	public static final int abs__list_menu_item_icon = 0x7f03000c;
	public static final int abs__list_menu_item_layout = 0x7f03000d;
	public static final int abs__list_menu_item_radio = 0x7f03000e;
	public static final int abs__popup_menu_item_layout = 0x7f03000f;
	public static final int abs__screen_action_bar = 0x7f030010;
	public static final int abs__screen_action_bar_overlay = 0x7f030011;
	public static final int abs__screen_simple = 0x7f030012;
	public static final int abs__screen_simple_overlay_action_mode = 0x7f030013;
	// custom
	public static final int ambilwarna_dialog = 0x7f030014;
	public static final int ambilwarna_pref_widget = 0x7f030015;
	public static final int main = 0x7f030016;
	public static final int main_activity = 0x7f030017;
	public static final int seek_bar_preference = 0x7f030018;
	public static final int sherlock_spinner_dropdown_item = 0x7f030019;
	public static final int sherlock_spinner_item = 0x7f03001a;
	public static final int video = 0x7f03001b;
	public static final int video_controller = 0x7f03001c;
	public static final int video_item = 0x7f03001d;
	/**
	 * video_view holds the last value, 0x1e, so the 31 fields use 0x00 to 0x1e and the next free
	 * value is 0x7f03001f.
	 */
	public static final int video_view = 0x7f03001e;
}
