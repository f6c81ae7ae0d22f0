/*
 * A Set whose elements are held only weakly: each element is a key of a WeakHashMap mapped to one
 * shared placeholder, and every operation delegates to that map or its key set. Once an element is
 * not strongly reachable elsewhere, the garbage collector may drop it. Size, contents and
 * iteration can therefore shrink between calls without any remove. Membership uses equals and
 * hashCode, as in WeakHashMap, not identity.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Spliterator;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class WeakHashSet<T> implements Set<T> {

	private final static Object s_dummyVal = new Object();
	private final WeakHashMap<T, Object> d_map = new WeakHashMap<>();
	
	@Override
	public int size() {
		return d_map.size();
	}

	@Override
	public boolean isEmpty() {
		return d_map.isEmpty();
	}

	@Override
	public boolean contains( Object o ) {
		return d_map.containsKey( o );
	}

	@Override
	public boolean containsAll( Collection<?> c ) {
		return d_map.keySet().containsAll( c );
	}

	@Override
	public Iterator<T> iterator() {
		return d_map.keySet().iterator();
	}

	@Override
	public Object[] toArray() {
		return d_map.keySet().toArray();
	}

	@Override
	public <T2> T2[] toArray( T2[] a ) {
		return d_map.keySet().toArray( a );
	}

	@Override
	public boolean add( T e ) {
		// put returns null only for a new key, since the stored value is never null, so this
		// reports whether the element was absent.
		return d_map.put( e, s_dummyVal ) == null;		
	}

	@Override
	public boolean addAll( Collection<? extends T> c ) {
		boolean added = false;
		
		for( T val : c ) {
			// The |= keeps adding after the first success and yields true if any element was new.
			added |= add( val );
		}
		
		return added;
	}

	@Override
	public boolean remove( Object o ) {
		// A present element always maps to the non-null placeholder, so a non-null result means it
		// was removed.
		return d_map.remove( o ) != null;
	}

	@Override
	public boolean removeAll( Collection<?> c ) {
		return d_map.keySet().removeAll( c );
	}

	@Override
	public boolean retainAll( Collection<?> c ) {
		return d_map.keySet().retainAll( c );
	}

	@Override
	public void clear() {
		d_map.clear();		
	}

	@Override
	public <T2> T2[] toArray( IntFunction<T2[]> generator ) {
		return d_map.keySet().toArray( generator );
	}

	@Override
	public boolean removeIf( Predicate<? super T> filter ) {
		return d_map.keySet().removeIf( filter );
	}

	@Override
	public Stream<T> stream() {
		return d_map.keySet().stream();
	}

	@Override
	public Stream<T> parallelStream() {
		return d_map.keySet().parallelStream();
	}

	@Override
	public void forEach( Consumer<? super T> action ) {
		d_map.keySet().forEach( action );
	}

	@Override
	public Spliterator<T> spliterator() {
		return d_map.keySet().spliterator();
	}

	@Override
	public int hashCode() {
		// Delegating to the key set makes this equal to any Set holding the same elements at the
		// moment of the call.
		return d_map.keySet().hashCode();
	}

	@Override
	public boolean equals( Object o ) {
		return d_map.keySet().equals( o );
	}

	@Override
	public String toString() {
		return d_map.keySet().toString();
	}

}
