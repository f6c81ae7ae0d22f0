/*
 * Has no state of its own. Every deserialized copy resolves to the object returned by
 * Predicates.alwaysTrue, so no instance of this class survives reading.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.util.Predicates;

/**
 * Legacy filter, replaced on read by the shared {@link Predicates#alwaysTrue()} predicate.
 */
@Deprecated
public class AcceptAllFilter implements Serializable
{
    static final long serialVersionUID = 1L;

    private Object readResolve() throws ObjectStreamException
    {
        return Predicates.alwaysTrue();
    }
}
