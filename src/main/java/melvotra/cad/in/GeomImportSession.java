/*
 * Receives the stream of calls from a CAD reader and turns it into a tree of nodes with display
 * geometry and native materials. Node calls keep a stack of NodeBuilders rooted at a node scaled
 * from the source to the target length unit. Geometry and transform calls go to the top builder.
 * Material calls fill a stack of material descriptions that are finished on endMaterial and stored
 * by id. Nodes and named geoms get sequential ids whose slots first hold a placeholder and later
 * the finished object, so insertReference can reuse them.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;

import org.jscience.physics.units.Converter;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IPointOptimizer;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.image.Image;
import melvotra.image.ImageManager;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.util.ColorPool;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.StringPool;
import melvotra.util.theUtil;

/**
 * Handles import session logic, from creation, grouping, and parenting along with
 * tracking internal id's for references.  The import session is used for importing
 * native cad data for viewing in the application.
 */
public class GeomImportSession implements IGeomImportSession {
	/**
	 * When true, lone same-named children are collapsed into their parent and reference transforms
	 * are folded into copies of the referenced nodes.
	 */
	public static final IPropertySet.Prop<Boolean> COMBINE_NODES = new IPropertySet.Prop<>("GeomImportSession.COMBINE_NODES", false);
	
	final IPropertySet d_importProps;
	final boolean d_combineNodes;
	private final GeomImportSession$ICallback d_callback;
	private final Converter d_lengthUnitConverter;
	final double d_lengthScale;
	private final IPointOptimizer d_pointPool;
	/**
	 * Keyed by the source's material id in insertion order, so getMaterials lists materials in the
	 * order they were first finished. Each entry keeps the source description beside the native
	 * material.
	 */
	final Map<Integer,Pair<GeomImportSession$Material,IMaterial>> d_materials;
	/**
	 * Maps an attribute set to the first native material that had it; used only when
	 * REPLACE_IDENTICAL_MATERIALS is set.
	 */
	private final Map<IMatAttrs,IMaterial> d_uniqueMats;
	/**
	 * Materials are opened and closed at the tail, and currMaterial reads the tail, so nested
	 * definitions apply to the innermost one.
	 */
	private final Deque<GeomImportSession$Material> d_matlStack;
	/**
	 * Builders are pushed, peeked and popped at the head, with the root at the bottom.
	 */
	private final Deque<GeomImportSession$NodeBuilder> d_nodes;
	/**
	 * The index is the id. Each slot holds a Placeholder until commitId stores the finished node
	 * or DisplayGeom.
	 */
	private final List<Object> d_idObjs;
	
	/**
	 * Image cache throughout session.
	 * <br> Key = image path and/or originating filename
	 * <br> Value = cached image
	 */
	private final Map<String,Image> d_cachedImageMap = new HashMap<>();
	
	public GeomImportSession(GeomImportSession$ICallback callback, IPropertySet importProps) {
		d_importProps = importProps;
		d_combineNodes = d_importProps.get(COMBINE_NODES);
		d_callback = callback;
		d_pointPool = importProps.get(IGeomImportSession.POINT_OPTIMIZER).get();
		d_lengthUnitConverter = importProps.get(IGeomImportSession.SRC_LENGTH_UNIT).getConverterTo(importProps.get(IGeomImportSession.DST_LENGTH_UNIT));
		d_materials = new LinkedHashMap<>();
		d_uniqueMats = new HashMap<>();
		d_matlStack = new ArrayDeque<>();
		d_idObjs = new ArrayList<>();
		d_nodes = new ArrayDeque<>();
		
		// The scale is the converted value of one source unit, such as 1000 for metres to
		// millimetres. The root applies it uniformly, so geometry ends up in the target unit.
		d_lengthScale = d_lengthUnitConverter.convert(1.0);
		final ITransform xform = TransformUtil.scale(d_lengthScale, d_lengthScale, d_lengthScale);
		// The root takes id 0 and stays at the bottom of the node stack until finalizeGeom pops
		// it.
		beginNode("root", new IImportSession.NodeProps(), xform);
	}
	
	public GeomImportSession$ICallback getCallback() {
		return d_callback;
	}
	
	public IPointOptimizer getPointPool() {
		return d_pointPool;
	}
	
	public Converter getUnitConverter() {
		return d_lengthUnitConverter;
	}
	
	@Override
	public Collection<IMaterial> getMaterials() {
		return theUtil.map(d_materials.values(), v -> v.v2);
	}
	
	public IMaterial getMaterial(int id) {
		final Pair<GeomImportSession$Material,IMaterial> pair = d_materials.get(id);
		return pair != null ? pair.v2 : null;
	}
	
	protected GeomImportSession$Material currMaterial() {
		// ArrayDeque.getLast throws NoSuchElementException when no material is open.
		return d_matlStack.getLast();
	}
	
	@Override
	public void beginMaterial(int id, String name, boolean twoSided) {
		final GeomImportSession$Material matl = new GeomImportSession$Material(id, name, twoSided);
		d_matlStack.addLast(matl);
	}
	
	/**
	 * True only when the prefix is followed by text that Integer.parseInt accepts, such as
	 * Material~12 or Material~-3. A bare prefix or Material~a fails.
	 */
	private static boolean isSimLabMat(GeomImportSession$Material matl) {
		final String PREFIX = "Material~";
		if (!matl.name.startsWith(PREFIX)) return false;
		try {
			Integer.parseInt(matl.name.substring(PREFIX.length()));
		} catch (Throwable ex) {
			return false;
		}
		return true;
	}
	
	@Override
	public void endMaterial() {
		// A material with no native result is not registered, so later faces using its id get the
		// null pair in NodeBuilder. A repeated id replaces the earlier entry but keeps its
		// original position. Identical-material sharing relies on the equals and hashCode of the
		// attribute sets.
		final GeomImportSession$Material matl = d_matlStack.removeLast();
		IMaterial nativeMatl = matl.finish(d_callback, d_importProps, d_cachedImageMap);
		if (nativeMatl != null) {
			if (d_importProps.get(IGeomImportSession.REPLACE_IDENTICAL_MATERIALS)) {
				final IMaterial existingMatl = d_uniqueMats.putIfAbsent(nativeMatl.getAttributes(), nativeMatl);
				if (existingMatl != null)
					nativeMatl = existingMatl;
			}
			d_materials.put(matl.id, new Pair<>(matl, nativeMatl));
		}
	}
	
	@Override
	public void setMatlChnlColor(int chnlTypeIdx, double r, double g, double b) {
		// The index is an ordinal of IImportSession.MatlChannel. An index out of range throws
		// ArrayIndexOutOfBoundsException, and the same holds for the other ordinal lookups below.
		currMaterial().setMatlChnlColor(IImportSession.MatlChannel.values()[chnlTypeIdx], r, g, b);
	}
	
	@Override
	public void setMatlChnlMap(int chnlTypeIdx, double blendFactor, int uTiling,
			int vTiling, String filename, String uvMapName, int component) {
		currMaterial().setMatlChnlMap(IImportSession.MatlChannel.values()[chnlTypeIdx], blendFactor,
				uTiling, vTiling, filename, uvMapName, component);
	}
	
	@Override
	public void setMatlChnlParams(int chnlTypeIdx, double ... params) {
		currMaterial().setMatlChnlParams(IImportSession.MatlChannel.values()[chnlTypeIdx], params);
	}
	
	@Override
	public void pushModelTransform(double[] xformMat) {
		// Matrix4d reads the 16 values in row-major order. An identity matrix maps to the shared
		// identity transform, so the isIdentity checks in NodeBuilder treat it as no transform.
		Matrix4d mat = new Matrix4d(xformMat);
		ITransform xform = GeomConstants.IDENTITY4d.equals(mat) ? TransformUtil.IDENTITY : new MatrixXform(mat);
		currBuilder().pushModelTransform(xform);
	}
	
	@Override
	public void popModelTransform() {
		currBuilder().popModelTransform();
	}

	@Override
	public void setCurrentColor(int r, int g, int b, int a) {
		currGeom().setCurrentColor(ColorPool.get(new Color(r, g, b, a)));
	}
	
	@Override
	public void setCurrentMatl(int idx) {
		currGeom().setCurrentMatl(idx);
	}
	
	@Override
	public void polygonOut(double[] pts, double[] nrms, double[] uvs) {
		currGeom().polygonOut(pts, nrms, uvs);
	}
	
	@Override
	public void polylineOut(double[] pts) {
		currGeom().polylineOut(pts);
	}
	
	@Override
	public void shellProc(
			int orientationTypeIdx,
			double[] vertexes,
			int[] vertexIdxes,
			double[] normals,
			String[] faceColors,
			int[] normalIdxes,
			int normalMapTypeIdx,
			double[] texUVCoords,
			int[] texUVIndexes,
			int texUVMapTypeIdx,
			double[] facetColors,
			int[] facetColorIndexes,
			int facetColorMapTypeIdx,
			boolean[] edgeVisibilities,
			int[] faceIndexes,
			int[] faceOrientations)
	{
		currGeom().shellProc(IImportSession.FaceOrient.values()[orientationTypeIdx], vertexes, vertexIdxes,
				normals, faceColors, normalIdxes, IImportSession.MeshElementMapping.values()[normalMapTypeIdx],
				texUVCoords, texUVIndexes, IImportSession.MeshElementMapping.values()[texUVMapTypeIdx],
				facetColors, facetColorIndexes, IImportSession.MeshElementMapping.values()[facetColorMapTypeIdx],
				edgeVisibilities, faceIndexes, faceOrientations);
	}
	
	@Override
	public void meshProc(
			int orientationIdx,
			int meshSizeX,
			int meshSizeY,
			double[] meshData,
			boolean[] meshFlags)
	{
		currGeom().meshProc(IImportSession.FaceOrient.values()[orientationIdx], meshSizeX, meshSizeY, meshData, meshFlags);
	}

	@Override
	public boolean circleProc(double[] origin, double r, double[] dir0, double[] dir1) {
		return currGeom().circleProc(origin, r, dir0, dir1);
	}

	@Override
	public void metafileProc(double[] pts, double[] flags, double[] props) {
		currGeom().metafileProc(pts, flags, props);
	}

	@Override
	public boolean circularArcProc(double[] origin, double radius, double[] stPt, double[] enPt, double height, int plane, double[] xform) {
		return currGeom().circularArcProc(origin, radius, stPt, enPt, height, plane, xform);
	}
	
	@Override
	public boolean circularArcProc(double[] stPt, double[] midPt, double[] enPt, int plane, double[] xform) {
		return currGeom().circularArcProc(stPt, midPt, enPt, plane, xform);
	}
	
	@Override
	public boolean ellipticalArcProc(double[] origin, double[] axis0, double axis1Ratio, double[] axis1Vect,
			double axis2Ratio, double[] arcNormals, double arcRads, double arcRade, double[] effects, int plane, double[] height) {
		return currGeom().ellipticalArcProc(origin, axis0, axis1Ratio, axis1Vect,
				axis2Ratio, arcNormals, arcRads, arcRade, effects, plane, height);
	}
	
	@Override
	public boolean plineProc(double width, double[] vertices, double[] startWidths, double[] endWidths, int[] vertexFlags,
			double thickness, double[] normal, boolean closed, double[] xform, int plane, int precisionMode) {
		return currGeom().plineProc(width, vertices, startWidths, endWidths, vertexFlags, thickness, normal, closed, xform, plane, precisionMode);
	}
	
	@Override
	public boolean textProc(double[] origin, double[] xDirection, double[] yDirection, String text, boolean unknown, int horzSetting, double[] xform) {
		return currGeom().textProc(origin, xDirection, yDirection, text, unknown, horzSetting, xform);
	}
	
	protected int newId(GeomImportSession$Placeholder p) {
		// Ids are list indices, so they start at 0 and grow by one per node or named geom.
		final int id = d_idObjs.size();
		d_idObjs.add(p);
		return id;
	}
	
	protected void commitId(int id, Object obj) {
		// List.set throws IndexOutOfBoundsException for an id that was never issued.
		d_idObjs.set(id, obj);
	}

	@Override
	public Collection<IGeomImportSession$Node> finalizeGeom() {
		// Every beginNode must have been matched by endNode first, since this pops the top of the
		// node stack as the root. A root with no geometry of its own is unwrapped. Its transform,
		// which carries the unit scale, is concatenated onto each child, or the children are
		// returned unchanged when it is identity.
		assert !d_nodes.isEmpty();
		IGeomImportSession$Node root = d_nodes.pop().toNode();
		if (root.dg == DisplayGeom.EMPTY) {
			if (!root.transform.isIdentity()) {
				List<IGeomImportSession$Node> list = new ArrayList<>(root.children.size());
				for (IGeomImportSession$Node child : root.children) {
					list.add(new IGeomImportSession$Node(child.id, child.name, root.transform.concatenate(child.transform), child.props, child.dg, child.children));
				}
				return list;
			} else {
				return root.children;
			}
		}
		return Collections.singleton(root);
	}
	
	@Override
	public long beginNode(String name, IImportSession.NodeProps props) {
		assert !d_nodes.isEmpty();
		// A new node starts from the enclosing builder's current model transform, so transforms
		// pushed in the parent place the child.
		return beginNode(name, props, d_nodes.peek().currTransform());
	}
	
	private long beginNode(String name, IImportSession.NodeProps props, ITransform xform) {
		// The id is reserved before the builder exists, so a node's id is smaller than the ids of
		// everything begun inside it.
		final GeomImportSession$NodeBuilder nb = new GeomImportSession$NodeBuilder(this, newId(GeomImportSession$Placeholder.NODE), StringPool.get(name), props, xform);
		d_nodes.push(nb);
		return nb.nodeId;
	}

	@Override
	public void endNode() {
		// Not meant for the root, because the parent is peeked after the pop. Empty nodes are not
		// attached to the parent, yet their id still receives the node so a later reference can
		// insert it.
		final GeomImportSession$NodeBuilder nb = d_nodes.pop();
		final IGeomImportSession$Node node = nb.toNode();
		if (node.dg != DisplayGeom.EMPTY || !node.children.isEmpty()) {
			d_nodes.peek().addChild(node);
		}
		commitId(nb.nodeId, node);
	}

	protected GeomImportSession$NodeBuilder currBuilder() {
		return d_nodes.peek();
	}
	
	@Override
	public void insertReference(long id) {
		// An id whose slot still holds a placeholder, such as a node not yet ended, matches
		// neither branch and adds nothing; with assertions on, the assert fails instead.
		assert id < d_idObjs.size() && id >= 0;
		Object obj = d_idObjs.get((int) id);
		assert obj instanceof IGeomImportSession$Node || obj instanceof DisplayGeom;
		if (obj instanceof IGeomImportSession$Node nodePlc) {
			currBuilder().addNodeRef(nodePlc);
		} else if (obj instanceof DisplayGeom) {
			currBuilder().addGeomRef(id, (DisplayGeom) obj);
		}
	}

	@Override
	public long beginGeom() {
		return currBuilder().beginGeom();
	}

	@Override
	public void endGeom() {
		currBuilder().endGeom();
	}

	protected GeomImportHelper currGeom() {
		return currBuilder().currGeom();
	}
	
	@Override
	public void endSession() {
		// NOP
	}
	
	@Override
	public void registerImageData(String imageKey, ByteBuffer buff) {
		/*
		 * copy the buffer data so the image does not depend on the
		 * caller's buffer.
		 */
		ByteBuffer dupeBuff = ByteBuffer.allocateDirect(buff.capacity()).order(buff.order());
		// Copies the bytes between the source's position and limit and advances the source's
		// position; the copy is then rewound for reading.
		dupeBuff.put(buff);
		dupeBuff.position(0);
		// The loader reads from the copied buffer. The result is cached under imageKey, so a
		// texture whose filename equals the key skips path resolution.
		Image img = (Image) ImageManager.getImage(imageKey, imageSrc -> {
			return Image.loadUnchecked(imageSrc, new ByteBufferStreamSrc(dupeBuff));
		});
		if (img != null) {
			d_cachedImageMap.put(imageKey, img);
		}
	}
}
