/*
 * Warnings are kept in insertion order in d_allWarnings. A sorted copy is built lazily by
 * sortWarnings and cached until a warning is added or removed or the sort key or order changes.
 * Each warning supplies column values through getWarningInfo, keyed by the info types given to the
 * constructor. prepareReport lays those values out as a fixed-width text table with a header row
 * and an '=' separator line, and writeReport writes that table to a file.
 */
package melvotra.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

/**
 * Used for collecting warnings and generating nicely formatted reports.
 */
@SuppressWarnings("unchecked")
public class WarningReport<T extends IWarning> {
    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    private final Collection<T> d_allWarnings = new ArrayList<>();
    private final Class<T> d_warningType;
    /**
     * Cache of the last sort, null when stale; getWarnings rebuilds it on demand.
     */
    private Collection<T> d_sortedWarnings;
    private final int[] d_warningInfoTypes;
    private final String[] d_warningInfoDescs;
    /**
     * Info type passed to getWarningInfo as the sort key.
     */
    int d_sortType;

    private int d_sortOrder = SORT_NONE;

    public WarningReport( Class<T> warnType, final int[] warningInfoTypes, final String[] warningInfoDescs, int sortInfoType ) {
    	// Headers and columns pair up by index; the assert is checked only when assertions are
    	// enabled.
    	assert warningInfoTypes.length == warningInfoDescs.length;
    	
    	d_warningType = warnType;
    	d_warningInfoTypes = warningInfoTypes;
    	d_warningInfoDescs = warningInfoDescs;
    	d_sortType = sortInfoType;
    }
    
    public Class<T> getType() {
    	return d_warningType;
    }

    public void addWarning( T warning ) {
        d_allWarnings.add( warning );
        d_sortedWarnings = null;
    }

    public void removeWarning( T warning ) {
        d_allWarnings.remove( warning );
        d_sortedWarnings = null;
    }
    
    public int[] getInfoTypes() {
    	return d_warningInfoTypes;
    }
    
    public String[] getInfoDescriptions() {
    	return d_warningInfoDescs;
    }
    
    public Collection<T> getWarnings() {
    	// SORT_NONE returns the live internal collection. Other orders return a fixed-size list
    	// from Arrays.asList that later adds and removes do not update.
    	if( d_sortOrder == SORT_NONE ) {
    		return d_allWarnings;
    	} else {
    		sortWarnings( d_sortOrder );
    		return d_sortedWarnings;
    	}
    }
    
    public boolean isEmpty() {
        return d_allWarnings.isEmpty();
    }

    public void setSortInfoType( int warnType, boolean sort ) {
        d_sortType = warnType;
        d_sortedWarnings = null;

        // Nothing is resorted while the order is SORT_NONE, because sortWarnings returns early for
        // it.
        if( sort ) {
            sortWarnings( d_sortOrder );
        }
    }

    public void sortWarnings( int order ) {
    	sortWarnings( d_sortType, order );
    }
    
    public void sortWarnings( int warnType, int order ) {
    	if( warnType != d_sortType || order != d_sortOrder ) {
    		d_sortedWarnings = null;
    		d_sortType = warnType;
    		d_sortOrder = order;
    	}
        if( d_sortedWarnings != null || d_sortOrder == SORT_NONE ) {
            return;
        }

        // Copies the warnings into an array of the runtime class given to the constructor, which
        // Arrays.sort then reorders in place.
        T[] warnings = (T[]) Array.newInstance( d_warningType, d_allWarnings.size() );
        d_allWarnings.toArray( warnings );
        // Any order other than SORT_ASCENDING, unknown values included, sorts descending.
        final int mult = d_sortOrder == SORT_ASCENDING ? 1 : -1;

        Arrays.sort( warnings, new Comparator<IWarning>() {

            @Override
            public int compare( IWarning w1, IWarning w2 ) {
                Comparable o1 = w1.getWarningInfo( d_sortType );
                Comparable o2 = w2.getWarningInfo( d_sortType );

                // Strings compare case-insensitively and other values use their natural order. All
                // values under one sort key must therefore be non-null and mutually comparable, or
                // the sort throws.
                if( o1 instanceof String ) {
                    return mult * ((String) o1).compareToIgnoreCase( (String) o2 );
                } else {
                    return mult * o1.compareTo( o2 );
                }
            }
        } );

        // Arrays.sort on objects is stable, so warnings with equal keys keep their insertion
        // order.
        d_sortedWarnings = Arrays.asList( warnings );
    }

    public String prepareReport() {
        Collection<T> warnings = getWarnings();

        // Each column's width is the longest of its header and every value in it. These toString
        // calls run outside the try, so a null value throws to the caller.
        int[] colSizes = new int[ d_warningInfoTypes.length ];

        for( int i = 0; i < d_warningInfoTypes.length; i++ ) {
            if( d_warningInfoDescs[ i ].length() > colSizes[ i ] ) {
                colSizes[ i ] = d_warningInfoDescs[ i ].length();
            }
        }

        for( T warning : warnings ) {
            for( int i = 0; i < d_warningInfoTypes.length; i++ ) {
                String val = warning.getWarningInfo( d_warningInfoTypes[ i ] ).toString();

                if( val.length() > colSizes[ i ] ) {
                    colSizes[ i ] = val.length();
                }
            }
        }

        int totalColSize = 0;

        int i = 0;
        for( i = 0; i < colSizes.length; i++ ) {
            // Adds three spaces of padding per column. Example: widths 4 and 6 become 7 and 9,
            // totalColSize becomes 17 after the increment and totalSeparatorSize 20. The '=' line
            // then has 19 characters, matching a row of 1+7+1+9+1.
            colSizes[ i ] += 3;

            totalColSize += colSizes[ i ];
        }

        totalColSize++;

        int totalSeparatorSize = totalColSize + (colSizes.length + 1);
        int totalNumLines = warnings.size() + 2;

        try {
            // The capacity is only an estimate: line separators are not counted, and the buffer
            // grows as needed.
            StringBuffer buf = new StringBuffer( totalSeparatorSize * totalNumLines );
            String eol = System.getProperty( "line.separator" );

            for( i = 0; i < d_warningInfoTypes.length; i++ ) {
                buf.append( '|' );
                buf.append( d_warningInfoDescs[ i ] );
                buf.append( padding( colSizes[ i ] - d_warningInfoDescs[ i ].length(), ' ' ) );
            }

            buf.append( '|' );
            buf.append( eol );
            buf.append( padding( totalSeparatorSize - 1, '=' ) );
            buf.append( eol );

            for( T warning : warnings ) {
                for( i = 0; i < d_warningInfoTypes.length; i++ ) {
                    buf.append( '|' );

                    String val = warning.getWarningInfo( d_warningInfoTypes[ i ] ).toString();

                    buf.append( val );
                    buf.append( padding( colSizes[ i ] - val.length(), ' ' ) );
                }

                buf.append( '|' );
                buf.append( eol );
            }

            return buf.toString();
        } catch( Throwable e ) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * length is never negative here, because every width exceeds its header and value lengths by
     * 3.
     */
    private static String padding( int length, char padChar ) {
        char[] padding = new char[ length ];
        Arrays.fill( padding, padChar );
        return new String( padding );
    }

    public void writeReport( String fileName ) throws IOException {
        // Overwrites the file using the platform default charset. PrintWriter does not throw on
        // write errors, so only the FileWriter constructor's IOException reaches the caller.
        PrintWriter w = new PrintWriter( new BufferedWriter( new FileWriter( fileName ) ) );
        w.print( prepareReport() );
        w.close();
    }
}
