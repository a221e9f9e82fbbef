package com.fenvelin.libs.util.android;

/**
 * The same logger as com.fenvelin.libs.util.GLog, under the package some callers import.
 */
public class GLog extends com.fenvelin.libs.util.GLog {

	private GLog() {
	}
}
