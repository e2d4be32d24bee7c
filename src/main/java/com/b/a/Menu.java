/*
 * Three int constants, 0x7f0d0000 to 0x7f0d0002, one per menu name.
 */
package com.b.a;

public final class Menu {
	public static final int menu_live = 0x7f0d0000;
	public static final int menu_main = 0x7f0d0001;
	public static final int menu_more = 0x7f0d0002;
}
