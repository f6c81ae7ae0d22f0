/*
 * Drives a transform of the selection in steps. modify updates the preview as often as needed,
 * isTransformValid says whether the transform may be applied, and commit or cancel ends it.
 * Proxies stand in for the objects during the preview, and getProxySource maps them back.
 */
package melvotra.scene3d.tools.transform;

import java.util.function.IntFunction;

import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.transform.ITransform;

/**
 * Transforms the selected objects for the transform tools: previews the transform while it is
 * modified, then commits or cancels it. In copy mode copies are transformed and the objects stay.
 */
public interface ITransformMgr
{
	/** True while a transform is being previewed. */
	boolean isTransforming();
	/** True when obj is one of the objects being transformed. */
	boolean isTransforming(Object obj);
	/** The object that obj stands for while previewed (obj itself when it is no proxy). */
	Object getProxySource(Object obj);
	boolean getCopyMode();
	void setCopyMode(boolean copy);
	/** The degrees of freedom the objects allow. */
	IDOF getDOF();
	/** Sets the transform of copy i (0 for the moved objects themselves). */
	void modify(IntFunction<ITransform> xforms);
	/** True when the current transform is allowed for all the objects. */
	boolean isTransformValid();
	/** Applies the transform; afterCommit runs once it is applied. */
	void commit(Runnable afterCommit);
	/**
	 * Ends the preview without applying the transform.
	 */
	void cancel();
}
