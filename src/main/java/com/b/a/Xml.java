/*
 * One int constant, 0x7f040000, read as Xml.preference.
 */
package com.b.a;

public final class Xml {
	public static final int preference = 0x7f040000;
}
