/*
 * Separates imported geometry into a face-only part and a non-face part at three levels:
 * import-session nodes, scene-graph geometry nodes and raw geometry. splitNode recurses over
 * session nodes and calls splitDisplay, which uses splitGeomNode, which in turn uses splitGeom on
 * each node's local geometry. Each level keeps an identity-keyed cache, so a shared object is
 * split once and the same result object comes back every time. Where a real split happens, the
 * positions of the faces within the original primitive order are recorded as faceOffsets, and
 * getFaceProps/getNonFaceProps use them with an ItemBuilder to slice per-primitive data into
 * matching runs.
 */
package melvotra.cad.in;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class CadSplitter {

	/**
	 * Caches are keyed by object identity, not equals, so equal but distinct inputs are split
	 * separately; entries are never removed, so results stay reachable as long as this splitter
	 * is.
	 */
	private final Map<IGeom,	SplitGeom> geomSplitCache = new IdentityHashMap<IGeom,	SplitGeom>();
	private final Map<IGeomNode,SplitNodeGeom> gnodeSplitCache = new IdentityHashMap<IGeomNode,SplitNodeGeom>();
	/**
	 * Because of this cache, a session node reached through two parents yields the very same
	 * output pair both times.
	 */
	private final Map<IGeomImportSession$Node,Pair<IGeomImportSession$Node,IGeomImportSession$Node>> nodeSplitCache = 
								new IdentityHashMap<IGeomImportSession$Node,Pair<IGeomImportSession$Node,IGeomImportSession$Node>>();


	/**
	 * Splits the given nodes so that they contain only faces (triangles, etc -- 2-manifolds)
	 * or only non-faces (lines, points, etc -- anything else).
	 * @return a list of pairs of {faces,nonfaces}
	 */
	public List<Pair<IGeomImportSession$Node,IGeomImportSession$Node>> splitGeom(Collection<IGeomImportSession$Node> items) {
		List<Pair<IGeomImportSession$Node,IGeomImportSession$Node>> result =
									new ArrayList<Pair<IGeomImportSession$Node,IGeomImportSession$Node>>(items.size());
		// Items are split one by one through the shared caches, and the result holds one pair per
		// item in input order.
		for (IGeomImportSession$Node gin : items) {
			result.add(splitNode(gin));
		}

		return result;
	}


	/**
	 * Splits the given node so that it contains only faces (triangles, etc -- 2-manifolds)
	 * or only non-faces (lines, points, etc -- anything else).
	 * @return {faces,nonfaces} pair
	 */
	public Pair<IGeomImportSession$Node,IGeomImportSession$Node> splitNode(IGeomImportSession$Node gin) {
		// A cached pair is returned as is, so repeated calls for the same node give the identical
		// pair object.
		Pair<IGeomImportSession$Node,IGeomImportSession$Node> result = nodeSplitCache.get(gin);
		if (result != null) {
			return result;
		}

		// Counts cover the whole subtree, so a node whose own geometry is all faces is still split
		// if any descendant holds non-faces.
		final int numFaces = getNumPrims(gin, 1);
		final int numNonFaces = getNumPrims(gin, 6);

		// Only a mixed subtree produces two new nodes; both copies keep id, name, transform and
		// props and differ only in display geometry and children, with a null display side
		// replaced by DisplayGeom.EMPTY.
		if (numFaces > 0 && numNonFaces > 0) {
			Pair<DisplayGeom,DisplayGeom> dgSplit = splitDisplay(gin.dg);

			List<IGeomImportSession$Node> faceChildren = new ArrayList<IGeomImportSession$Node>();
			List<IGeomImportSession$Node> nonFaceChildren = new ArrayList<IGeomImportSession$Node>();
			for (IGeomImportSession$Node child : gin.children) {
				// A pure child contributes to one list only (the other side of its pair is null),
				// so either list may end up shorter than gin.children.
				Pair<IGeomImportSession$Node,IGeomImportSession$Node> childNodes = splitNode(child);
				if (childNodes.v1 != null) {
					faceChildren.add(childNodes.v1);
				}
				if (childNodes.v2 != null) {
					nonFaceChildren.add(childNodes.v2);
				}
			}

			IGeomImportSession$Node faceNode = new IGeomImportSession$Node(
				gin.id,
				gin.name,
				gin.transform,
				gin.props,
				(dgSplit.v1 != null) ? dgSplit.v1 : DisplayGeom.EMPTY,
				faceChildren);

			IGeomImportSession$Node nonFaceNode = new IGeomImportSession$Node(
				gin.id,
				gin.name,
				gin.transform,
				gin.props,
				(dgSplit.v2 != null) ? dgSplit.v2 : DisplayGeom.EMPTY,
				nonFaceChildren);

			result = new Pair<IGeomImportSession$Node,IGeomImportSession$Node>(faceNode, nonFaceNode);
		} else
		if (numFaces > 0) {
			result = new Pair<IGeomImportSession$Node,IGeomImportSession$Node>(gin, null);
		} else {
			result = new Pair<IGeomImportSession$Node,IGeomImportSession$Node>(null, gin);
		}

		nodeSplitCache.put(gin, result);
		return result;
	}

	/**
	 * Sums getNumPrims(type) over the node's display geometry and every descendant, depth first.
	 */
	private static int getNumPrims(IGeomImportSession$Node n, int type) {
		int result = n.dg.node.getNumPrims(type);
		for (IGeomImportSession$Node child : n.children) {
			result += getNumPrims(child, type);
		}

		return result;
	}


	/**
	 * Splits the given DisplayGeom so that it contains only faces (triangles, etc -- 2-manifolds)
	 * or only non-faces (lines, points, etc -- anything else).
	 * @return {faces,nonfaces} pair
	 */
	public Pair<DisplayGeom,DisplayGeom> splitDisplay(DisplayGeom dg) {
		// Splits the geometry node tree first, then slices the per-primitive props to match it in
		// SplitNodeGeom.split.
		return splitGeomNode(dg.node).split(dg.props);
	}

	/**
	 * Splits a scene-graph node tree into a face tree and a non-face tree, recording where the
	 * faces sat in the original order; results are cached per node.
	 */
	public SplitNodeGeom splitGeomNode(IGeomNode root) {
		SplitNodeGeom result = gnodeSplitCache.get(root);
		if (result != null) {
			return result;
		}

		final int numFaces = root.getNumPrims(1);
		final int numNonFaces = root.getNumPrims(6);

		if (numFaces > 0 && numNonFaces > 0) {
			// Only the node's own local geometry is split here; children are handled by the
			// recursion below.
			SplitGeom splitLocal = splitGeom(root.getLocalGeom());

			ArrayList<IGeomNode> splitFaceChildren = new ArrayList<IGeomNode>();
			ArrayList<IGeomNode> splitNonFaceChildren = new ArrayList<IGeomNode>();

			// Collects, depth first, the position of every kept face within root's unsplit
			// sequence: local geometry first, then each child shifted by the counts of everything
			// before it.
			List<Integer> faceOffsets = new ArrayList<Integer>();
			if (splitLocal.faceOffsets != null) {
				for (int offset : splitLocal.faceOffsets) {
					faceOffsets.add(offset);
				}
			} else
			if (splitLocal.faces != null) {
				int extent = splitLocal.faces.getNumPrims(1);
				for (int i = 0; i < extent; ++i) {
					faceOffsets.add(i);
				}
			}

			// Child positions start after the local geometry's getNumPrims(7) count; e.g. a local
			// count of 5 with faces at 0 and 2, then an all-face child with 3 faces, gives offsets
			// 0, 2, 5, 6, 7.
			int localChildOffset = root.getLocalGeom().getNumPrims(7);
			for (IGeomNode child : root.getChildren()) {
				SplitNodeGeom childNode = splitGeomNode(child);
				if (childNode.faces != null) {
					splitFaceChildren.add(childNode.faces);

					if (childNode.faceOffsets != null) {
						for (int offset : childNode.faceOffsets) {
							faceOffsets.add(offset + localChildOffset);
						}
					} else {
						int extent = childNode.faces.getNumPrims(1);
						for (int i = 0; i < extent; ++i) {
							faceOffsets.add(i + localChildOffset);
						}
					}
				}

				if (childNode.nonFaces != null) {
					splitNonFaceChildren.add(childNode.nonFaces);
				}

				// Advances by the unsplit child's count, not its face part, so every offset stays
				// relative to root's original sequence.
				localChildOffset += child.getNumPrims(7);
			}

			// Spare list capacity is dropped before the lists are handed to newNode as children.
			splitFaceChildren.trimToSize();
			splitNonFaceChildren.trimToSize();

			// Both new nodes keep root's transform; a missing local side becomes
			// EmptyGeom.INSTANCE, and the local elements are sliced with a fresh ElBuilder using
			// the local split's offsets.
			IGeomNode faceResult = GeomNodeUtil.newNode(
				root.getLocalTransform(),
				(splitLocal.faces != null) ? splitLocal.faces : EmptyGeom.INSTANCE,
				splitLocal.getFaceProps(new ElBuilder(), root.getLocalElements()),
				splitFaceChildren);

			IGeomNode nonFaceResult = GeomNodeUtil.newNode(
				root.getLocalTransform(),
				(splitLocal.nonFaces != null) ? splitLocal.nonFaces : EmptyGeom.INSTANCE,
				splitLocal.getNonFaceProps(new ElBuilder(), root.getLocalElements()),
				splitNonFaceChildren);

			result = new SplitNodeGeom(root, faceResult, nonFaceResult, theUtil.toIntArray(faceOffsets));
		} else
		if (numFaces > 0) { // all faces
			result = new SplitNodeGeom(root, root, null, null);
		} else { // all non-faces
			result = new SplitNodeGeom(root, null, root, null);
		}

		gnodeSplitCache.put(root, result);
		return result;
	}


	/**
	 * Groups are split child by child; any other mixed geometry is exploded into primitives and
	 * sorted by whether each one is an IFace.
	 */
	public SplitGeom splitGeom(IGeom root) {
		SplitGeom result = geomSplitCache.get(root);
		if (result != null) {
			return result;
		}

		final int numFaces = root.getNumPrims(1);
		final int numNonFaces = root.getNumPrims(6);

		if (numFaces > 0 && numNonFaces > 0) {
			if (root instanceof GeomGroup) {
				GeomGroup group = (GeomGroup) root;
				List<IGeom> faceChildren = new ArrayList<IGeom>();
				List<IGeom> nonFaceChildren = new ArrayList<IGeom>();

				List<Integer> faceOffsets = new ArrayList<Integer>();

				int localChildOffset = 0; // offset of the current child's prims within root
				for (IGeom child : group.children) {
					// Child splits go through the same cache, so a child shared by several groups
					// is split only once.
					SplitGeom split = splitGeom(child);
					if (split.faces != null) {
						faceChildren.add(split.faces);

						if (split.faceOffsets != null) {
							for (int offset : split.faceOffsets) {
								faceOffsets.add(offset + localChildOffset);
							}
						} else {
							int extent = split.faces.getNumPrims(1);
							for (int i = 0; i < extent; ++i) {
								faceOffsets.add(i + localChildOffset);
							}
						}
					}
					if (split.nonFaces != null) {
						nonFaceChildren.add(split.nonFaces);
					}

					// As in splitGeomNode, the offset advances by the unsplit child's count.
					localChildOffset += child.getNumPrims(7);
				}

				assert !faceChildren.isEmpty() && !nonFaceChildren.isEmpty();

				result = new SplitGeom(
					root,
					GeomUtil.group(faceChildren),
					GeomUtil.group(nonFaceChildren),
					theUtil.toIntArray(faceOffsets));
			} else {
				// offsets has one slot per face counted by getNumPrims(1), and the loop writes one
				// slot per IFace found, so explodeToTypes must not yield more IFace items than
				// that count.
				List<IPrimitive> faceList = new ArrayList<IPrimitive>(numFaces);
				List<IPrimitive> nonFaceList = new ArrayList<IPrimitive>(numNonFaces);
				int[] offsets = new int[numFaces];
				List<IPrimitive> psRoot = GeomUtil.explodeToTypes(root, 7);
				for (int i = 0; i < psRoot.size(); ++i) {
					IPrimitive p = psRoot.get(i);
					if (p instanceof IFace) { // TODO: winding???
						// Records the face's index in the exploded sequence; e.g. primitives
						// [line, tri, tri, point, tri] give offsets 1, 2, 4 and a two-item
						// non-face list.
						offsets[faceList.size()] = i;
						faceList.add(p);
					} else {
						nonFaceList.add(p);
					}
				}


				result = new SplitGeom(
					root,
					GeomUtil.group(faceList),
					GeomUtil.group(nonFaceList),
					offsets);
			}
		} else
		if (numFaces > 0) { // all faces
			result = new SplitGeom(root, root, null, null);
		} else { // all non-faces
			result = new SplitGeom(root, null, root, null);
		}

		geomSplitCache.put(root, result);
		return result;
	}


	/**
	 * With offsets, copies each contiguous run of face positions; without them, passes faceCount
	 * straight to the builder's single-value add.
	 */
	static <SrcT> SrcT getFaceProps(ItemBuilder<SrcT> builder, SrcT srcProps, int faceCount, int[] faceOffsets) {
		return getItems(builder, srcProps, faceCount, faceOffsets);
	}

	/**
	 * Non-face positions are the complement of faceOffsets within [0, totalPrims); e.g.
	 * faceOffsets 1, 2, 4 with totalPrims 6 gives 0, 3, 5.
	 */
	static <SrcT> SrcT getNonFaceProps(ItemBuilder<SrcT> builder, SrcT srcProps, int totalPrims, int nonFaceCount, int[] faceOffsets) {
		return getItems(builder, srcProps, nonFaceCount, (faceOffsets != null) ? invertOffsets(faceOffsets,totalPrims) : null);
	}

	/**
	 * Walks items in runs of consecutive values so each run becomes one ranged add; e.g. items 3,
	 * 4, 5, 9 give add(src, 3, 3) then add(src, 9, 1), in items order, before one finalizeItems
	 * call.
	 */
	private static <SrcT> SrcT getItems(ItemBuilder<SrcT> builder, SrcT srcProps, int count, int[] items) {
		if (items == null) {
			builder.add(srcProps, count);
		} else {
			for (int i = 0; i < items.length; ) {
				int[] chunkRange = getSequentialRange(items, i);
				final int chunkOffset = items[chunkRange[0]];
				final int chunkCount = chunkRange[1] - chunkRange[0];
				builder.add(srcProps, chunkOffset, chunkCount);
				i = chunkRange[1];
			}
		}

		return builder.finalizeItems();
	}

	/**
	 * @param data compacted ints.
	 * @param start start index for the search.
	 * @return an array containing [begin,limit) indices within data of contiguous values
	 *	(i.e. data[start] + 1 == data[start + 1], data[start] + 2 == data[start + 2], ...).
	 */
	private static int[] getSequentialRange(int[] data, int start) {
		// The returned range always holds at least the start index, so the caller's loop always
		// advances; start must be a valid index into data.
		int last = data[start];
		for (int iLimit = start + 1; iLimit < data.length; ++iLimit) {
			int current = data[iLimit];
			if (current != last + 1) {
				return new int[] { start, iLimit };
			}
			last = current;
		}

		return new int[] { start, data.length };
	}

	/**
	 * @param faceOffsets to invert.
	 * @param upper non-inclusive upper range to consider.
	 * @return values from the range [0,upper) not present in faceOffsets.
	 */
	private static int[] invertOffsets(int[] faceOffsets, int upper) {
		// Expects faceOffsets strictly increasing and inside [0, upper); the result size assumes
		// each offset removes exactly one value.
		int[] result = new int[upper - faceOffsets.length];
		int ir = 0;
		int prev = 0;
		for (int ic = 0; ic < faceOffsets.length; ++ic) {
			// Emits every value below the next face offset, then steps past the face itself.
			while (prev < faceOffsets[ic]) {
				result[ir++] = prev;
				++prev;
			}
			++prev;
		}

		for (; prev < upper; ++prev) {
			result[ir++] = prev;
		}

		return result;
	}


	/**
	 * Adapts ElementsBuilder to ItemBuilder for slicing a node's local elements: single-index adds
	 * go to add, ranges to addRange.
	 */
	static class ElBuilder implements ItemBuilder<IPropertySet> {

		private final ElementsBuilder d_builder = new ElementsBuilder();

		public ElBuilder() {
		}


		@Override
		public void add(IPropertySet src, int index) {
			d_builder.add(src, index);
		}


		@Override
		public void add(IPropertySet src, int index, int count) {
			d_builder.addRange(src, index, count);
		}


		@Override
		public IPropertySet finalizeItems() {
			return d_builder.finish();
		}
	}


	/**
	 * Accumulates pieces of a source and produces their combination; getItems makes one or more
	 * add calls and then a single finalizeItems, and each caller here creates a fresh builder per
	 * slice.
	 */
	public interface ItemBuilder<SrcT> {

		/**
		 * Assumes offset == count.
		 */
		void add(SrcT src, int offset);
		void add(SrcT src, int offset, int count);

		SrcT finalizeItems();
	}


	/**
	 * Adapts PropsBuilder: a ranged add takes src.subset(index, count) and appends it with that
	 * count.
	 */
	static class PropBuilder implements ItemBuilder<IPropsSrc> {

		private final PropsBuilder d_builder = new PropsBuilder();

		public PropBuilder() {
		}


		@Override
		public void add(IPropsSrc src, int index) {
			d_builder.add(src, index);
		}

		@Override
		public void add(IPropsSrc src, int index, int count) {
			d_builder.add(src.subset(index, count), count);
		}


		@Override
		public IPropsSrc finalizeItems() {
			return d_builder.finalizeProps();
		}
	}


	/**
	 * Unsplit results keep original on one side, null on the other and null faceOffsets; split
	 * results hold two new groups plus the face positions within original.
	 */
	public static class SplitGeom {

		public final IGeom original;

		// faceOffsets is an array of offsets from original ordered as encountered in the geometry (depth-first)
		public final IGeom faces;
		public final IGeom nonFaces;
		public final int[] faceOffsets;

		public SplitGeom(IGeom original, IGeom faces, IGeom nonFaces, int[] faceOffsets) {
			this.original = original;
			this.faces = faces;
			this.nonFaces = nonFaces;
			this.faceOffsets = faceOffsets;
		}


		/**
		 * The face count is the face side's getNumPrims(7), or 0 when there is no face side.
		 */
		public <SrcT> SrcT getFaceProps(ItemBuilder<SrcT> builder, SrcT srcProps) {
			return CadSplitter.getFaceProps(builder, srcProps, (faces != null) ? faces.getNumPrims(7) : 0, faceOffsets);
		}

		/**
		 * Non-face slicing takes the complement of faceOffsets over original's full getNumPrims(7)
		 * count.
		 */
		public <SrcT> SrcT getNonFaceProps(ItemBuilder<SrcT> builder, SrcT srcProps) {
			return CadSplitter.getNonFaceProps(builder, srcProps, original.getNumPrims(7),
						(nonFaces != null) ? nonFaces.getNumPrims(7) : 0, faceOffsets);
		}
	}


	/**
	 * Same layout as SplitGeom, for scene-graph nodes: a pure node is reused on one side with null
	 * offsets.
	 */
	public static class SplitNodeGeom {

		public final IGeomNode original;

		// faceOffsets is an array of offsets from original ordered as encountered in the geometry (depth-first)
		public final IGeomNode faces;
		public final IGeomNode nonFaces;
		public final int[] faceOffsets;

		public SplitNodeGeom(IGeomNode original, IGeomNode faces, IGeomNode nonFaces, int[] faceOffsets) {
			this.original = original;
			this.faceOffsets = faceOffsets;
			this.faces = faces;
			this.nonFaces = nonFaces;
		}

		/**
		 * Mixed case slices props into face and non-face parts, using the sum of both sides'
		 * counts as the total; a pure case pairs the original node and the unsliced props on one
		 * side with null on the other.
		 */
		public Pair<DisplayGeom,DisplayGeom> split(IPropsSrc props) {
			SplitNodeGeom split = this;
			if (split.faces != null && split.nonFaces != null) {
				final int numFaces = split.faces.getNumPrims(7);
				final int numNonFaces = split.nonFaces.getNumPrims(7);
				IPropsSrc faceProps = CadSplitter.getFaceProps(new PropBuilder(), props, numFaces, split.faceOffsets);
				IPropsSrc nonFaceProps = CadSplitter.getNonFaceProps(new PropBuilder(), props, numFaces + numNonFaces, numNonFaces, split.faceOffsets);
				return new Pair<DisplayGeom,DisplayGeom>(new DisplayGeom(split.faces, faceProps), new DisplayGeom(split.nonFaces, nonFaceProps));
			} else
			if (split.faces != null) {
				return new Pair<DisplayGeom,DisplayGeom>(new DisplayGeom(this.original, props), null);
			} else {
				return new Pair<DisplayGeom,DisplayGeom>(null, new DisplayGeom(this.original, props));
			}
		}
	}
}
