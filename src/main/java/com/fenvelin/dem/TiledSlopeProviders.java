package com.fenvelin.dem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TiledSlopeProviders {
	private static final int PARALLELISM = Runtime.getRuntime().availableProcessors();
	
	/** Create a none cached slope tile provider 
	 * @param tiledGridProvider the grid provider to base on (TiledGridProviders) 
	 * @param multiplier The tile cell size multiplier
	 * @param cellSize the cell size (meters). This depends of the DEM (grid 30/90).*/
	public static TiledSlopeProvider getTiledSlopeProvider(final TiledGridProvider tiledGridProvider, final double multiplier, final double cellSize) {
		return new DirectTiledSlopeProvider(tiledGridProvider, multiplier, cellSize);
	}
	
	/** Create a cached slope provider
	 * @param tiledGridProvider the grid provider to base on (TiledGridProviders)
	 * @param cacheSize The number of cached tiles
	 * @param multiplier The tile cell size multiplier
	 * @param cellSize the cell size (meters). This depends of the DEM (grid 30/90).
	 */
	public static TiledSlopeProvider getCachedTiledSlopeProvider(final TiledGridProvider tiledGridProvider, final int cacheSize, final double multiplier, double cellSize) {
		return new CachedTiledSlopeProvider(tiledGridProvider, cacheSize, multiplier, cellSize);
	}
	
	/**
	 * TiledSlopeProvider based on a TiledGridProvider
	 */
	private static class DirectTiledSlopeProvider implements TiledSlopeProvider {
		protected final TiledGridProvider tiledGridProvider;
		protected final int divLog2;
		private final int iDivider;
		private final double dDivider;
		private final double multiplier;
		private final double cellSize;
		
		/**
		 * @param tiledGridProvider the grid provider to base on (TiledGridProviders)
		 * @param multiplier The tile cell size multiplier
		 * @param cellSize the cell size (meters). This depends of the DEM (grid 30/90).
		 */
		DirectTiledSlopeProvider(final TiledGridProvider tiledGridProvider, final double multiplier, final double cellSize) {
			this.tiledGridProvider = tiledGridProvider;
			divLog2 = tiledGridProvider.getDivLog2();
			iDivider = 1<<divLog2;
			dDivider = 1<<divLog2;
			this.multiplier = multiplier;
			this.cellSize = cellSize;
		}

		/** Return the slope array for the designated tile computed directly */
		protected float[][] getSlopesDirect(final float[][] slopes, final int i0, final int j0, final int v, final int u) {
			final Grid[][] gridArray = tiledGridProvider.getGridArray(i0, j0, v, u);
			// dDivider is a double, so v / dDivider divides in floating point: divider 4, v 1 and
			// i0 45 give 45.25 to 45.5.
			Derivatives.getSlopes(slopes, gridArray, multiplier, cellSize, i0 + v / dDivider, i0 + (v + 1) / dDivider);
			return slopes;
		}
		
		@Override public float[][] getSlopes(final int i0, final int j0, final int v, final int u) {
			// A new array for each call; nothing is cached here.
			final float[][] slopes = new float[getH()][getW()];
			return getSlopesDirect(slopes, i0, j0, v, u);
		}

		@Override public int getDivider() { return iDivider; }
		@Override public int getW() { return tiledGridProvider.getW(); }
		@Override public int getH() { return tiledGridProvider.getH(); }
		@Override public void clearCache() { tiledGridProvider.clearCache(); }
}
	
	/**
	 * Cached TiledSlopeProvider based on a TiledGridProvider 
	 */
	static private class CachedTiledSlopeProvider extends DirectTiledSlopeProvider {
		/**
		 * Longitude offsets 0..359 fit in 9 bits.
		 */
		final static int LONGITUDE_BITS = 9;					// log2(360) = 8.49 ~ 9 bits
		
		/** Use only ACCESS order */
		private final static boolean LRU_CACHE_ACCESS_ORDER = true;

		/** Load factor */
		private final static float LRU_CACHE_LOAD_FACTOR = 0.75f;
		
		/** Default thread factory als daemon */
        private static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory() {
			public Thread newThread(final Runnable r) {
				final Thread result = new Thread(r);
				result.setDaemon(true);
				return result;
			}
		};

		/** Number of sumbitted request to the current executor service */
		private int executorServiceRequestCount;
		
		/** Executor Service */
		private volatile ExecutorService executorService;
		
		/** Future cache */
		private final LinkedHashMap<Integer, Future<float[][]>> futureCache;
		
		/** The current max size for both the cache and the queue */
		private final int maxCacheSize;
		
		/** 
		 * @param tiledGridProvider the grid provider to base on (TiledGridProviders)
		 * @param cacheSize The number of cached tiles
		 * @param multiplier The tile cell size multiplier
		 * @param cellSize the cell size (meters). This depends of the DEM (grid 30/90).
		 */
		public CachedTiledSlopeProvider(TiledGridProvider tiledGridProvider, int cacheSize, double multiplier, double cellSize) {
			super(tiledGridProvider, multiplier, cellSize);
			executorServiceRequestCount=0;
			// The same value bounds both the cache entries and the executor queue.
			maxCacheSize = Math.max(8,cacheSize); // minimum 8 !
			
			executorService = createExecutorService(maxCacheSize);
			// Access order makes get() reorder entries, so every access, reads included, must hold
			// the futureCache lock. The least recently used entry is dropped once the size exceeds
			// maxCacheSize.
			futureCache = new LinkedHashMap<Integer, Future<float[][]>>(cacheSize, LRU_CACHE_LOAD_FACTOR, LRU_CACHE_ACCESS_ORDER) {
				@Override protected boolean removeEldestEntry(Map.Entry<Integer, Future<float[][]>> eldest) {
					return size() > maxCacheSize;
				}
			};
		}

		/**
		 * @param capacity Exact maximal queue capacity. The queue will never grow more than 'capacity'. 
		 * @return The new ExecutorService with a bounded queue and a CallerRunsPolicy policy
		 */
		private static ExecutorService createExecutorService(final int capacity) {
	
			final ThreadPoolExecutor executorService = new ThreadPoolExecutor(
	                0,                              				// - An corePoolSize of zero
	                PARALLELISM,                                    // - A maximumPoolSize of available processors
	                1L,												// - A keepAliveTime
	                TimeUnit.NANOSECONDS, 							// .
	                new ArrayBlockingQueue<Runnable>(capacity),		// - A new bounded queue
	                DEFAULT_THREAD_FACTORY,                         // - A default tread factory
	                new ThreadPoolExecutor.CallerRunsPolicy() {		// - A blocking rejection handler
	        			// Rejected tasks run in the submitting thread, which in getSlopes holds
	        			// the futureCache lock.
	        			@Override public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
	        				System.out.println("TiledSlopeProvider2: rejected execution hook called !");
	        				super.rejectedExecution(r, executor);
	        			}						
	        		}
	        );
			executorService.allowCoreThreadTimeOut(true);
			return executorService;
		}
		
		/** 
		 * @return the local(current) recreated private executor service  
		 */
		protected ExecutorService getExecutorService() {
			// Replaces the executor every 32768 calls; the mask keeps working after the int
			// counter wraps. shutdown lets the old executor finish queued tasks, so their futures
			// still complete. Only called under the futureCache lock.
			if((++executorServiceRequestCount & 0x7FFF) == 0) {
				executorService.shutdown();
				executorService = createExecutorService(maxCacheSize);				
			} 
			return executorService;
		}
		
		@Override public float[][] getSlopes(final int i0, final int j0, final int v, final int u) {
			// latitude part in the high bits, longitude part in the low bits
			final Integer key = ((((i0 + 90) << divLog2) + v) << (divLog2 + LONGITUDE_BITS)) | (((j0 + 180) << divLog2) + u);
			
			Future<float[][]> future;
			synchronized(futureCache) {
				future = futureCache.get(key);

				// Caching the Future means concurrent requests for one tile share a single
				// computation, started under the lock.
				if (future == null) {
					final float[][] slopes = new float[getH()][getW()];
					future = getExecutorService().submit(new Callable<float[][]>() {
						@Override public float[][] call() throws Exception {
							getSlopesDirect(slopes, i0, j0, v, u);
							return slopes;
						}
					});
					// An evicted future keeps running; only its cache entry is dropped.
					futureCache.put(key, future);
				}
			}
			
			try {
				// Awaited outside the lock, so other tiles can be requested meanwhile. A failed
				// computation returns null here, and its future stays cached until evicted or
				// cleared.
				return future.get();
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override public void clearCache() {
			// Both caches are cleared under the same lock, so no tile is added between the two
			// clears; computations already running still finish.
			synchronized(futureCache) {
				futureCache.clear();
				super.clearCache();
			}
		}
	}
}
