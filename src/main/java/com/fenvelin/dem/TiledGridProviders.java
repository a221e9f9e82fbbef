/*
 * Turns a tile reader's asynchronous short[][] futures into Grid objects, either for a single
 * subtile or for the 3x3 neighbourhood that slope computation needs. Each subtile is addressed by
 * a whole-degree latitude and longitude plus a vertical and horizontal index in [0, divider).
 * Neighbour indices that cross a tile edge move into the adjacent degree tile, and longitude wraps
 * across the antimeridian. Any grid that is missing or fails to load is replaced by one shared
 * all-zero Grid of the tile size.
 */
package com.fenvelin.dem;

import com.fenvelin.libs.maps.TiledHgtReader;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class TiledGridProviders {
	
	/** Create a TiledGridProvider based on a TiledHgtReader */
	public static TiledGridProvider getTiledGridProvider(final TiledHgtReader tiledHgtReader) {
		return new HgtTiledGridProvider(tiledHgtReader);
	}


	/**
	 * TiledGridProvider based on a TiledHgtReader
	 */
	static class HgtTiledGridProvider implements TiledGridProvider {
		private final TiledHgtReader tiledHgtReader;
		private final int divLog2;
		private final int divider;
		private final int width, height;
		private final Grid nullGrid;

		public HgtTiledGridProvider(final TiledHgtReader tiledHgtReader) {
			this.tiledHgtReader = tiledHgtReader;
			divLog2 = tiledHgtReader.getDivLog2();
			divider = 1<<divLog2;
			width = tiledHgtReader.getHgtTiledSamples();
			height = width;
			nullGrid = new Grid(width, height);
		}

		/**
		 * Waits for the reader's future, blocking until it completes. If the future is null,
		 * yields null, or fails or is interrupted, the shared nullGrid is returned instead.
		 */
		@Override public Grid getGrid(final int i0, final int j0, final int v, final int u) {
			Grid result = nullGrid;
			final Future<short[][]> future = tiledHgtReader.getFuture(i0, j0, v, u);
			
			if (future != null) {
				try {
					final short[][] grid = future.get();
					if(grid != null) result = new Grid(grid);
				}
				catch(InterruptedException e){}
				catch(ExecutionException e){}
			}
			
			return result;
		}

		private Grid toGrid(final Future<short[][]> future) {
			short[][] result = null;
			if(future != null) {
				try  { 
					result = future.get();
				} 
				catch(Exception e) {}
			}
			return result != null ?  new Grid(result) :  nullGrid;
		}
		
		/**
		 * With divider 4 and vDiv 0, the upper neighbour is subtile 3 of latitude i0 - 1. With
		 * uDiv 3, the right neighbour is subtile 0 of longitude j0 + 1, or of -180 when j0 is 179.
		 */
		@Override public Grid[][] getGridArray(final int i0, final int j0, final int vDiv, final int uDiv) {
			int v1 = vDiv - 1;
			int v2 = vDiv + 1;
			int i1 = i0,i2 = i0;
			int u0 = uDiv - 1;
			int u2 = uDiv + 1;
			int j0L = j0,j2R = j0;
			
			if (v1 < 0) { // move up
				i1--;
				v1 = divider-1;
			}
			if (v2 == divider) { // move down
				i2++;
				v2 = 0;
			}
			if (u0 < 0) { // move left
				if (-180 != j0) // wrap around the antimeridian
					j0L--;
				else
					j0L = 179;
				u0 = divider-1;
			}
			if (u2 == divider) { // move right
				if (179 != j0)
					j2R++;
				else
					j2R = -180;
				u2 = 0;
			}
			
			final Future<short[][]> grid00 = tiledHgtReader.getFuture(i1, j0 , v1, uDiv);
			final Future<short[][]> grid10 = tiledHgtReader.getFuture(i0, j0L, vDiv, u0);
			final Future<short[][]> grid11 = tiledHgtReader.getFuture(i0, j0 , vDiv, uDiv);
			final Future<short[][]> grid12 = tiledHgtReader.getFuture(i0, j2R, vDiv, u2);
			final Future<short[][]> grid21 = tiledHgtReader.getFuture(i2, j0 , v2, uDiv);
	
			// The corners stay null because expandGrid reads only the four edge neighbours and the
			// centre.
			return new Grid[][] {{null, toGrid(grid00), null}, {toGrid(grid10), toGrid(grid11), toGrid(grid12)}, {null, toGrid(grid21), null}};
		}

		@Override public int getDivLog2() { return divLog2; }
		@Override public int getW() { return width; }
		@Override public int getH() { return height; }
		@Override public void clearCache() { tiledHgtReader.clearCache(); }	
	}

}
