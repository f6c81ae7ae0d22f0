/*
 * An Enumeration filled through addMember, up to the size given at construction. It yields only
 * the members added so far, and adding more than size members fails with an array index exception.
 */
package melvotra.util.Queue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration over a fixed number of members, added before enumerating.
 */
class FixEnumImpl implements Enumeration {
	private final Object[] d_members;
	private int d_count;
	private int d_pos;

	FixEnumImpl(int size) {
		d_members = new Object[size];
	}

	void addMember(Object o) {
		d_members[d_count++] = o;
	}

	@Override
	public boolean hasMoreElements() {
		return d_pos < d_count;
	}

	@Override
	public Object nextElement() {
		if (d_pos >= d_count)
			throw new NoSuchElementException();
		return d_members[d_pos++];
	}
}
