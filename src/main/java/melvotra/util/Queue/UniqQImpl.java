/*
 * Keeps queue elements distinct by first unlinking any equal element and then inserting at the
 * requested end. For example, with a, b, c queued, insertLast(a) leaves b, c, a, and null is
 * matched like any other element.
 */
package melvotra.util.Queue;

import java.util.Objects;

/**
 * A {@link QImpl} that holds each element once: inserting an element moves an equal one already
 * queued to the new place.
 */
public class UniqQImpl extends QImpl {

	public UniqQImpl(int max_size) {
		super(max_size);
	}

	@Override
	public synchronized void insertFirst(Object o) {
		removeElement(o);
		super.insertFirst(o);
	}

	@Override
	public synchronized void insertLast(Object o) {
		removeElement(o);
		super.insertLast(o);
	}

	/** @return True iff an element equal to {@code o} was removed. */
	public synchronized boolean removeElement(Object o) {
		// Stopping at the first match is enough while every insertion goes through these
		// overrides.
		for (QNodeImpl node = head_node; node != null; node = node.next) {
			if (Objects.equals(node.elem, o)) {
				// Unlinking the head or the tail also moves head_node or tail_node, so a queue of
				// one element becomes empty with both of them null.
				if (node.prev == null)
					head_node = node.next;
				else
					node.prev.next = node.next;
				if (node.next == null)
					tail_node = node.prev;
				else
					node.next.prev = node.prev;
				num_elem--;
				return true;
			}
		}
		return false;
	}
}
