package melvotra.util;

/**
 * Operation to perform on potentially adjacent objects.
 */
public interface AdjacencyMerger$IMergeQuery<T> {
	/**
	 * Attempts to perform a merge of two objects on the side of the given
	 * direction dir.
	 * @param obj1  First object.
	 * @param obj2  The second object, should lie on the side of obj1 for
	 *            the given direction dir.
	 * @param dir  The side of obj1 that obj2 lies on.
	 * @return <b>null</b> if the operation is not allowed, or a non-null
	 *         value if the operation was performed.
	 */
	public T merge(T obj1, T obj2, AdjacencyMerger$Dir dir);
}
