/*
 * Pairs a Comparable value with an index, so the sorted order can be mapped back to where each
 * value came from.
 */
package melvotra.gui.table;

class SortObject implements Comparable 
{
    private final Comparable d_object;
    private final int d_index;

    public SortObject(Comparable o, int index) 
    {
        d_object = o;
        d_index = index;
    } 

    public Comparable getObject()   {return d_object;}
    public int getIndex()           {return d_index;}
    @Override
    public int compareTo(Object o) 
    {
        int result;
        SortObject other = (SortObject) o;
        // Nulls sort after any value and are equal to each other. Strings compare ignoring case
        // and expect the other value to be a String, so "b" and "B" compare as 0.
        if(other.d_object == null && d_object == null)
            result = 0;
        else if(other.d_object == null)
            result = -1;
        else if(d_object == null)
            result = 1;
        // special hack to allow string compare to be case insensitive sort
        else if(d_object instanceof String)
            result = ((String)d_object).compareToIgnoreCase((String)other.d_object);
        else
            result = d_object.compareTo(other.d_object);
        
        return result;
    }    
}
