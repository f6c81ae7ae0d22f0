/*
 * A queue node linking to its neighbours; the first node has no prev and the last has no next.
 */
package melvotra.util.Queue;

/**
 * A node of the doubly linked {@link QImpl}.
 */
class QNodeImpl {
	Object elem;
	QNodeImpl prev;
	QNodeImpl next;

	QNodeImpl(Object elem) {
		this(elem, null, null);
	}

	QNodeImpl(Object elem, QNodeImpl prev, QNodeImpl next) {
		this.elem = elem;
		this.prev = prev;
		this.next = next;
	}
}
