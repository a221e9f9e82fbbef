package com.fenvelin.dem;

/**
 * Tiles are split into getDivider() subtiles per axis; v and u must be in [0, divider).
 */
public interface TiledSlopeProvider {
	

	/** Return the slope array for the designated tile 
	 * @param i0 Latitude
	 * @param j0 Longitude
	 * @param v Vertical subdivision ([0,divider[)
	 * @param u Horizontal subdivision ([0,divider[)
	 * @return requested slope's array
	 */
	float[][] getSlopes(int i0, int j0, int v, int u);
	
	/** @return The tile per degree divider */
    int getDivider();
    
	/** @return The tile width */
	int getW();

	/** @return The tile height */
	int getH();
    
	/** Clear the cache */
	void clearCache();
 
}
