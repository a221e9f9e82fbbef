/*
 * Wraps slope data in an ARGB_8888 Android Bitmap, either by coloring a grid of slope values
 * against thresholds or by loading ready-made pixels from a byte buffer.
 */
package com.fenvelin.slopator;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class SlopesOnAndroid {
	final Bitmap bitmap;
	
	/**
	 * Each row of slopes becomes a bitmap row: slopes[x][y] colors pixel (y, x), so the width is
	 * slopes[0].length. A value takes colors[i] for the first threshold i it does not exceed; with
	 * thresholds {10, 30}, 20 takes colors[1] and 40 the last color.
	 */
	@Deprecated
	public SlopesOnAndroid(float[][] slopes, float[] thresholds, int[] colors) {
		int nbX = slopes.length,nbY = slopes[0].length;
		bitmap = Bitmap.createBitmap(nbY, nbX, Bitmap.Config.ARGB_8888);
		int color,i;
		float val;
		int slopesLength = slopes.length;
		for (int x=0; x < slopesLength; x++) {
			float[] aSlope = slopes[x];
			for (int y = 0; y < nbY; y++) {
				// values above every threshold take the last color
				color = colors[colors.length-1];
				val = aSlope[y];
				for (i = 0; i < thresholds.length; i++) {
					if (val <= thresholds[i]) {
						color = colors[i];
						break;
					}
				}
				bitmap.setPixel(y, x, color);
			}
		}
	}
	
	/**
	 * Reads the buffer as ints in its own byte order, one ARGB color per pixel, and fills a size
	 * by size square row by row.
	 */
	public SlopesOnAndroid(ByteBuffer buffer,int size){
		int[] pixels;
		IntBuffer ib = buffer.asIntBuffer();
		if (ib.hasArray()) pixels = ib.array();
		else {
			// Without a backing array exactly size * size ints are copied. get throws
			// BufferUnderflowException if fewer remain.
			pixels = new int[size * size];
			ib.get(pixels);
		}
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}

}
