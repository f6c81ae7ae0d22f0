package melvotra.gui;

import java.awt.Color;
import java.io.Closeable;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/**
 * Lightweight series, data is generated on demand. Avoid duplicating the data if already stored elsewhere.
 */
public class LWSeries extends ASeries implements Closeable {
	
	/**
	 * data source -- a stream of indexes to each data point
	 */
	private Supplier<IntStream> d_indexesSrc;
	
	/**
	 * produces a IntToDoubleFunction (with a new state) that converts an index to an X-coordinate
	 */
	private Supplier<IntToDoubleFunction> d_xSrc;
	
	/**
	 * produces a IntToDoubleFunction (with a new state) that converts an index to a Y-coordinate
	 */
	private Supplier<IntToDoubleFunction> d_ySrc;
	
	// performance optimization -- stores instances of the functions cached locally
	private IntToDoubleFunction d_x;
	private IntToDoubleFunction d_y;
	
	/**
	 * ref counter tracks how many classes want/need the x,y functions to remain valid
	 */
	private int d_open;
	
	/**
	 * Starts closed: the x and y functions are not created until the first open().
	 */
	public LWSeries(Supplier<IntStream> indexesSrc, Supplier<IntToDoubleFunction> xSrc, Supplier<IntToDoubleFunction> ySrc, String name, Color c, int lineTypeIdx, int markType, int weight) {
		super(name, c, lineTypeIdx, markType, weight);
		
		d_xSrc = xSrc;
		d_ySrc = ySrc;
		d_indexesSrc = indexesSrc;
		d_open = 0;
	}
	
	public void setData(Supplier<IntStream> indexesSrc, Supplier<IntToDoubleFunction> xSrc, Supplier<IntToDoubleFunction> ySrc) {
		boolean open = isOpen();
		// Swaps the data while keeping the open count. The old functions are dropped first, and
		// then rebuilt from the new suppliers so the bounds are recomputed.
		if(open) forceClose();
		resetBounds();
		
		d_indexesSrc = indexesSrc;
		d_xSrc = xSrc;
		d_ySrc = ySrc;
		
		if(open) forceOpen();
	}
	
	/**
	 * Converts its data to an immutable Series. Opens the series for the conversion if it is not already open.
	 */
	public Series toSeries() {
		boolean open = isOpen();
		if(!open) open();
		try {
			// The index supplier is called twice, so it must yield the same sequence both times or
			// idx can run past n. The limit keeps the long count within int range.
			final int n = (int)d_indexesSrc.get().limit(Integer.MAX_VALUE).count();

			double[] x = new double[n];
			double[] y = new double[n];

			// One-element array so the lambda can advance the counter.
			int []i = {0};
			// Sequential and ordered so i[0]++ is not raced and the arrays follow index order.
			d_indexesSrc.get().limit(Integer.MAX_VALUE).sequential().forEachOrdered(index -> {
				int idx = i[0]++;
				x[idx] = d_x.applyAsDouble(index);
				y[idx] = d_y.applyAsDouble(index);
			});

			return new Series(x, y, getName(), getColor(), getMarkType(), getLineType(), getWeight());
		}
		finally {
			// Only closes what this call opened, so a caller's open count is left as it was.
			if(!open) close();
		}
	}
	
	@Override
	public boolean isDataValid() {
		return(isOpen());
	}
	
	public boolean isOpen() {
		return(d_open > 0);
	}
	
	public void open() {
		// Nested opens only count. Only the 0 to 1 step creates the functions and bounds.
		if(++d_open == 1) forceOpen();
	}
	
	private void forceOpen() {
		d_x = d_xSrc.get();
		d_y = d_ySrc.get();
		updateBounds();
	}
	
	@Override
	public void close() {
		// Each close must match an earlier open. An extra close drives the count below zero, and
		// the next open then skips forceOpen.
		if(--d_open == 0) forceClose();
	}

	private void forceClose() {
		d_x = null;
		d_y = null;
	}

	/**
	 * if bounds are invalid and the series is closed, opens and immediately closes the series to compute the bounds. 
	 */
	public void makeBoundsValid() {
		// open() computes the bounds through forceOpen, and close() then releases the functions
		// again.
		if(!getBoundsValid() && !isOpen()) {
			open();
			close();
		}
	}
	
	@Override
	@OpenOnce
	public double getMinX() {
		return super.getMinX();
	}

	@Override
	@OpenOnce
	public double getMaxX() {
		return super.getMaxX();
	}

	@Override
	@OpenOnce
	public double getMinY() {
		return super.getMinY();
	}

	@Override
	@OpenOnce
	public double getMaxY() {
		return super.getMaxY();
	}
	
	public Supplier<IntStream> getIndexesSrc() {
		return d_indexesSrc;
	}

	public Supplier<IntToDoubleFunction> getXSrc() {
		return d_xSrc;
	}

	public Supplier<IntToDoubleFunction> getYSrc() {
		return d_ySrc;
	}

	@Override
	public IntStream getIndexes() {
		return d_indexesSrc.get();
	}
	
	@Override
	@Open
	public IntToDoubleFunction getX() {
		// Only valid while open. When closed, this returns null if assertions are off.
		assert(isOpen());
		return d_x;
	}

	@Override
	@Open
	public IntToDoubleFunction getY() {
		assert(isOpen());
		return d_y;
	}
	
	public @interface Open {}

	public @interface OpenOnce {}
}
