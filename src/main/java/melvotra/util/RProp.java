/*
 * A typed property that passes an empty set as the final TypedProp argument in both constructors.
 */
package melvotra.util;

import java.util.Set;

public class RProp<T> extends TypedProp<T> {
    
    public RProp(Object owner, Class<T> type, T defVal) {
        super(owner, type, defVal, Set.of());
    }
    
    public RProp(Object owner, Class<T> type) {
        super(owner, type, Set.of());
    }
    
}
