package melvotra.dependencies;

import melvotra.gui.Mediator;

/**
 * An object that lists its own references to other objects, each with a {@link DepCallback},
 * instead of having its fields found by reflection.
 */
public interface IDirectDependent<MedT extends Mediator> {

	/** Adds this object's references to {@code depList}. */
	public void takeDepSnapshot(DepList<MedT> depList);
}
