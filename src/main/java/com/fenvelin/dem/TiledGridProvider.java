package com.fenvelin.dem;

/** Provide a matrix of grid for the derivative computations (3x3 grids) */
public interface TiledGridProvider {


	/** Return the grid (lat, lon) + (vDiv, uDiv)
	 * @param lat Latitude
	 * @param lon Longitude
	 * @param vDiv vertical subtile ([0,divider[)
	 * @param uDiv horizontal subtile ([0,divider[)
	 * @return Requested grid
	 */
	Grid getGrid(int lat, int lon, int vDiv, int uDiv);
	

	/** Return the grid's array (lat, lon) + (vDiv, uDiv)
	 * @param lat Latitude
	 * @param lon Longitude
	 * @param vDiv vertical subtile ([0,divider[)
	 * @param uDiv horizontal subtile ([0,divider[)
	 * @return Requested grid array (3x3)
	 */
	Grid[][] getGridArray(int lat, int lon, int vDiv, int uDiv);
	

	/** @return The log2 of the subtile divider */
	int getDivLog2();
	
	/** @return The tile width */
	int getW();

	/** @return The tile height */
	int getH();

    
	/** Clear the cache */
	void clearCache();
}
