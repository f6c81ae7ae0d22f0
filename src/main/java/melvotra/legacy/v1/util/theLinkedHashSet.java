/*
 * Deserialized sets of this old type replace themselves with a current linked set type built from
 * their contents, chosen by the kind of hasher the set holds.
 */
package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import melvotra.util.PtrHasher;

public class theLinkedHashSet <E> extends theHashSet<E> implements Serializable, Cloneable, Set<E> {
	private static final long serialVersionUID = -2851667679971038690L;
	/**
	 * Deserialization returns this method's result instead of this object; a PtrHasher selects
	 * LinkedIdentityHashSet, and any other hasher selects LinkedHashSet.
	 */
	private Object readResolve() throws ObjectStreamException {
        if(getHasher() instanceof PtrHasher)
        	return new melvotra.util.LinkedIdentityHashSet<E>(this);
        else
        	return new LinkedHashSet<E>(this);
    }
}
