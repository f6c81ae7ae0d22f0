/*
 * Describes one plotted series: its style, its precomputed bounds, and its points. getIndexes
 * yields indices that are passed to the getX and getY functions, and isDataValid reports whether
 * the data is valid.
 */
package melvotra.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.stream.IntStream;

/**
 * An XY data series with its drawing style and bounds.
 */
public interface ISeries {
	String getName();
	Color getColor();
	int getMarkType();
	int getLineType();
	int getWeight();
	int getId();
	double getMinX();
	double getMaxX();
	double getMinY();
	double getMaxY();
	/** The indices of the points. */
	IntStream getIndexes();
	/** x of the point at an index. */
	IntToDoubleFunction getX();
	/** y of the point at an index. */
	IntToDoubleFunction getY();
	boolean isDataValid();
}
