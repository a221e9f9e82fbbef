package com.fenvelin.dem.google;

import com.fenvelin.dem.TiledSlopeProvider;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Builds a 256x256 slope tile by bilinear interpolation. Each integer degree is split into divider
 * x divider cells, each holding a W x H sample grid.
 */
public class GoogleTileReferenceSlopeSampler extends GoogleTile implements GoogleTileSampler {

	private final TiledSlopeProvider tiledSlopeProvider;
	private final int divider;
	private final int wm1;
	private final int hm1;
	
	public GoogleTileReferenceSlopeSampler(TiledSlopeProvider tiledSlopeProvider) {
		super();
		this.tiledSlopeProvider = tiledSlopeProvider;
		this.divider = tiledSlopeProvider.getDivider();
		// The last index, so fractions scale into [0, W-1) and icx+1 stays inside the row.
		this.wm1 = tiledSlopeProvider.getW()-1;
		this.hm1 = tiledSlopeProvider.getH()-1;
	}





	@Override
	public float[][] getSamples(int tx, int ty, int z) {
		return getSlopes0(tx, ty, z);
	}





	// for each pixel column: longitude tile and cell (2 entries per column), column inside the cell and its interpolation weight
	private void preCompute0(int tx, int z, int[] tile, int[] cell, double[] delta){
		double longitude0 = longitudeFromPixelX(tx, 0, z);
		double dlon = dLongitudedZ(z);
		int id=0;
		int ilon;
		double x=0.0;
		for(int i=0; i<PIXELS_PER_TILE; ++i, id+=2){
			x = longitude0 + (double)i*dlon/(double)PIXELS_PER_TILE;
			// Adding 180 keeps the value positive, so truncation acts as floor: x=-0.3 gives -1,
			// where (int)x would give 0.
			ilon = (int)(180.+x)-180;
			tile[id] = ilon;
			double cellx = (x-tile[id])*divider;
			tile[id+1] = (int)cellx;
			double fractionalCell = (cellx-tile[id+1])*(double)wm1;
			cell[i]= (int)fractionalCell;
			delta[i] = fractionalCell-cell[i];
		}
	}
	private float[][] getSlopes0(int tx, int ty, int z){
		float[][] pixels = new float[PIXELS_PER_TILE][PIXELS_PER_TILE];
		int[] tile = new int[PIXELS_PER_TILE*2];
		int[] cell = new int[PIXELS_PER_TILE];
		double[] delta = new double[PIXELS_PER_TILE];
		preCompute0(tx, z, tile, cell, delta);
		// then for each pixel line: compute latitude tile, cell, row and delta,
		// fetch the slope rows when the longitude tile or cell changes and interpolate each column

		int ilat, cellLat, rowLat, oldLon, oldCellLon;
		float[] array1;
		float[] array2;
		double latitude, cellY, fractionalRow;
		double dy;
			for(int py=0; py<PIXELS_PER_TILE; ++py){
				// single line of latitude. Only 1 coordinate is needed : ty and py
				latitude = latitudeFromPixelY(ty, py, z);
				// Same floor trick shifted by 90 for latitude.
				ilat = (int)(90.+latitude)-90;
				cellY = (latitude-ilat)*divider;
				cellLat = (int)cellY;
				fractionalRow = (cellY-cellLat)*hm1;
				rowLat = (int)fractionalRow;
				dy = fractionalRow-rowLat;
				array1 = null;
				array2 = null;
				// The sentinels force a fetch at column 0 of every row.
				oldLon = INVALID_LONGITUDE;
				oldCellLon = -1;
				int incrementalTile=0;

				int icx;
				double dx;
					for(int x=0; x<PIXELS_PER_TILE; ++x, incrementalTile+=2){
						// Latitude parts are fixed for the row, so a new grid is needed only when
						// the degree or cell changes.
						if(tile[incrementalTile+1]!=oldCellLon || tile[incrementalTile]!=oldLon){
							// data array has changed. Fetch it
							oldLon = tile[incrementalTile];
							oldCellLon = tile[incrementalTile+1];
							float[][] data =  tiledSlopeProvider.getSlopes(ilat, oldLon, cellLat, oldCellLon);
							array1 = data[rowLat];
							// rowLat+1 stays valid because fractionalRow is below hm1.
							array2 = data[rowLat+1];
						}
						
						icx = cell[x];
						dx = delta[x];
						pixels[py][x] = (float)(((double)array1[icx] * (1.-dx) + (double)array1[icx+1] * dx) * (1.-dy) +//
								((1.-dx) * (double)array2[icx] + dx * (double)array2[icx+1]) * dy);
					}
				
			}
			return pixels;		
	}

	
	
	
	
	// return packed integers
	private ByteBuffer getSlopeBytes0(int tx, int ty, int z, float[] mins, int[] caps){
		// 256*256 ints of 4 bytes each = 262144 bytes, written row by row from the top. intbuf
		// writes through to buf, whose position stays 0.
		ByteBuffer buf = ByteBuffer.allocate(PIXELS_PER_TILE*PIXELS_PER_TILE*Integer.SIZE/8);
		IntBuffer intbuf = buf.asIntBuffer();
		// Fallback class when no bound in mins is reached. caps needs at least mins.length
		// entries, and it must not be empty.
		int lastCap = caps[caps.length-1];
		int[] tile = new int[PIXELS_PER_TILE*2];
		int[] cell = new int[PIXELS_PER_TILE];
		double[] delta = new double[PIXELS_PER_TILE];
		preCompute0(tx, z, tile, cell, delta);
		// then for each pixel line: compute latitude tile, cell, row and delta,
		// fetch the slope rows when the longitude tile or cell changes and interpolate each column

		int ilat, cellLat, rowLat, oldLon, oldCellLon;
		float[] array1;
		float[] array2;
		double latitude, cellY, fractionalRow;
		double dy;
			for(int py=0; py<PIXELS_PER_TILE; ++py){
				// single line of latitude. Only 1 coordinate is needed : ty and py
				latitude = latitudeFromPixelY(ty, py, z);
				ilat = (int)(90.+latitude)-90;
				cellY = (latitude-ilat)*divider;
				cellLat = (int)cellY;
				fractionalRow = (cellY-cellLat)*hm1;
				rowLat = (int)fractionalRow;
				dy = fractionalRow-rowLat;
				array1 = null;
				array2 = null;
				oldLon = INVALID_LONGITUDE;
				oldCellLon = -1;
				int incrementalTile=0;

				int icx;
				double dx;
					for(int x=0; x<PIXELS_PER_TILE; ++x, incrementalTile+=2){
						if(tile[incrementalTile+1]!=oldCellLon || tile[incrementalTile]!=oldLon){
							// data array has changed. Fetch it
							oldLon = tile[incrementalTile];
							oldCellLon = tile[incrementalTile+1];
							float[][] data =  tiledSlopeProvider.getSlopes(ilat, oldLon, cellLat, oldCellLon);
							array1 = data[rowLat];
							array2 = data[rowLat+1];
						}
						
						icx = cell[x];
						dx = delta[x];
						final float value = (float)(((double)array1[icx] * (1.-dx) + (double)array1[icx+1] * dx) * (1.-dy) +//
								((1.-dx) * (double)array2[icx] + dx * (double)array2[icx+1]) * dy);
						
						// first class whose bound is not exceeded, otherwise the last one
						int f = lastCap;
						for(int i=0; i<mins.length; i++)
							if(value<=mins[i]){ f = caps[i]; break;}
						
						
						intbuf.put(f);

					}
				
			}
			return buf;		
	}

	
	@Override
	public ByteBuffer getSampleBytes(int tx, int ty, int z, float[] mins, int[] caps) {
		return getSlopeBytes0(tx, ty, z, mins, caps);
	}




	

}
