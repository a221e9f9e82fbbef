/*
 * Holds one process-wide slope sampler behind static calls. initialize chains an HGT reader into a
 * grid provider, then a slope provider, then a GoogleTileReferenceSlopeSampler, and it does this
 * only once. getSlopes, getSamples and clearCache read the static fields that initialize sets, so
 * initialize must run before any of them.
 */
package com.fenvelin.dem.android;

import com.fenvelin.dem.SlopeColorMap;
import com.fenvelin.dem.TiledGridProvider;
import com.fenvelin.dem.TiledGridProviders;
import com.fenvelin.dem.TiledSlopeProvider;
import com.fenvelin.dem.TiledSlopeProviders;
import com.fenvelin.dem.google.GoogleTileReferenceSlopeSampler;
import com.fenvelin.dem.google.GoogleTileSampler;
import com.fenvelin.libs.maps.TiledHgtReader;

import java.nio.ByteBuffer;

public class Singleton {
	/**
	 * Becomes true after the first initialize, so later calls with other arguments have no effect.
	 */
	private static boolean done = false; 
	private static GoogleTileSampler slopeSampler;
	private static TiledSlopeProvider slopeProvider;
	private Singleton(){}
	
	/**
	 * synchronized keeps two first calls from both building providers, because done is checked and
	 * set under the class lock.
	 */
	public static synchronized void initialize(TiledHgtReader hgtReader,int maxCache, double multiplier, double cellSize){
		if(!done){
			TiledGridProvider tiledGridProvider = TiledGridProviders.getTiledGridProvider(hgtReader);
			TiledSlopeProvider tiledSlopeProvider;
			// A maxCache of zero or less selects the provider without a cache; any positive value
			// is passed on as maxCache.
			if(maxCache>0){
				tiledSlopeProvider = TiledSlopeProviders.getCachedTiledSlopeProvider(tiledGridProvider, maxCache, multiplier, cellSize);
			}
			else{
				tiledSlopeProvider = TiledSlopeProviders.getTiledSlopeProvider(tiledGridProvider, multiplier, cellSize);
			}
			slopeSampler = new GoogleTileReferenceSlopeSampler(tiledSlopeProvider);
			slopeProvider = tiledSlopeProvider;
			done = true;
		}
	}
	
	/**
	 * Delegates with caller-supplied class bounds (mins) and output codes (caps), unlike
	 * getSamples, which uses the SlopeColorMap tables.
	 */
	public static ByteBuffer getSlopes (int tx, int ty, int z, float[] mins, int[] caps){
		return slopeSampler.getSampleBytes(tx, ty, z, mins, caps);
		
	}
	
	/** Clears the slope cache and, through it, the grid and HGT caches. */
	public static void clearCache(){
		slopeProvider.clearCache();
	}

	public static ByteBuffer getSamples (int tx, int ty, int z){
		return slopeSampler.getSampleBytes(tx, ty, z, SlopeColorMap.TANGENT_ARRAY, SlopeColorMap.COLOR_ARRAY);
		
	}
}
