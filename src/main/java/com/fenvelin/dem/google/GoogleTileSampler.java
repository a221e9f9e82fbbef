/*
 * Samples a map tile by x, y and zoom, as floats or as bytes.
 */
package com.fenvelin.dem.google;

import java.nio.ByteBuffer;

public interface GoogleTileSampler {
	
	 float[][] getSamples(int tx, int ty, int z);

	 ByteBuffer getSampleBytes(int tx, int ty, int z, float[] mins, int[] caps);
	
}
