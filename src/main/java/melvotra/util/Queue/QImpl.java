package melvotra.util.Queue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Doubly linked deque with a size cap. An insert that goes over the cap drops elements from the
 * opposite end.
 */
public class QImpl implements Queue {

    protected int num_elem = 0;
    protected QNodeImpl head_node;
    protected QNodeImpl tail_node;
    private int max_size;

    public QImpl() {
        this(Integer.MAX_VALUE);
    }

    /**
     * A cap of 0 leaves the queue empty after every insert, because each insert is followed by a
     * removal.
     */
    public QImpl(final int max_size) {
        this.max_size = max_size;
        head_node = null;
        tail_node = null;
    }

    public void setMaxSize(final int max_size) {
        this.max_size = max_size;
        // Trims from the tail until the size fits. For example, 5 elements with a new cap of 3
        // drops the last two.
        while (this.size() > this.max_size) {
            this.removeLast();
        }
    }

    public int getMaxSize() {
        return max_size;
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("----" + num_elem + " elements in Queue-----\n");
        System.out.println("----" + num_elem + " elements in Queue-----\n");
        int i = 0; // element index
        // Goes through elements() so the listing comes from one locked pass over the nodes.
        Enumeration elements = elements();
        while (elements.hasMoreElements()) {
            buffer.append(String.valueOf(i++) + ": " + elements.nextElement() + "\n");
        }
        buffer.append("--------End of Queue-------\n");

        return buffer.toString();
    }

    @Override
    public synchronized Object lastElement() throws NoSuchElementException {
        if (tail_node == null) {
            // no elements
            throw new NoSuchElementException();
        }
        return tail_node.elem;
    }

    @Override
    public synchronized Object firstElement() throws NoSuchElementException {
        if (head_node == null) {
            // no elements
            throw new NoSuchElementException();
        }
        return head_node.elem;
    }

    /**
     * On overflow the tail is evicted, so a capped queue keeps the newest elements inserted at the
     * front.
     */
    @Override
    public synchronized void insertFirst(Object o) {
        if (head_node == null) {
            // no nodes yet, create the first one for head/tail
            head_node = tail_node = new QNodeImpl(o);
        } else {
            // head insert
            QNodeImpl temp = new QNodeImpl(o, null, head_node);
            // inserting at head so set current head_node.prev to temp
            head_node.prev = temp;
            // now update new node as current head
            head_node = temp;
        }

        num_elem++;

        // if we exceed max size of queue, get rid of last element -- shift right
        while (num_elem > max_size) {
            removeLast();
        }
    }

    /**
     * On overflow the head is evicted, so a capped queue keeps the newest max_size elements
     * appended at the back.
     */
    @Override
    public synchronized void insertLast(Object o) {
        if (head_node == null) {
            // no nodes yet, create the first one for head/tail
            head_node = tail_node = new QNodeImpl(o);
        } else {
            // tail insert
            QNodeImpl temp = new QNodeImpl(o, tail_node, null);
            // inserting at tail so set current tail_node.next to temp
            tail_node.next = temp;
            // now update new node as current tail
            tail_node = temp;
        }

        num_elem++;

        // if we exceed max size of queue, get rid of first element -- shift left
        while (num_elem > max_size) {
            removeFirst();
        }
    }

    @Override
    public synchronized Object removeFirst() throws NoSuchElementException {
        if (head_node == null) {
            // no elements
            throw new NoSuchElementException();
        }
        final Object elem = head_node.elem;
        // When head equals tail there is exactly one node, and both ends must be cleared together.
        num_elem--;
        if (head_node == tail_node) {
            // single element: queue becomes empty
            tail_node = head_node = null;
        } else {
            // advance head and remove previous head reference to help gc
            final QNodeImpl temp = head_node.next;
            temp.prev = null;
            head_node = temp;
        }
        return elem;
    }

    @Override
    public synchronized Object removeLast() throws NoSuchElementException {
        if (head_node == null) {
            // no elements
            throw new NoSuchElementException();
        }
        final Object last_elem = tail_node.elem;
        num_elem--;
        // As in removeFirst, a single node means both ends are cleared together.
        if (head_node == tail_node) {
            // single element: queue becomes empty
            tail_node = head_node = null;
        } else {
            // step tail back and unlink the old tail
            final QNodeImpl temp = tail_node.prev;
            temp.next = null;
            tail_node = temp;
        }
        return last_elem;
    }

    @Override
    public synchronized int size() {
        return num_elem;
    }

    @Override
    public synchronized Enumeration elements() {
        // Walks the nodes once while holding the lock and hands each element to a FixEnumImpl
        // sized to the current count.
        final int num_elem_copy = this.num_elem;
        final FixEnumImpl fixEnum = new FixEnumImpl(num_elem_copy);
        QNodeImpl qnode = head_node;
        for (int ii = 0; ii < num_elem_copy; ii++) {
            fixEnum.addMember(qnode.elem);
            qnode = qnode.next;
        }
        return fixEnum;
    }

    @Override
    public synchronized void clear() {
        num_elem = 0;
        head_node = null;
        tail_node = null;
    }

    @Override
    synchronized public Object clone() {
        // The copy gets the default Integer.MAX_VALUE cap, not this queue's max_size. The element
        // objects are shared, not copied.
        QImpl new_q = new QImpl();
        final int num_e = this.num_elem;
        QNodeImpl qnode = this.head_node;
        for (int ii = 0; ii < num_e; ii++) {
            new_q.insertLast(qnode.elem);
            qnode = qnode.next;
        }
        return new_q;
    }

}
