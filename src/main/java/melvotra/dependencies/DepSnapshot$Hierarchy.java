/*
 * Precomputes, for each SrcT source in a snapshot, the set of RefT objects it reaches by following
 * parent entries upward. The constructor runs one breadth-first walk from each RefT key of the
 * snapshot map, and isReferenced then answers with a single lookup.
 */
package melvotra.dependencies;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import melvotra.gui.Mediator;
import melvotra.util.IdentityHashSet;

public class DepSnapshot$Hierarchy<MedT extends Mediator, SrcT, RefT>
{
	private final Map<SrcT, Set<RefT>> d_dependentToDescendentRefs = new IdentityHashMap<>();

	DepSnapshot$Hierarchy(DepSnapshot<MedT> snapshot, Class<SrcT> srcClazz, Class<RefT> refClazz)
	{
		snapshot.d_map.keySet().stream()
				.filter(o -> refClazz.isInstance(o))
				.forEach(o -> {
					mapDependents(snapshot, srcClazz, refClazz.cast(o));
				});
	}

	private void mapDependents(DepSnapshot<MedT> snapshot, Class<SrcT> srcClazz, RefT root)
	{
		Deque<Object> queue = new ArrayDeque<>();
		queue.addLast(root);

		Set<Object> visited = new IdentityHashSet<>();

		while(!queue.isEmpty())
		{
			Object thing = queue.removeFirst();

			for (DepSnapshot$IParentEntry entry : snapshot.d_map.getOrDefault(thing, Collections.emptySet())) {
				Object src = entry.getSource();

				// A matching source records root even when another match was passed on the way, so
				// a SrcT reached through another SrcT still maps to root.
				if(srcClazz.isInstance(src))
					d_dependentToDescendentRefs.computeIfAbsent(srcClazz.cast(src), o-> new IdentityHashSet<>()).add(root);

				// visited is kept per root, so a source reached by several paths is expanded only
				// once. The root itself is not marked, so a cycle may queue it once more.
				if(visited.add(src))
					queue.addLast(src);
			}
		}
	}

	/**
	 *
	 * @param refClazzObj
	 * @param dependent
	 * @return true when refClazzObj has a recorded hierarchical dependency on dependent.
	 */
	public boolean isReferenced(RefT refClazzObj, SrcT dependent)
	{
		// The sets are identity based, so matching is by instance, and a dependent never seen
		// gives false.
		return d_dependentToDescendentRefs.getOrDefault(dependent, Collections.emptySet()).contains(refClazzObj);
	}
}
