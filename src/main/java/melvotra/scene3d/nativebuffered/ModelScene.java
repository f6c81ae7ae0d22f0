/*
 * Java proxy for a native model scene. The scene holds renderable and scene objects, cull boxes
 * built from convex hulls, render options and an optional transform. Each public method encodes
 * its arguments as plain values and queues a ModelScene$Methods call on Native.manager. Only
 * forceImmediate flushes at once, and getTransform and getDrawProps read a reply. Object
 * collections pass through execArrayMethod, which splits large collections into several calls.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.vecmath.Matrix4d;

import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.io.TeciLogging;
import melvotra.io.nativexfer.Native;
import melvotra.util.Keyable;
import melvotra.util.theUtil;

public class ModelScene extends Scene {	
	private static final long serialVersionUID = 556075574829411393L;
	
	static {
		nb3dUtil.registerTypes();
	}
	
	private static final Logger LOGGER = Logger.getLogger(ModelScene.class.getSimpleName());
	/**
	 * Upper limit on the number of elements sent in one native call by execArrayMethod.
	 */
	private static final int MAX_ARR_SIZE = 10000;
		
	/**
	 * A new scene starts with a fresh default SceneRenderOptions.
	 */
	public ModelScene() {
		setDrawProps(new SceneRenderOptions());
	}
	
	/**
	 * Wraps an existing native key and address without sending default render options.
	 */
	protected ModelScene(Integer key, long nativeAddress) {
		super(key, nativeAddress);
	}
		
	private void exec(ModelScene$Methods method, Object... params) {
		Native.manager.execMethod(ModelScene.class, this, method, params);
	}
	
	/**
	 * Wire format: a null transform sends just false. Otherwise it sends true, the matrix and its
	 * inverse, so native code receives both directions.
	 */
	public void setTransform(Matrix4d transform) {
		Object[] params;
		
		if (transform == null)
			params = new Object[] {false};
		else
			params = new Object[] {true, transform, invert(transform)};
		
		exec(ModelScene$Methods.setTransform, params);
	}
	
	/**
	 * Inverts a copy, so the caller's matrix is left unchanged. If inversion throws, for example
	 * on a singular matrix, it logs and returns the identity constant. The forward matrix is then
	 * still sent, with an identity inverse.
	 */
	private static Matrix4d invert(Matrix4d m) {
		Matrix4d r = new Matrix4d(m);
		try {
			r.invert();
		}
		catch (Throwable e) {
			TeciLogging.log(LOGGER, "Matrix is singular." + 
					"Skipping transform.", e);
			r = GeomConstants.IDENTITY4d;
		}
		
		return r;
	}
	
	/**
	 * Reads the reply in the same layout as setTransform. A false flag yields null; otherwise a
	 * matrix follows.
	 */
	public Matrix4d getTransform() {
		return Native.manager.exec(ModelScene.class, this,
				ModelScene$Methods.getTransform, manager -> {
				if (!manager.readBoolean())
					return null;
				
				return nb3dUtil.readMatrix(manager);
		});
	}
	
	@Override
	public Class resolveNativeClass() {
		return ModelScene.class;
	}
	
	public void setDrawProps(SceneRenderOptions props) {
		exec(ModelScene$Methods.setRenderProps, props);
	}
	
	public SceneRenderOptions getDrawProps() {
		return Native.manager.execGet(ModelScene.class, this, 
				ModelScene$Methods.getRenderProps, SceneRenderOptions.class);
	}
	
	/**
	 * Flushes right after queuing so the mode change reaches native code now. The other calls in
	 * this class stay queued.
	 */
	public void forceImmediate(boolean immediate) {
		Native.manager.execMethod(ModelScene.class, this,
				ModelScene$Methods.forceImmediate, immediate);	
		Native.manager.flush();
	}
	
	public void addObjects(IDisplayable... objects) {
		addObjects(Arrays.asList(objects));
	}
	
	/**
	 * Splits the collection by interface. IRenderable objects go to the renderable list and
	 * ISceneObject objects to the scene-object list, each in its own call.
	 */
	public void addObjects(Collection<? extends IDisplayable> objects) {
		addRenderableObjects(
				theUtil.filter(objects, IRenderable.class));
		
		addSceneObjects(
				theUtil.filter(objects, ISceneObject.class));
	}
	
	public void removeObjects(IDisplayable... objects) {
		removeObjects(Arrays.asList(objects));
	}
	
	public void removeObjects(Collection<? extends IDisplayable> objects) {
		
		removeRenderableObjects(
				theUtil.filter(objects, IRenderable.class));
		
		removeSceneObjects(
				theUtil.filter(objects, ISceneObject.class));
	}
	
	public void addRenderableObjects(IRenderable... objects) {
		addRenderableObjects(Arrays.asList(objects));
	}
	
	public void addRenderableObjects(Collection<? extends IRenderable> objects) {
		execArrayMethod(ModelScene$Methods.addRenderableObjects, objects);
	}
	
	public void removeRenderableObjects(IRenderable... objects) {
		removeRenderableObjects(Arrays.asList(objects));
	}
	
	public void removeRenderableObjects(Collection<? extends IRenderable> objects) {
		execArrayMethod(ModelScene$Methods.removeRenderableObjects, objects);
	}
	
	public void addSceneObjects(ISceneObject... objects) {
		addSceneObjects(Arrays.asList(objects));
	}
	
	public void addSceneObjects(Collection<? extends ISceneObject> objects) {
		execArrayMethod(ModelScene$Methods.addSceneObjects, objects);
	}
	
	public void removeSceneObjects(ISceneObject... objects) {
		removeSceneObjects(Arrays.asList(objects));
	}
	
	public void removeSceneObjects(Collection<? extends ISceneObject> objects) {
		execArrayMethod(ModelScene$Methods.removeSceneObjects, objects);
	}
	
	public void removeAllObjects() {
		Native.manager.execMethod(ModelScene.class, this,
				ModelScene$Methods.removeAllObjects);	
	}
	
	// Sends the collection to native code in chunks of at most MAX_ARR_SIZE elements.
	@SuppressWarnings("unchecked")
	private void execArrayMethod(ModelScene$Methods method, Collection<? extends Keyable> arr) {
		// Number of chunks, rounded up. For example, 25000 elements give 2 full chunks plus 1, so
		// 3. An empty collection gives 0, and no call is made.
		int arrs = arr.size() / MAX_ARR_SIZE;
		if ((arr.size() % MAX_ARR_SIZE) != 0)
			arrs++;
		
		Iterator<? extends Keyable> itr = arr.iterator();
		
		int size = arr.size();
	
		// One buffer is reused for every full chunk.
		Object[] 
				data = new Object[Math.min(MAX_ARR_SIZE, size)];

		for (int i = 0; i < arrs; i++) {
			int currArr = Math.min(size, MAX_ARR_SIZE);
			// Only a last chunk that follows earlier ones needs a smaller array. With 25000
			// elements, the third pass allocates 5000 slots. A single chunk already got its exact
			// size above.
			if (i == (arrs - 1) && i > 0)
				data = new Object[currArr];
			
			for (int j = 0; j < currArr; j++)
				data[j] = itr.next();
			
			size -= currArr;
			
			// Each call sends the element count followed by the array.
			Native.manager.execMethod(ModelScene.class, this,
					method, currArr, data);
		}
	}

	/**
	 * Flattens the hull into [plane count, x0, y0, z0, w0, x1, ...]. A hull of 6 planes gives 25
	 * entries.
	 */
	private static Object[] extractCHParams(ConvexHull ch) {	
		int i;
		
		Object[] params = new Object[1 + ch.getPlanes().length * 4];
		params[0] = ch.getPlanes().length;
		
		for (i = 0; i < ch.getPlanes().length; i++) {
			Plane3d p = ch.getPlanes()[i];

			int j = 1 + i * 4;
			params[j + 0] = p.x;
			params[j + 1] = p.y;
			params[j + 2] = p.z;
			params[j + 3] = p.w;
		}
		
		return params;
	}
	
	public void addCullBox(ConvexHull ch) {
		Object[] params = extractCHParams(ch);	
		Native.manager.execMethod(ModelScene.class, this,
				ModelScene$Methods.addCullBox, params);	
	}
	
	/**
	 * Uses the same plane encoding as addCullBox.
	 */
	public void removeCullBox(ConvexHull ch) {
		Object[] params = extractCHParams(ch);	
		Native.manager.execMethod(ModelScene.class, this,
				ModelScene$Methods.removeCullBox, params);	
	}
	
	public void removeAllCullBoxes() {
		Native.manager.execMethod(ModelScene.class, this,
				ModelScene$Methods.removeAllCullBoxes);	
	}
}
