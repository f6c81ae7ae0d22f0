/*
 * Supplies a new stream of the indexes 0 up to length minus 1 on each call, so a fixed-length
 * sequence can be walked again and again.
 */
package melvotra.gui;

import java.util.function.Supplier;
import java.util.stream.IntStream;

class RangeProducer
    implements Supplier<IntStream>
{
    private final int d_length;

    public RangeProducer( int p_length )
    {
        d_length = p_length;
    }

    @Override
    public IntStream get()
    {
        return IntStream.range( 0, d_length );
    }
}
