package com.fenvelin.libs.util;

import android.util.Log;

/**
 * The app's logger, over android.util.Log. A tag may be a String, a Class or any object (its
 * class name). com.fenvelin.libs.util.android.GLog is the same logger.
 */
public class GLog {

	private static final String DEFAULT_TAG = "Fenvelin";

	protected GLog() {
	}

	static String tag(Object tag) {
		if (tag == null) return DEFAULT_TAG;
		if (tag instanceof String) return (String) tag;
		if (tag instanceof Class) return ((Class<?>) tag).getSimpleName();
		return tag.getClass().getSimpleName();
	}

	public static void v(String msg) {
		Log.v(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void v(Object tag, String msg) {
		Log.v(tag(tag), String.valueOf(msg));
	}

	public static void d(Object tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void i(Object tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void w(Object tag, String msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}

	public static void w(Object tag, String msg, Throwable t) {
		Log.w(tag(tag), String.valueOf(msg), t);
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg, Throwable t) {
		Log.e(tag(tag), String.valueOf(msg), t);
	}
}
