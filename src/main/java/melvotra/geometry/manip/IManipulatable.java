/*
 * Lets a geometry pass each of its editing handles to a consumer the caller supplies.
 */
package melvotra.geometry.manip;

import java.util.function.Consumer;

/**
 * Geometry that offers handles to edit it interactively.
 */
public interface IManipulatable
{
	void generateManipHandles(Consumer<? super IHandle> handles);
}
