/*
 * Trackable test counter that counts from zero up to a fixed total, sleeping briefly at regular
 * steps, so progress reads via getCurrent and getTotal can be watched over time.
 */
package melvotra.util;

import melvotra.gui.Trackable;

public class CountToMaxInt implements Trackable {

	private int d_count;
	private final int d_max;
	private volatile boolean d_isDone;
	
	public CountToMaxInt(int max) {
		d_count = 0;
		d_max = max;
		d_isDone = false;
	}
	
	@Override
	public int getTotal() {
		return d_max;
	}

	@Override
	public int getCurrent() {
		return d_count;
	}
	
	public void run() {
		d_count = 0;
		while (d_count < getTotal()) {
			// Sleeps 200 ms whenever the count is a multiple of 100, including 0. A total of 250
			// sleeps at 0, 100 and 200, about 600 ms in all. An interrupt is printed and counting
			// simply continues.
			if (d_count % 100 == 0) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					System.out.println("Thread interrupted!");
				}
			}
			++d_count;
		}
		d_isDone = true;
	}

	

}
