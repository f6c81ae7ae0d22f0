package melvotra.dependencies;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;
import melvotra.util.Filters;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Sets;
import melvotra.util.TypeFilter;
import melvotra.util.theUtil;

/**
* Used to read the dependencies of IDomainObject (and other) objects. Assumes that these data
* structures don't actively change during the snapshot (so must not be done in parallel).
*/
public class DepSnapshot<MedT extends Mediator>
{
	/**
	 * Keyed by identity, in insertion order. An empty set means the object was reached but no
	 * parent is recorded yet. A null value means it was fully traversed and reaches nothing
	 * interesting. Entries name parents of the key, so following them walks from a depended-on
	 * object toward its dependents.
	 */
	public final Map<Object, Set<DepSnapshot$IParentEntry>> d_map;

	/**
	 * Decides which objects are interesting in themselves; anything that reaches one is also kept.
	 */
	private final Predicate<Object> d_interestingDepOns;

	/**
	 * Per-class caches filled on first use; they are plain HashMaps, which fits the
	 * single-threaded use required above.
	 */
	private final Map<Class, List<Field>> i_fieldCache = new HashMap<>();
	private final Map<Class, Boolean> i_skipClassCache = new HashMap<>();

	private final MedT d_domain;
	private final DepSnapshot$ICallback d_callback;

	protected DepSnapshot(MedT domain, DepSnapshot$ICallback callback)
	{
		this(domain, callback, Collections.EMPTY_LIST);
	}

	protected DepSnapshot(MedT domain, DepSnapshot$ICallback callback, Collection<?> interestingObjs)
	{
		this(domain, callback, accept(interestingObjs));
	}

	protected static Predicate<Object> accept(Collection<?> interestingObjs)
	{
		// an empty collection accepts any IDomainObject
		if (interestingObjs.isEmpty())
			return new TypeFilter<>(IDomainObject.class);

		// A Set is handed on as given; any other collection is wrapped in an IdentityHashSet, so
		// membership is tested by identity.
		return interestingObjs instanceof Set
				? Filters.accept((Set) interestingObjs)
				: Filters.accept(new IdentityHashSet<>(interestingObjs));
	}

	protected DepSnapshot(MedT domain, DepSnapshot$ICallback callback, Predicate<Object> interestingDepOns)
	{
		d_domain = domain;
		d_map = new LinkedIdentityHashMap<>();
		d_interestingDepOns = interestingDepOns;
		d_callback = callback;
	}

	/**
	 * Snapshots thing with domain recorded as its parent.
	 */
	public void start(MedT domain, Object thing)
	{
		add(domain, thing, null);
	}

	/**
	 * Returns true if we may be dependent on the object or anyone we depend on is interesting.
	 */
	private boolean add(Object parent, Object domain, DepCallback<MedT, ?, ?, ?> callback)
	{
		if (domain == null)
			return false;

		assert parent != null;

		// Results in null insertion if deeper dependents are not interesting.

		boolean snapshot = takeSnapshot(domain);

		// A parent entry is recorded only when domain turns out interesting; an uninteresting
		// domain gets no entry because its value is null.
		if (snapshot) {
			// Cannot be null here: takeSnapshot returns false whenever the value is null.
			Set<DepSnapshot$IParentEntry> n = d_map.get(domain);
			assert n != null;

			// Supports the depend on interface
			if (parent instanceof IDirectDependent && callback != null) {
				//noinspection unchecked
				n.add(new DepSnapshot$DirectEntry((IDirectDependent) parent, callback));
			}
			// Any other parent (collections, reflected fields) is recorded indirectly.
			else {
				// Also reached for an IDirectDependent parent whose field was found by reflection,
				// because checkTypeAndAdd passes no callback.
				n.add(new DepSnapshot$IndirectEntry(parent));
			}
		}

		return snapshot;
	}

	/**
	 * Records thing and everything it reaches.
	 *
	 * @return true if thing is interesting or reaches something interesting
	 */
	public boolean takeSnapshot(Object thing)
	{
		// Mediators are never tracked.
		if(thing instanceof Mediator)
			return false ;

		// A revisit returns the current state: true for any set, false for null. An object still
		// being traversed higher up the stack holds an empty set, so a cycle back to it reports
		// true.
		if (d_map.containsKey(thing))
			return d_map.get(thing) != null;

		// Avoids cycles - putting before adding children!
		d_map.put(thing, new LinkedHashSet<>());

		// Seeds the result with the object's own interest; the traversal below still runs so that
		// everything it reaches is recorded.
		boolean changed = d_interestingDepOns.test(thing);

		// A dependent can't be a container.
		if (thing instanceof IDirectDependent) {
			// The dependent lists its own links; each entry carries its own source, so the parent
			// recorded may differ from thing.
			DepList depSet = new DepList<>(d_domain, d_callback);
			((IDirectDependent) thing).takeDepSnapshot(depSet);
			for (Iterator<DepList.Entry> itr = depSet.getLinks().iterator(); itr.hasNext(); ) {
				DepList.Entry entry = itr.next();
				// Non-short-circuit |= so every link is added even after an interesting one is
				// found.
				changed |= add(entry.src(), entry.ref(), entry.callback());
			}
		}

		// Fields are walked unless the container or array cases below turn this off.
		boolean testReflection = true;

		// Children are traversed but not recorded as having thing as a parent.
		Iterable<?> kids = d_callback.getChildren(thing);
		for (Object kid : kids) {
			// The child's result counts toward thing, but no parent entry is recorded for the
			// child.
			changed |= takeSnapshot(kid);
		}

		// Collections, maps and arrays record their elements with the container as parent.
		if (!(thing instanceof IDirectDependent) && thing instanceof Collection) {
			// The callback decides whether the container's own fields are also walked; the default
			// is no.
			testReflection = d_callback.getTestReflection((Collection) thing);
			for (Object item : ((Collection) thing) ) {
				changed |= checkTypeAndAdd(thing, item);
			}
		}
		else if (!(thing instanceof IDirectDependent) && thing instanceof Map) {
			testReflection = d_callback.getTestReflection((Map) thing);
			for (Object o : ((Map) thing).entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				// Plain | rather than || so both key and value are always recorded.
				changed |= checkTypeAndAdd(thing, entry.getKey()) | checkTypeAndAdd(thing, entry.getValue());
			}
		}
		else if (thing.getClass().isArray()) {
			// Arrays never have their fields reflected.
			testReflection = false;
			// All eight primitive TYPE classes are in s_skipClazzes, so a primitive array never
			// reaches the Object[] cast.
			if (!isSkippable(thing.getClass().getComponentType())) {
				Object[] ary = (Object[]) thing;
				for (Object component : ary)
					changed |= checkTypeAndAdd(thing, component);
			}
		}

		if (testReflection) {
			// Walk the declared fields of each non-java class in the hierarchy.
			try {
				Class c = thing.getClass();
				// Stops at the first class whose name starts with "java"; fields declared there
				// and in its superclasses are not read.
				while (c != null && !c.getName().startsWith("java")) {

					// Per-class list already filtered by i_fieldFilter.
					List<Field> fields = i_fieldCache.computeIfAbsent(c, i_fieldFunc);

					for (Field field : fields) {

						// The cached Field is shared across objects, so its accessibility is put
						// back as found after each read.
						boolean previousAccess = field.canAccess(thing);
						if (!previousAccess)
							field.setAccessible(true);

						Object obj = null;
						obj = field.get(thing);

						if (!previousAccess)
							field.setAccessible(false);

						if (obj == null)
							continue;

						changed |= checkTypeAndAdd(thing, obj);
					}

					c = c.getSuperclass();
				}
			} catch (IllegalAccessException e) {
				// Hopefully can't happen
				e.printStackTrace();
				// Fails loudly when assertions are enabled; otherwise the remaining fields of this
				// object are skipped.
				assert false;
			}
		}

		// Replacing the set with null also makes findAllDependents and the getAncestors walks stop
		// at this object.
		if (!changed) {
			// Mark as uninteresting so later visits return false.
			d_map.put(thing, null);
		}

		return changed;
	}

	private boolean checkTypeAndAdd(Object parent, Object domain)
	{
		// Null and skippable values are neither recorded nor traversed.
		if(isSkippable(domain))
			return false;

		return add(parent, domain, null);
	}

	private boolean isSkippable(Object obj)
	{
		return obj == null || isSkippable(obj.getClass());
	}

	/**
	 * Whether the class is never worth tracing into: basic value types, or as decided by the callback.
	 */
	private boolean isSkippable(Class clazz)
	{
		// The fixed set is checked first, so the callback is never asked about those types; its
		// answer is cached per class.
		return s_skipClazzes.contains(clazz) || i_skipClassCache.computeIfAbsent(clazz, d_callback::isSkippable) ;
	}

	/**
	 * Tests the declared type; a field declared as Object is kept here, and its value is tested
	 * again in checkTypeAndAdd.
	 */
	private final Predicate<Field> i_fieldFilter = f -> !Modifier.isStatic(f.getModifiers()) && !isSkippable(f.getType()) && !f.isAnnotationPresent(SkipDep.class) ;

	private final Function<Class, List<Field>> i_fieldFunc = c -> Stream.of(c.getDeclaredFields()).filter(i_fieldFilter).collect(Collectors.toList());

	/**
	 * Values of these types are never traced. The primitive entries also cover primitive array
	 * component types.
	 */
	private static final Set<? extends Class> s_skipClazzes = Sets.fromArrayHS
			(new Class[]{String.class, Boolean.class, Boolean.TYPE, Character.class, Character.TYPE, Byte.class, Byte.TYPE,
					Short.class, Short.TYPE, Integer.class, Integer.TYPE, Long.class, Long.TYPE, Float.class,
					Float.TYPE, Double.class, Double.TYPE});

	public <T> Set<T> findAllDependents(Class<T> clazz, Object parent)
	{
		Set results = new LinkedIdentityHashSet();

		findAllDependents(new TypeFilter(clazz), parent, results);

		return results;
	}

	/**
	 * @return the dependents of parent that match target, not searching past a match
	 */
	public Set<Object> findAllDependents(Predicate<Object> target, Object parent)
	{
		Set results = new LinkedIdentityHashSet();

		findAllDependents(target, parent, results);

		return results;
	}

	public void findAllDependents(Predicate<Object> target, Object parent, Set results)
	{
		Set visited = new LinkedIdentityHashSet();

		Deque deque = new ArrayDeque();
		deque.addLast(parent);
		visited.add(parent);

		while (!deque.isEmpty()) {
			// Taking from the end that receives additions makes this depth-first; the order
			// affects only result order.
			Object domain = deque.removeLast();

			// No entry, or nothing interesting below this object.
			Set n = d_map.get(domain);

			// Null covers both an unknown object and one marked uninteresting.
			if (n == null)
				continue;

			Iterator<DepSnapshot$IParentEntry> np = n.iterator();

			while (np.hasNext()) {
				Object p = np.next().getSource();

				// A matching parent is collected and not searched past; a non-matching one is
				// queued once. The starting object itself is never tested.
				if (target.test(p))
					results.add(p);
				else {
					if (visited.add(p))
						deque.addLast(p);
				}
			}

		}
	}

	/**
	 * See getAllDirectDependedOn for the variant restricted to direct dependencies.
	 *
	 * @return objects that are mapped to a non null and non empty references list.
	 */
	public Set<IDomainObject<MedT>> getAllDependedOn()
	{
		return getAllDependedOn(new Predicate<IDomainObject<MedT>>() {
			public boolean test(IDomainObject<MedT> o)
			{
				Set s = d_map.get(o);
				// An empty set means reached but without any recorded parent, for example an
				// object passed straight to takeSnapshot.
				return s != null && !s.isEmpty();
			}
		});
	}

	/**
	 * @return depended-on domain objects that have at least one direct (IDirectDependent) parent entry.
	 */
	public Set<IDomainObject<MedT>> getAllDirectDependedOn()
	{
		return getAllDependedOn(new Predicate<IDomainObject<MedT>>() {
			public boolean test(IDomainObject<MedT> o)
			{
				Set s = d_map.get(o);
				return s != null && !s.isEmpty() && s.stream().anyMatch(e -> e instanceof DepSnapshot$DirectEntry);
			}
		});
	}


	/**
	 * @return the snapshot keys that are IDomainObjects matching the filter
	 */
	public Set<IDomainObject<MedT>> getAllDependedOn(Predicate<? super IDomainObject<MedT>> filter)
	{
		// Only keys that are IDomainObject instances are tested by filter.
		return theUtil.filter(d_map.keySet(), IDomainObject.class, (Predicate) filter);
	}

	public <ValT, T> Set<Dependency<MedT, ? extends IDirectDependent<MedT>, ? super ValT, ? super T>> getDependents(T item)
	{
		Set<DepSnapshot$IParentEntry> parents = d_map.get(item);

		if (parents != null && !parents.isEmpty()) {
			Function<DepSnapshot$DirectEntry, Dependency> toDependency = e -> new Dependency(e.source, e.callback);
			Function<Dependency, DepSnapshot$DirectEntry> toDirectEntry = d -> new DepSnapshot$DirectEntry(d.source, d.callback);
			// Only direct entries become Dependencies; indirect parents are left out.
			return (Set) theUtil.map(theUtil.filter(parents, DepSnapshot$DirectEntry.class), toDependency, toDirectEntry, Dependency.class);
		}

		return Collections.emptySet();
	}

	/**
	 * @param clazz
	 * @return a set of objects of class type T if they are an ancestor (directly or indirectly of the root)
	 */
	public <T> Set<T> getAncestors(Class<T> clazz, Object root)
	{
		LinkedIdentityHashSet<T> results = new LinkedIdentityHashSet<>();
		getAncestors(clazz, root, (a, c) -> results.add(a));
		return results;
	}

	/**
	 * @param clazz
	 * @param root
	 * @param callback is called with the matching ancestor and the link type
	 */
	public <T> void getAncestors(Class<T> clazz, Object root, BiConsumer<? super T, ? super DLink> callback)
	{
		Deque queue = new ArrayDeque();
		Set<Object> visited = new LinkedIdentityHashSet<>();
		// Used as a stack, so the walk is depth-first.
		queue.push(root);
		visited.add(root);

		while (!queue.isEmpty()) {
			Object entry = queue.pop();
			Set<DepSnapshot$IParentEntry> parents = d_map.get(entry);

			if (parents == null)
				continue;

			for (DepSnapshot$IParentEntry parent : parents) {
				Object src = parent.getSource();

				// A match is reported with that entry's link and not searched past. The same
				// ancestor is reported again for each visited object that names it as a parent.
				if (clazz.isInstance(src))
					callback.accept(clazz.cast(src), parent.link());
				else if (visited.add(src))
					queue.push(src);
			}
		}
	}

	/**
	 * Traces the ancestors of root, starting from its direct dependencies that match the predicate.
	 *
	 * @param clazz
	 * @param root  starting dependency
	 * @param predicate test on the direct dependencies of root
	 * @param callback is called with each ancestor of type clazz, which is not searched past
	 * @param <T>
	 */
	public <T> void getAncestors(Class<T> clazz, Object root,
								 Predicate<? super Dependency<MedT, ? extends IDirectDependent<MedT>, ?, ?>> predicate,
								 Consumer<? super T> callback)
	{
		Deque<Object> queue = new ArrayDeque<>();
		Set<Object> visited = new LinkedIdentityHashSet<>();

		// Find and filter the direct dependents into a queue to trace.
		Optional.ofNullable(d_map.get(root)).orElse(Collections.emptySet())
				.stream().filter(e -> e instanceof DepSnapshot$DirectEntry).map(o -> (DepSnapshot$DirectEntry) o)
				.<Dependency<MedT, ? extends IDirectDependent<MedT>, ?, ?>>map(e -> new Dependency(e.source, e.callback))
				.filter(predicate)
				.forEach(d -> queue.addLast(((Dependency) d).source));

		while (!queue.isEmpty()) {
			// Taking from the front makes this breadth-first.
			Object item = queue.removeFirst();

			if (clazz.isInstance(item))
				callback.accept(clazz.cast(item));
			else if (visited.add(item))
				Optional.ofNullable(d_map.get(item)).orElse(Collections.emptySet()).forEach(e -> queue.addLast(e.getSource()));
		}
	}

	/**
	 * Removes the given objects from the snapshot.
	 *
	 * @param itr
	 */
	public void removeMappings(Collection<?> itr)
	{
		// Only these keys are removed; parent entries that other keys hold for them are left in
		// place.
		d_map.keySet().removeAll(itr);
	}

	public <T extends IDomainObject<MedT>> void getObjReferences(Class<T> clazz, Predicate<? super T> target, DepSnapshot$RefConsumer<? super T, ? super T> callback)
	{
		getObjReferences(clazz, clazz, target, callback);
	}

	public <SrcT, TargetT> void getObjReferences(Class<SrcT> clazz, Class<TargetT> targetClazz, Predicate<? super TargetT> target, DepSnapshot$RefConsumer<? super SrcT, ? super TargetT> callback)
	{
		// For each thing we depend on
		Iterable<? extends TargetT> targets = theUtil.filter(getAllDependedOn(), targetClazz, target);

		// Each target is walked separately, so a source that reaches several targets is reported
		// once per target and path.
		for (TargetT t : targets)
			getAncestors(clazz, t, (src, link) -> callback.accept(src, link, t));
	}

	/**
	 * @return the ancestors of type clazz matching src that reference a depended-on object of type targetClazz
	 *         matching target
	 */
	public <SrcT, TargetT> Set<SrcT> getSources(Class<SrcT> clazz, Predicate<? super SrcT> src, Class<TargetT> targetClazz, Predicate<? super TargetT> target)
	{
		LinkedIdentityHashSet<SrcT> results = new LinkedIdentityHashSet<>();

		getObjReferences(clazz, targetClazz, target, (s, l, t) -> {
			// Already-collected sources skip the predicate.
			if(!results.contains(s) && src.test(s))
				results.add(s);
		});

		return results;
	}

	/**
	 *
	 * @param clazz matching ancestor
	 * @param src matching ancestor
	 * @param targetClazz
	 * @param target which is in turn referenced
	 * @return the referenced objects of type targetClazz matching target that have a matching ancestor
	 */
	public <SrcT, TargetT> Set<TargetT> getTargets(Class<SrcT> clazz, Predicate<? super SrcT> src, Class<TargetT> targetClazz, Predicate<? super TargetT> target)
	{
		LinkedIdentityHashSet<TargetT> results = new LinkedIdentityHashSet<>();

		getObjReferences(clazz, targetClazz, target, (s, l, t) -> {
			if (!results.contains(t) && src.test(s))
				results.add(t);
		});

		return results;
	}

	public <SrcT, RefT> DepSnapshot$Hierarchy<MedT, SrcT, RefT> getHierarchy(Class<SrcT> clazzSrc, Class<RefT> clazzRef)
	{
		// Built immediately from the current contents of d_map.
		return new DepSnapshot$Hierarchy<>(this, clazzSrc, clazzRef);
	}

}
