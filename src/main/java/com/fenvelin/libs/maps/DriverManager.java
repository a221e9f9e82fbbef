package com.fenvelin.libs.maps;

/**
 * Holds the map engine in use, chosen by the class name of its GMapFactory.
 */
public class DriverManager {

	private static GMapFactory sDriver;

	public static synchronized void setDriver(String factoryClassName) {
		try {
			sDriver = (GMapFactory) Class.forName(factoryClassName).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("No map driver " + factoryClassName, e);
		}
	}

	public static synchronized GMapFactory getDriver() {
		if (sDriver == null) throw new IllegalStateException("No map driver set");
		return sDriver;
	}
}
