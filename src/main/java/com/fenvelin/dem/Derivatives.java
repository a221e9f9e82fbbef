package com.fenvelin.dem;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Compute the slopes of a grid <br>
 * The derivatives along both axes are interpolated from the neighbouring differences,
 * weighted by the variation of these differences, and then combined into a slope.
  */
public class Derivatives {
	
	/** Number of additional points ... to extend the grid on each side prior to computing the derivative */
	public final static int MORE = 2;
	
	private final static int TIMEOUT = 5;

	private static final int PARALLELISM = Runtime.getRuntime().availableProcessors();
    /**
     * Daemon threads, so idle pool workers never keep the JVM alive.
     */
    private static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactory() {
		@Override public Thread newThread(final Runnable r) {
			final Thread result = new Thread(r);
			result.setDaemon(true);
			return result;
		}
	};

	/** Compute Grid slope from the interpolated derivatives. The Grid is extended by MORE on each side.
	 * @param result The output slope array
	 * @param grids The grid array (3x3)
	 * @param multiplier The slope multiplier
	 * @param cellSize The Grid size in meter
	 * @param latStart lower latitude (decimal degrees)
	 * @param latEnd upper latitude (decimal degrees)
	 * @return The 'result' slope array
	 */
	public static float[][] getSlopes(final float[][] result, final Grid[][] grids, final double multiplier, final double cellSize,
				final double latStart, final double latEnd) {
		// result must be [height][width] of the centre grid grids[1][1]; each interpolation drops
		// MORE samples at each end of the expanded line, so 1201+4 samples give 1201 values.
		final int size = grids[1][1].data.length; 
		final Grid biggerGrid = Grid.expandGrid(grids, MORE);
		
		// One queue slot per first-phase task: a row task per row for dFdX plus a column task per
		// column for dFdY, which fits in 2*size for a square grid.
		ExecutorService executorService = createExecutorService(size << 1 /* 2 * size */);
		final float[][] dFdx = dFdX(executorService, result, biggerGrid.data);
		final float[][] dFdy = dFdY(executorService, biggerGrid.data);
		// Both derivative arrays must be complete before cross reads them, and cross overwrites
		// the rows of dFdx in place.
		doneWith(executorService);
		
		executorService = createExecutorService(size);
		// The slopes land in dFdx, which is the caller's result array.
		cross(executorService, dFdx, dFdy, multiplier, cellSize, latStart, latEnd);
		doneWith(executorService);
		return result;
	}
	
	/**
	 * @param capacity Exact maximal queue capacity. The queue will never grow more than 'capacity'. 
	 * @return The new ExecutorService with a bounded queue and a CallerRunsPolicy policy
	 */
	private static ExecutorService createExecutorService(final int capacity) {

		// With a core size of zero, one worker starts for the first queued task; more workers, up
		// to PARALLELISM, start only when the queue is full, and past that the submitting thread
		// runs the task itself.
		final ThreadPoolExecutor executorService = new ThreadPoolExecutor(
                0,                              				// - An corePoolSize of zero
                PARALLELISM,                                    // - A maximumPoolSize of available processors
                1L,												// - A keepAliveTime
                TimeUnit.MILLISECONDS, 							// .
                new ArrayBlockingQueue<Runnable>(capacity),		// - A new bounded queue
                DEFAULT_THREAD_FACTORY,                         // - A default tread factory
                new ThreadPoolExecutor.CallerRunsPolicy() {		// - A blocking rejection handler
        			@Override public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
        				System.out.println("Derivatives: rejected execution hook called !");
        				super.rejectedExecution(r, executor);
        			}						
        		}
);
		// This requires a positive keep-alive time, which the 1 ms above provides; idle workers
		// then end after 1 ms.
		executorService.allowCoreThreadTimeOut(true);
		return executorService;
	}
	
	/**
	 * Spins until every submitted task has finished; shutdown still runs the tasks already queued.
	 */
	private static void doneWith(final ExecutorService executorService) {
		executorService.shutdown();
		while(executorService.isTerminated() == false);
	}
	
	
	/** Compute the interpolated values of a column
	 * @param result The resulting interpolated values (f.length - 4 values)
	 * @param f The column values
	 * @return The array of interpolated values (implicit return via 'result')
	 */
	public static float[] interpolate(final float[] result, final short[] f) { 
		// Each output is a mean of the differences on either side of point i, each weighted by how
		// much the differences vary on the opposite side, so the smoother side dominates. f needs
		// at least 5 values and result at least f.length-4 entries.
		final int[] delta = new int[f.length-1];
		final int[] slope = new int [f.length-1];
		
		// slope[0] is never set nor read; the loop below starts at slope[1].
		delta[0] = f[1] - f[0];
		for(int i = 1; i < slope.length; i++) {
			delta[i] = f[i+1]-f[i];
			slope[i] = Math.abs(delta[i] - delta[i - 1]);
		}
		
		// Example: f = {0,0,0,1,3,6} gives delta {0,0,1,2,3} and slope {_,0,1,1,1}; i=2:
		// (1*0+0*1)/1 = 0; i=3: (1*1+1*2)/2 = 1.5.
		for(int i = 2; i < f.length-2; i++) {
			int den = slope[i + 1] + slope[i - 1];
			// Zero when the differences are locally constant on both sides; the plain mean of the
			// two neighbouring differences is used then.
			if (den == 0)
				result [i - 2] = (float) (delta[i - 1] + delta[i]) / 2;
			else
				result[i- 2] = (float) (slope[i + 1] * delta[i - 1] + slope[i - 1] * delta[i]) / den;
		}

		return result;
	}
	
	/**
	 * @param executorService Executor service
	 * @param result The interpolated slope values to be computed (MORE rows shorter on each side) 
	 * @param grid The grid (MORE rows more on each side)
	 * @return The result array of interpolated slopes (implicit return via 'result')
	 */
	private static float[][] dFdX(final ExecutorService executorService, final float[][] result, final short[][] grid) {
		// Each interpolated row is a full row of the expanded grid, margins included, which yields
		// the centre grid's width; the MORE margin rows at top and bottom are skipped.
		final int rows = grid.length - 2 * MORE;

		for (int row = 0; row < rows; row++) {
			final int rowFinal = row;
			executorService.execute(new Runnable() {
				public void run() {
					// Each task writes only its own row of result, so the tasks need no locking.
					interpolate(result[rowFinal], grid[rowFinal + MORE]); 
				}
			});
		}

		return result;
	}

	/**
	 * @param result The short[] grid column
	 * @param grid The grid (short[][])
	 * @param column The column indx
	 * @return The result array (implicit return via 'result')
	 */
	private static short[] getColumn(final short[] result, final short[][] grid, final int column) {
		for (int row = 0; row < grid.length; row++) {
			result[row] = grid[row][column];
		}
		return result;
	}

	/**
	 * @param executorService Executor service
	 * @param grid The Grid array (extended by MORE on each size)
	 * @return New array of interpolated slopes
	 */
	private static float[][] dFdY(final ExecutorService executorService, final short[][] grid) {
		final int rows = grid.length - 2 * MORE;
		final int columns = grid[0].length - 2 * MORE;
		final float[][] result = new float[rows][columns];  // result of slope
		
		for (int column = 0; column < columns; column++) {
			final int columnFinal = column;
			executorService.execute(new Runnable() {
				public void run() {
					// Each task copies its column, including the MORE margin rows at both ends,
					// into a fresh array and writes only its own column of result.
					final short[] column = getColumn(new short[grid.length],grid, columnFinal + MORE);
					final float[] slope = interpolate(new float[rows],column);
					for(int i = 0; i < rows; i++) {
						result[i][columnFinal] = slope[i];
					}
				}
			});
		}
		return result;
	}

	/** Compute the slope values into dFdX
	 * @param executorService the executor service
	 * @param dFdX Result array from dFdX interpolations
	 * @param dFdY Result array from dFdY interpolations
	 * @param multiplier The slope multiplier
	 * @param cellSize The Grid size in meter
	 * @param latStart lower latitude (decimal degrees)
	 * @param latEnd upper latitude (decimal degrees)
	 */
	private static void cross(final ExecutorService executorService, final float[][] dFdX, final float[][] dFdY, 
			final double multiplier, final double cellSize, final double latStart, final double latEnd) {
		
		// Rows span latStart..latEnd inclusive: row x lies at latStart +
		// x/(rows-1)*(latEnd-latStart).
		final double gridLatitude = dFdX.length - 1;
		final double dLatitudeDegrees = latEnd - latStart;
		
		for (int x = 0; x < dFdX.length; x++) { // for all rows
			final int xFinal = x;

			executorService.execute(new Runnable() {
				public void run() {
					crossRow(latStart, xFinal, gridLatitude, dLatitudeDegrees, multiplier, cellSize, dFdX, dFdY);
				}

			});
		}
	}

	
	/** make the cross product */
	static void crossRow(double latStart, int xFinal, double gridLatitude, double dLatitudeDegrees, double multiplier, double cellSize, float[][] dFdX, float[][] dFdY) {
		// Example: 1201 rows from 45.25 to 45.5 put row 600 at 45.25 + 600/1200*0.25 = 45.375
		// degrees.
		final double latitudeRadians = StrictMath.toRadians(xFinal / gridLatitude * dLatitudeDegrees + latStart);

		final double cosLatitude = StrictMath.cos(latitudeRadians);
		final double gridScale2 = cosLatitude * cosLatitude;
		final double gridScale = multiplier / (cosLatitude * cellSize);
		final float[] dFdXRow = dFdX[xFinal];
		final float[] dFdYRow = dFdY[xFinal];
		final int rowLength = dFdX[0].length;

		for (int col = 0; col < rowLength; col++) {
			// Multiplied by gridScale this is sqrt((dx/cos)^2 + dy^2) * multiplier/cellSize, so
			// only the X derivative is stretched by 1/cos(latitude).
			final double sum = dFdXRow[col] * dFdXRow[col] + dFdYRow[col] * gridScale2 * dFdYRow[col];
			final double result = StrictMath.sqrt(sum) * gridScale;
			// Overwrites the dFdX value just read; each element is read before it is written.
			dFdXRow[col] = (float) result;
		}
	}

}
