/*
 * Builds a snapshot for one requested object and queries who uses it. getSnapshot constructs the
 * given snapshot class by reflection, makes only requestedObj interesting, and starts traversal
 * from domain. findUsing and findUsingDirectDependent then read the dependents and return an empty
 * result if construction or startup threw.
 */
package melvotra.dependencies;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;

public class DepUtil
{
	public static <MedT extends Mediator> Collection<? extends IDomainObject<MedT>> findDependencies(DepSnapshot<MedT> sn, Collection<?> params)
	{
		// Adds each param to the caller's existing snapshot, then returns every IDomainObject key
		// with a non-empty parent set.
		params.forEach(o -> {sn.takeSnapshot(o);});

		return sn.getAllDependedOn();
	}

	/**
	 * @return the IDomainObjects found depending on requestedObj, or an empty list if no snapshot could be made.
	 */
	public static <MedT extends Mediator, T extends DepSnapshot<MedT>> Collection<IDomainObject<MedT>> findUsing(Class<T> clazzSnapshot, MedT domain, Collection<?> roots, Object requestedObj)
	{
		DepSnapshot sn = getSnapshot(clazzSnapshot, domain, roots, requestedObj);

		if(sn == null)
			return Collections.emptyList();

		return sn.findAllDependents(IDomainObject.class, requestedObj);
	}

	public static <MedT extends Mediator, SnapshotT extends DepSnapshot<MedT>, ValT, ObjT> Set<Dependency<MedT, ? extends IDirectDependent<MedT>, ? super ValT, ? super ObjT>>
	findUsingDirectDependent(Class<SnapshotT> clazzSnapshot, MedT domain, Collection<?> roots, ObjT requestedObj)
	{
		DepSnapshot<MedT> sn = getSnapshot(clazzSnapshot, domain, roots, requestedObj);

		if(sn == null)
			return Collections.emptySet();

		return sn.getDependents(requestedObj);
	}

	private static <MedT extends Mediator, T extends DepSnapshot<MedT>> T getSnapshot(Class<T> clazzSnapshot, MedT domain, Collection<?> roots, Object requestedObj)
	{
		// Construct a dependency identifier for the Use.
		try {
			// The class must have a public constructor taking exactly a Predicate; otherwise this
			// throws and null is returned.
			Constructor<T> con = clazzSnapshot.getConstructor(Predicate.class);
			Predicate predicate = p -> p == requestedObj;

			T sn = con.newInstance(predicate);

			// roots is passed as a single object, so the collection itself is traversed first with
			// domain as its parent.
			sn.start(domain, roots);

			return sn;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}
}
