/*
 * Chart series backed by x and y double arrays; the index range and the x and y accessors read the
 * current arrays. The constructor copies its inputs, while setData and the getXVals and getYVals
 * accessors share array references.
 */
package melvotra.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public class Series
    extends ASeries
{
    private double[] d_x;
    private double[] d_y;

    public Series( double[] p_x, double[] p_y, String p_name, Color p_color, int p_markType, int p_lineType, int p_weight )
    {
        super( p_name, p_color, p_markType, p_lineType, p_weight );

        // copy x,y contents
        d_x = new double[p_x.length];
        d_y = new double[p_y.length];
        System.arraycopy( p_x, 0, d_x, 0, p_x.length );
        System.arraycopy( p_y, 0, d_y, 0, p_y.length );
        updateBounds();
    }

    public LWSeries toLWSeries()
    {
        // The suppliers capture the current arrays and length, so a later setData does not change
        // the returned LWSeries.
        return new LWSeries( toIntRangeSupplier( d_x.length ), toIntFunctionSupplier( d_x ), toIntFunctionSupplier( d_y ), getName(), getColor(), getMarkType(), getLineType(), getWeight() );
    }

    private static Supplier<IntStream> toIntRangeSupplier(int p_count)
    {
        return ()->IntStream.range( 0, p_count );
    }

    private static Supplier<IntToDoubleFunction> toIntFunctionSupplier(final double[] p_vals)
    {
        return ()->(i)->p_vals[i];
    }
    
    public void setData( double[] x, double[] y )
    {
        // Stores the given arrays without copying and then recomputes the bounds.
        d_x = x;
        d_y = y;
        updateBounds();
    }

    @Override
    public IntStream getIndexes()
    {
        // The index count comes from x alone, so y must be at least as long.
        return IntStream.range( 0, d_x.length );
    }

    @Override
    public IntToDoubleFunction getX()
    {
        // Reads the field on each call, so it follows later setData calls.
        return i -> d_x[i];
    }
    
    public double[] getXVals() { return d_x; }

    @Override
    public IntToDoubleFunction getY()
    {
        return i -> d_y[i];
    }
    
    public double[] getYVals() { return d_y; }

    @Override
    public boolean isDataValid()
    {
        return true;
    }
}
