package com.fenvelin.dem;

/** Slope color map <br>
 * 255,255,102  - 30 degrees
 * 255,140,0    - 35 degrees
 * 255,0,0      - 40 degrees<br>
 * 238,130,238  - 45 degrees - Violet
 */
public class SlopeColorMap {

	/** 30 degrees */
	private final static float TAN_30_DEG = (float) StrictMath.tan(StrictMath.toRadians(30));
	
	/** 35 degrees */
	private final static float TAN_35_DEG = (float) StrictMath.tan(StrictMath.toRadians(35));
	
	/** 40 degrees */
	private final static float TAN_40_DEG = (float) StrictMath.tan(StrictMath.toRadians(40));

	/** 45 degrees */
	private final static float TAN_45_DEG = (float) StrictMath.tan(StrictMath.toRadians(45));
	
	/** Array of ascending tangent thresholds */
	public final static float[] TANGENT_ARRAY = new float[] {TAN_30_DEG, TAN_35_DEG, TAN_40_DEG, TAN_45_DEG}; // 4

	/**
	 * Packs ARGB with alpha in the top byte; each channel must be 0..255 or the bytes overlap.
	 * Opaque colors are negative ints.
	 */
	private static int makeColor(int r, int g, int b, int a) { return (r<<16)|(a<<24)|(g<<8)|(b); }
	
	private final static int YELLOW = makeColor(255,255,102, 255);
	private final static int ORANGE = makeColor(255,140,0,   255);
	private final static int RED = makeColor(255,0,0,        255);
	private final static int VIOLET = makeColor(238,130,238, 255);
	/**
	 * GLASS is fully transparent. COLOR_ARRAY has one more entry than TANGENT_ARRAY, GLASS first,
	 * below tan 30 (about 0.577); tan 45 is 1.
	 */
	private final static int GLASS = makeColor(0,0,0,        0);
	
	/** Array of associated colors with ascending tangent thresholds */
	public final static int[] COLOR_ARRAY = new int[] {GLASS, YELLOW, ORANGE, RED, VIOLET}; // 5
	
}
