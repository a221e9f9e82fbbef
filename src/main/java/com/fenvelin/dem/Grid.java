/*
 * Holds a sample matrix as short[row][column], height rows of width values, and builds the
 * margin-extended matrix used for slopes by block-copying the centre grid and the edge strips of
 * its four side neighbours.
 */
package com.fenvelin.dem;

public class Grid {
	public short[][] data;

	public Grid (int width, int height) {
		data = new short[height][width];
	}

	public Grid (short[][] data) {
		this.data = data;
	}
	
	public Grid zero() {
		return setValue((short) 0);
	}
	
	public Grid setValue(short value) {
		for (int y=0;y<data.length;y++) {
			for (int x=0;x<data[0].length;x++) {
				data[y][x]=value;
			}
		}
		return this;
	}
	
 	private static void copy(Grid destination, int xDestination, int yDestination, Grid source, int xSource, int ySource, int width, int height) {
 		for (int yIndex = 0; yIndex < height; yIndex++) {
 			final short[] srcRow = source.data[ySource + yIndex];
 			final short[] dstRow = destination.data[yDestination + yIndex];
 			for (int xIndex = 0; xIndex < width; xIndex++) {
 				dstRow[xDestination + xIndex] = srcRow[xSource + xIndex];
 			}
 		}
	}

	/** Extend a grid by 'margin' of data */
	public static Grid expandGrid (Grid[][] grid, int margin) {
		// With height 100 and margin 2, the top strip takes rows 97 and 98 of the upper neighbour,
		// and the bottom strip starts at row 1 of the lower one, so the row of each neighbour
		// nearest the centre is skipped. Columns are taken the same way. The four corner blocks
		// are never written and stay zero.
		final int width = grid[1][1].data[0].length;
		final int height = grid[1][1].data.length;
		final Grid bigGrid = new Grid(width + 2*margin, height + 2*margin);
		copy(bigGrid, margin, 0, grid[0][1], 0, height - margin - 1, width, margin);
		copy(bigGrid, margin, margin, grid[1][1], 0, 0, width, height);
		copy(bigGrid, margin, height + margin, grid[2][1], 0, 1, width, margin);
		copy(bigGrid, 0, margin, grid[1][0], width - margin - 1, 0, margin, height);	
		copy(bigGrid, width + margin, margin, grid[1][2], 1, 0, margin, height);
		return bigGrid;
	}
}
