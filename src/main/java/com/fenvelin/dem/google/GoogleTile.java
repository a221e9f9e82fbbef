/*
 * Converts between spherical Mercator tile and pixel coordinates and degrees, with 256 pixels per
 * tile and 2^z tiles per axis. Pixel-based conversions use the pixel centre through the half-pixel
 * offset, and tile-based ones use the tile's top or left edge. longitudeRelated uses
 * longitudeFromPixelX and dLongitudedZ to tabulate, for each of a tile's 256 columns, the whole
 * degree, the cell inside that degree and the fraction inside the cell, for callers that
 * interpolate gridded data.
 */
package com.fenvelin.dem.google;

import static java.lang.StrictMath.PI;
import static java.lang.StrictMath.atan;
import static java.lang.StrictMath.cos;
import static java.lang.StrictMath.exp;
import static java.lang.StrictMath.log;
import static java.lang.StrictMath.sin;

/**Utility methods to deal with Google Tile coordinate system.
 * 
 */
public class GoogleTile {
	/**
	 * At this zoom the shift 8 + z reaches 30, so 1 << (8 + z) still fits in a positive int.
	 */
	public static final int MAX_ZOOM = 22;
	public static final int PIXELS_PER_TILE_LOG2 = 8;
	public static final int PIXELS_PER_TILE = 1 << PIXELS_PER_TILE_LOG2; //256
	public static final int INVALID_TILE_INDEX = -1;
	public static final int INVALID_LONGITUDE = -1023;
	private static final double HALF_PIXEL = 0.5;
	
	
	protected GoogleTile(){}
	
	public static double longitudeFromPixelX(int pixelX, int z){
		// Splits a world pixel column into a tile index and an in-tile column, e.g. 300 gives tile
		// 1, column 44.
		return longitudeFromPixelX(pixelX>>PIXELS_PER_TILE_LOG2, pixelX&(PIXELS_PER_TILE-1), z);
	}
	
	public static double latitudeFromTileY(int y,  int z){		
		// Uses the tile's top edge, e.g. y = 0 gives about 85.05 degrees and y = 2^(z-1) gives 0.
		return atan(exp(PI - 2.0* PI * y /(1<<z)))/ PI*360.0 - 90.0;
	}
	
	public static double latitudeFromPixelY(int y, int dy,  int z){		
		// The extra HALF_PIXEL puts the result at the centre of pixel row dy.
		return atan(exp(PI - 2.0* PI * ((y<<PIXELS_PER_TILE_LOG2) + dy + HALF_PIXEL) /(1<<(z+PIXELS_PER_TILE_LOG2))))/ PI*360.0 - 90.0;
	}
	
	public static int tileYFromLatitude(double lat,  int zoom){
		// Inverse Mercator, e.g. lat 0 at zoom 1 gives 0.5 * 2 = 1.0, so the result is 1.
		double y =  (1.0 - log((sin(lat*PI/180.0) + 1.0) / cos(lat*PI/180.0)) / PI)
				* HALF_PIXEL * (1<<zoom);
		// Truncates toward zero.
		int iy = (int)y;
		return iy;
	}
	
	/**
	 * Prepare cells data for longitude
	 * @param tx
	 * @param z
	 * @param divider
	 * @param tileX
	 * @param cellX
	 * @param deltaX
	 */
	static void longitudeRelated(int tx, int z, int divider, int[] tileX, int[] cellX, double[] deltaX){
		// Starts from the centre of column 0 and then steps by a 256th of the tile width, e.g.
		// divider 4 and x = 2.6 give tileX 2, cellX 2 and deltaX 0.4.
		double longitude0 = longitudeFromPixelX(tx, 0, z);
		double dlon = dLongitudedZ(z);
		double x=0.0;
		for(int i=0; i<PIXELS_PER_TILE; ++i){
			x = longitude0 + (double)i*dlon/(double)PIXELS_PER_TILE;
			tileX[i] = (int)Math.floor(x);
			double fractionalCell = (x-tileX[i])*(double)divider;
			cellX[i]=(int)fractionalCell; // no need for Math.floor()
			deltaX[i] = fractionalCell-cellX[i];
		}
	}

	
	public static double dLongitudedPix(int zoom){
		// Degrees spanned by one pixel, e.g. zoom 0 gives 360 / 256 = 1.40625.
		return 360.0 / (double)(1 << (PIXELS_PER_TILE_LOG2 + zoom));		
	}
	
	public static double dLongitudedZ(int zoom){
		return 360.0 / (double)(1 << (zoom));		
	}
	
	public static final int getPixelCount(int z){
		return 1<<(PIXELS_PER_TILE_LOG2 + z);
	}
	
	public static final int getTileCount(int z){
		return 1<<z;
	}

	
	/**
	 * 
	 * @param pixelX	pixel column inside the tile. Values outside the tile range would define out of tile coordinates. 
	 */
	public static double longitudeFromPixelX(int tx, int pixelX,  int z){
		// Example: tx 0, pixelX 0, z 0 give 0.5 / 256 * 360 - 180 = -179.296875.
		return (((tx<<PIXELS_PER_TILE_LOG2) + pixelX + HALF_PIXEL)
				/ (1<<(PIXELS_PER_TILE_LOG2 + z)))*360.0- 180.0;

	}
	public static double longitudeFromTileX(int x,  int z){
		return x/(double)(1<<(z))*360.0- 180.0;

	}
	public static int tileXFromLongitude(double lon,  int z){
		// Truncates, so lon 180 gives 2^z, one past the last tile index.
		return (int)((lon + 180.0) / 360. * (1<<(z)));
	}
	

	
}
