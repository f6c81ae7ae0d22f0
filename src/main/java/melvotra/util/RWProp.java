/*
 * Forwards both constructors to RProp and adds no state or behaviour.
 */
package melvotra.util;

public class RWProp<T> extends RProp<T> {
    
    public RWProp(Object owner, Class<T> type, T defVal) {
        super(owner, type, defVal);
    }
    
    public RWProp(Object owner, Class<T> type) {
        super(owner, type);
    }
    
}
