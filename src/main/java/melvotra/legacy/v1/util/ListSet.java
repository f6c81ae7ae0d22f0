/*
 * Stands in for an old set that was stored as a list. On read it becomes a LinkedHashSet of the
 * list's elements, which keeps their order and drops equal duplicates.
 */
package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Legacy class to support serialized objects saved in older formats: a set kept as a list.
 */
public class ListSet<E> implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<E> d_list;

	private Object readResolve() throws ObjectStreamException {
		return new LinkedHashSet<E>(d_list);
	}
}
