/*
 * Measures elapsed wall-clock seconds since construction or the last reset, using System.nanoTime.
 */
package melvotra.util;

public class theTimer {
    private long d_tBegin = System.nanoTime();
    
    public double reset() {
		final long tEnd = getTime();
        final double dt = elapsed(d_tBegin, tEnd);
        d_tBegin = tEnd;
        return dt;
    }
    
    public double curr() {
		return elapsed(d_tBegin, getTime());
    }
    
	private long getTime() {
		return System.nanoTime();
	}
    
    private static double elapsed(long t0, long t1) {
	    // Converts nanoseconds to seconds, so 1,500,000,000 ns gives 1.5.
	    return ((t1 - t0) * 1e-9);
    }
}
