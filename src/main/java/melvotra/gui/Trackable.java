/*
 * Reports progress as a count, getCurrent, out of getTotal.
 */
package melvotra.gui;

/**
 * Work whose progress is read as a current count out of a total.
 */
public interface Trackable {
	int getTotal();
	int getCurrent();
}
