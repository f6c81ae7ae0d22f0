package melvotra.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.stream.IntStream;

/**
 * XY series implementation base class.
 */
public abstract class ASeries implements ISeries {
//------------------
// Private attributes

   /**
    * Series name.
    */
   private String d_name;

   /**
    * Series color.
    */
   private Color d_color;

   /**
    * Series mark type.
    */
   private final int d_markType;

   /**
    * Series line type.
    */
   private int d_lineType;

   /**
    * Series weight.
    */
   private final int d_weight;

   /**
    * Unique series id.
    */
   private final int d_id;

   /**
    * Minimum x value.
    */
   private double d_minX;

   /**
    * Minimum y value.
    */
   private double d_minY;

   /**
    * Maximum x value.
    */
   private double d_maxX;

   /**
    * Maximum y value.
    */
   private double d_maxY;

   /**
    * Next id value.
    */
   private static int s_maxId = 0;

//--------------
// Constructors

   /**
    * Construct the series
    *
    * @param name the series name
    * @param color the series color
    * @param marktype the mark type to show.
    * @param linetype the style of the line to draw between points.
    * @param weight the weight of the line.
    */
   public ASeries(String name, Color color, int marktype, int linetype, int weight) {
      // Ids start at 0 and rise by one for every series constructed, of any subclass, in
      // construction order.
      d_name = name;
      d_color = color;
      d_markType = marktype;
      d_lineType = linetype;
      d_weight = weight;
      d_id = s_maxId++;

      // Bounds start as NaN, so getBoundsValid reports false until updateBounds runs.
      resetBounds();
   }

   /**
    * Reset bounds.
    */
   protected void resetBounds() {
      // All four bounds must be reset together because getBoundsValid tests only d_minX.
      d_minX = d_maxX = d_minY = d_maxY = Double.NaN;
   }

   /**
    * Return bounds valid flag.
    *
    * @return bounds valid
    */
   protected boolean getBoundsValid() {
      // Becomes true once updateBounds has run, even for a series with no points.
      return !Double.isNaN(d_minX);
   }

//---------
// Methods

   /**
    * Return series name
    *
    * @return name
    */
   @Override
   public String getName() {
      return d_name;
   }

   /**
    * Set series name
    *
    * @param name series name
    */
   public void setName(String name) {
      d_name = name;
   }

   /**
    * Return series color
    *
    * @return color
    */
   @Override
   public Color getColor() {
      return d_color;
   }

   /**
    * Set series color
    *
    * @param color series color
    */
   public void setColor(Color color) {
      d_color = color;
   }

   /**
    * Return series marker type
    *
    * @return marker type
    */
   @Override
   public int getMarkType() {
      return d_markType;
   }

   /**
    * Return series line type
    *
    * @return line type
    */
   @Override
   public int getLineType() {
      return d_lineType;
   }

   /**
    * Set series line type
    *
    * @param lineType line type
    */
   public void setLineType(int lineType) {
      d_lineType = lineType;
   }

   /**
    * Return series weight
    *
    * @return weight
    */
   @Override
   public int getWeight() {
      return d_weight;
   }

   /**
    * Return series ID
    *
    * @return series ID
    */
   @Override
   public int getId() {
      return d_id;
   }

   /**
    * Update value bounds from the current values.
    */
   protected void updateBounds() {
      // getIndexes() is called once per pass because a stream can be consumed only once. With no
      // indexes the minimums become Double.MAX_VALUE and the maximums -Double.MAX_VALUE, so min
      // exceeds max.
      IntToDoubleFunction xfunc = getX();
      IntToDoubleFunction yfunc = getY();
      d_minX = min(getIndexes(), xfunc);
      d_maxX = max(getIndexes(), xfunc);
      d_minY = min(getIndexes(), yfunc);
      d_maxY = max(getIndexes(), yfunc);
   }

   /**
    * Return minimum value of series in the x direction.
    *
    * @return min X
    */
   @Override
   public double getMinX() {
      return d_minX;
   }

   /**
    * Return maximum value of series in the x direction.
    *
    * @return max X
    */
   @Override
   public double getMaxX() {
      return d_maxX;
   }

   /**
    * Return minimum value of series in the y direction.
    *
    * @return min Y
    */
   @Override
   public double getMinY() {
      return d_minY;
   }

   /**
    * Return maximum value of series in the y direction.
    *
    * @return max y
    */
   @Override
   public double getMaxY() {
      return d_maxY;
   }

   /**
    * Return min double stream.
    *
    * @param stream input stream
    * @param c converter
    * @return min value
    */
   private static double min(IntStream stream, IntToDoubleFunction c) {
      // An empty stream yields Double.MAX_VALUE, which any real value undercuts.
      return stream.mapToDouble(c).min().orElse(Double.MAX_VALUE);
   }

   /**
    * Return max double stream.
    *
    * @param stream input stream
    * @param c converter
    * @return max value
    */
   private static double max(IntStream stream, IntToDoubleFunction c) {
      // An empty stream yields -Double.MAX_VALUE, the lowest finite double, not Double.MIN_VALUE,
      // which is positive.
      return stream.mapToDouble(c).max().orElse(-Double.MAX_VALUE);
   }
}
