/*
 * Reads an old linked identity set through the inherited stream format. It then puts in its place
 * a melvotra.util.LinkedIdentityHashSet built from its elements.
 */
package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class LinkedIdentityHashSet<E> extends theLinkedHashSet<E> {
	private static final long serialVersionUID = 1L;

	private Object readResolve() throws ObjectStreamException {
		return new melvotra.util.LinkedIdentityHashSet<E>(this);
	}
}
