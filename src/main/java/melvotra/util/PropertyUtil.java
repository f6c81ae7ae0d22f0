/*
 * Reads or writes one property across a mixed collection of objects, and touches only instances of
 * the property's type.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Objects;

public class PropertyUtil {

    public static final Object NON_UNIFORM = new Object();
    public static final Object NOT_SUPPORTED = new Object();

    /**
     * Returns NOT_SUPPORTED when no matching object reports a value. It returns NON_UNIFORM when
     * any object reports it or when two values differ under prop.equal, and otherwise the shared
     * value. Values 3 and 3 give 3, and values 3 and 4 give NON_UNIFORM.
     */
    public static <ObjT, PropT> Object getProperty(IProp<ObjT, PropT> prop, Collection<?> objs) {
        if(objs.isEmpty()) return NOT_SUPPORTED;

        Object val = NOT_SUPPORTED;
        for(var obj : objs) {
            if(!prop.getType().isInstance(obj)) continue;

            Object oVal = prop.get((ObjT) obj);
            if(oVal == NON_UNIFORM) return NON_UNIFORM;
            if(oVal == NOT_SUPPORTED) continue;
            if(val == NOT_SUPPORTED) {
                val = oVal;
                continue;
            }
            // Each later value is compared with the first supported one.
            if(!prop.equal((PropT) val, (PropT) oVal)) return NON_UNIFORM;
        }
        return val;
    }

    public static <ObjT, PropT> void setProperty(IProp<ObjT, PropT> prop, PropT val, Collection<?> objs) {
        for(var obj : objs) {
            if(!prop.getType().isInstance(obj)) continue;
            prop.set((ObjT) obj, val);
        }
    }

    public static abstract class AProp<ObjT, PropT> implements IProp<ObjT, PropT> {
        
        private final Class<ObjT> d_type;

        public AProp(Class<ObjT> type) {
            d_type = type;
        }

        @Override
        public Class<ObjT> getType() {
            return d_type;
        }
        
        @Override
        public boolean equal(PropT a, PropT b) {
            return Objects.equals(a, b);
        }
        
    }

    public interface IProp<ObjT, PropT> {
        
        public Class<ObjT> getType();
        
        public void set(ObjT obj, PropT val);
        
        /**
         * Returns Object rather than PropT, so implementations can return the NON_UNIFORM or
         * NOT_SUPPORTED markers.
         */
        public Object get(ObjT obj);
        
        public boolean equal(PropT a, PropT b);
        
    }

}
