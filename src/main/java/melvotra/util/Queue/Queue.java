/*
 * A double-ended queue of untyped objects, whose elements can be read, inserted and removed at
 * both ends, with enumeration and cloning.
 */
package melvotra.util.Queue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A double-ended queue of objects.
 */
public interface Queue extends Cloneable {

	public Object firstElement() throws NoSuchElementException;

	public Object lastElement() throws NoSuchElementException;

	public void insertFirst(Object o);

	public void insertLast(Object o);

	public Object removeFirst() throws NoSuchElementException;

	public Object removeLast() throws NoSuchElementException;

	public int size();

	/** @return The elements from first to last, as they are now. */
	public Enumeration elements();

	public void clear();

	public Object clone();
}
