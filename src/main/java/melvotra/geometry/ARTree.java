/*
 * Stores data objects with their bounding volumes in a balanced R-tree, so region queries can skip
 * whole subtrees whose boxes fail a test. Leaf nodes hold LeafEntry pairs of a box and a datum.
 * Branch nodes hold BranchEntry pairs of a covering box and a child node, and every node keeps a
 * parent link. insert descends through chooseLeaf, splits full nodes with the quadratic seed and
 * pick-next rules, and pushes box updates and splits upward in adjustTree, growing a new root when
 * the old root splits. An identity map from each datum to its leaf lets remove and getBounds go
 * straight to the leaf; remove then condenses underfilled nodes and reinserts their entries.
 */
package melvotra.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IContainer;
import melvotra.geometry.search.IResult;
import melvotra.util.LinkedIdentityHashMap;

/**
 * Generic over the stored type T and a volume type VolT whose boxes are cloned, widened with add
 * and measured with volumeEps. Data objects are keyed by identity rather than equals, so two equal
 * but distinct objects are separate entries.
 */
public class ARTree<T, VolT extends ISearchVol> implements
		Serializable, IContainer<T, VolT> {
	private static final long serialVersionUID = -2674551795712987515L;

	/**
	 * Legacy containment test returning an integer code; TestWrapper maps 0 to INSIDE, 1 to
	 * INTERSECTS and any other value to OUTSIDE.
	 */
	@Deprecated
	public interface ITest<VolT> {
		@SuppressWarnings("deprecation")
		int testContainment(VolT _sBox);
	}

	@Deprecated
	public interface IRTreeTestResult<T2> {
		/**
		 * 
		 * @param data
		 *            object to be marked as being inside of an acceptable
		 *            region
		 * @return true to continue search, false to abort
		 */
		boolean markInside(T2 data);

		/**
		 * 
		 * @param data
		 *            object to be marked as being in a region that could not
		 *            be tested
		 * @return true to continue search, false to abort
		 */
		boolean markIntersecting(T2 data);
	}

	/**
	 * Defaults for the no-argument constructor: a node counts as underfull below 2 entries and
	 * splits when a fifth entry arrives.
	 */
	public static final int DEF_MIN_FILL = 2;
	public static final int DEF_MAX_FILL = 4;

	/**
	 * Common base of tree entries; d_box is the entry's covering volume, and for branch entries
	 * adjustTree and forceCondense overwrite it in place.
	 */
	private abstract static class RTreeEntry<VolT extends ISearchVol> implements
			Serializable  {
		private static final long serialVersionUID = -8218641300778690290L;

		public VolT d_box;

		public RTreeEntry (VolT _sBox) {
			d_box = _sBox;
		}

		/**
		 * Callers use this only on entries of a leaf node, where every entry is a LeafEntry.
		 */
		@SuppressWarnings("unchecked")
		public <T> LeafEntry<T, VolT> asLeaf() {
			return ((LeafEntry<T, VolT>) this);
		}

		@SuppressWarnings("unchecked")
		public BranchEntry asBranch() {
			return ((BranchEntry) this);
		}

		/**
		 * Leaf entries have nothing to check; BranchEntry overrides this to validate its child
		 * node.
		 */
		public boolean isValid() {
			return true;
		}
	} // Class RTreeEntry

	private static class LeafEntry<T, VolT extends ISearchVol> extends RTreeEntry<VolT>
			implements Serializable {
		private static final long serialVersionUID = -1604564689350726465L;

		/**
		 * The stored object, compared by reference (==) in remove and getBounds.
		 */
		public final T d_data;

		public LeafEntry (VolT _sBox, T _data) {
			super (_sBox);
			d_data = _data;
		}
	} // Class LeafEntry

	private static class BranchEntry<VolT extends ISearchVol> extends RTreeEntry<VolT>
			implements Serializable {
		private static final long serialVersionUID = -3018167839772030290L;

		public final RTreeNode<VolT> d_child;

		public BranchEntry (VolT _sBox, RTreeNode<VolT> _child) {
			super (_sBox);
			d_child = _child;
		}
		public boolean isValid() {
			return d_child.isValid();
		}

	} // Class BranchEntry

	/**
	 * Fixed-capacity node: d_entry has length equal to the maximum fill, and slots 0 to
	 * d_numEntries-1 are occupied while the rest are null. setEntry never changes d_numEntries, so
	 * callers keep the count themselves.
	 */
	private abstract static class RTreeNode<VolT extends ISearchVol> implements Serializable {
		private static final long serialVersionUID = -1528907801002008435L;

		public RTreeNode<VolT> d_parent;
		public int d_numEntries;
		public RTreeEntry<VolT> d_entry[];

		@SuppressWarnings("unchecked")
		public RTreeNode (int maxBranchFactor) {
			d_entry = new RTreeEntry[maxBranchFactor];
			d_parent = null;
			d_numEntries = 0;
		}

		public abstract boolean isLeaf();

		@SuppressWarnings("unchecked")
		public RTreeLeaf<VolT> asLeaf() {
			return ((RTreeLeaf<VolT>) this);
		}

		@SuppressWarnings("unchecked")
		public RTreeBranch<VolT> asBranch() {
			return ((RTreeBranch<VolT>) this);
		}

		/**
		 * The base version only stores the entry. Subclasses add side effects: leaves update the
		 * lookup map and branches update the child's parent link.
		 */
		public <T> void setEntry(int index, RTreeEntry<VolT> entry,
				Map<T, ARTree.RTreeNode<VolT>> _map) {
			d_entry[index] = entry;
		}

		/**
		 * Shifts later entries left to keep the occupied slots contiguous, then clears the vacated
		 * last slot. Example: entries [a,b,c] with index 0 become [b,c,null] with a count of 2.
		 */
		public void removeEntry(int index) {
			d_entry[index] = null;
			int i;
			for (i = index; i < d_numEntries - 1; i++)
				d_entry[i] = d_entry[i+1];
			d_entry[i] = null;
			--d_numEntries;
		}

		/**
		 * Checks three rules: the number of non-null slots equals d_numEntries, the non-null slots
		 * come first and each is valid (recursing into children through BranchEntry), and no
		 * non-null slot follows the first null.
		 */
		public boolean isValid() {
			// numentries per d_entry
			int count = 0;
			for (int i = 0; i < d_entry.length; ++i)
				if (d_entry[i] != null) {
					++count;
				}
			if (count != d_numEntries)
				return false;

			// all valid entries are leading, NULL ends
			int i;
			for (i = 0; i < d_entry.length; ++i) {
				if (d_entry[i] != null) {
					if (!d_entry[i].isValid())
						return false;
				} else {
					break;
				}
			}

			// rest of entries are NULL
			for (i = i + 1; i < d_entry.length; ++i) {
				if (d_entry[i] != null) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Records every datum below this node against the leaf that holds it; clone uses this to
		 * rebuild the lookup map of a copied tree.
		 */
		protected abstract <T> void buildLookupMap(Map<T, RTreeNode<VolT>> _map);

		/**
		 * Deep-copies the subtree, with _retMap supplying the replacement for each datum. Boxes
		 * are shared by reference with the original entries, not cloned.
		 */
		protected abstract <T> RTreeNode<VolT> clone(Map<T, T> _retMap);

	} // Class RTreeNode

	private static class RTreeLeaf<VolT extends ISearchVol> extends RTreeNode<VolT>
			implements Serializable {
		private static final long serialVersionUID = -1528907801002008437L;

		public RTreeLeaf (int maxBranchFactor) {
			super (maxBranchFactor);
		}

		public boolean isLeaf() {
			return true;
		}

		/**
		 * Besides storing the entry, maps its datum to this leaf, so any move of a leaf entry
		 * through setEntry keeps the lookup map current.
		 */
		public <T> void setEntry(int index, RTreeEntry<VolT> entry,
				Map<T, ARTree.RTreeNode<VolT>> _map) {
			super.setEntry(index, entry, _map);
			_map.put(((LeafEntry<T, VolT>)entry).d_data,
					(RTreeNode<VolT>) this);
		}

		protected <T> RTreeNode<VolT> clone(Map<T, T> _retMap) {
			RTreeLeaf<VolT> copy =
				new RTreeLeaf<VolT>(d_entry.length);
			copy.d_numEntries = d_numEntries;
			for (int i = 0; i < d_numEntries; i++) {
				LeafEntry<T, VolT>entry =
					((LeafEntry<T, VolT>)d_entry[i]);
				T copyData = _retMap.get(entry.d_data);
				copy.d_entry[i] =
					new LeafEntry<T, VolT>(entry.d_box, copyData);
			}
			return copy;
		}

		@SuppressWarnings("unchecked")
		protected <T> void buildLookupMap(Map<T, RTreeNode<VolT>> _map) {
			for (int i = 0; i < d_numEntries; i++) {
				RTreeEntry<VolT> entry = d_entry[i];
				_map.put(((LeafEntry<T, VolT>)entry).d_data, (RTreeNode<VolT>)this);
			}
		}

	} // Class RTreeLeaf

	private static class RTreeBranch<VolT extends ISearchVol> extends RTreeNode<VolT>
			implements Serializable {
		private static final long serialVersionUID = -1528907801002008436L;

		public RTreeBranch (int maxBranchFactor) {
			super (maxBranchFactor);
		}

		public boolean isLeaf() {
			return false;
		}

		public RTreeNode<VolT> getChild(int i) {
			return d_entry[i].asBranch().d_child;
		}

		/**
		 * Re-parents the child, so moving a branch entry into a node, as in splitNode or a new
		 * root, also fixes the child's parent link.
		 */
		public <T> void setEntry(int index, RTreeEntry<VolT> entry,
				Map<T, ARTree.RTreeNode<VolT>> _map) {
			super.setEntry(index, entry, _map);
			((BranchEntry<VolT>) d_entry[index]).d_child.d_parent = this;
		}

		@SuppressWarnings("unchecked")
		public <T> RTreeNode<VolT> clone(Map<T, T> _retMap) {
			RTreeBranch<VolT> copy =
				new RTreeBranch<VolT>(d_entry.length);
			copy.d_numEntries = d_numEntries;
			for (int i = 0; i < d_numEntries; i++) {
				BranchEntry<VolT> entry = (BranchEntry<VolT>)d_entry[i]; 
				RTreeNode<VolT> copyChild =
					entry.d_child.clone(_retMap);
				// The copied child points at the copied parent, so parent links stay inside the
				// new tree.
				copyChild.d_parent = copy;
				copy.d_entry[i] = new BranchEntry<VolT>(entry.d_box, copyChild);
			}
			return copy;
		}

		@SuppressWarnings("unchecked")
		protected <T> void buildLookupMap(Map<T, RTreeNode<VolT>> _map) {
			for (int i = 0; i < d_numEntries; i++) {
				RTreeEntry<VolT>entry = d_entry[i];
				((BranchEntry<VolT>)entry).d_child.buildLookupMap(_map);
			}
		}

	} // Class RTreeBranch


	/**
	 * Adapts a legacy ARTree.ITest to the search ITest interface so that it can be passed to find.
	 */
	private static class TestWrapper<VolT> implements Serializable,
			melvotra.geometry.search.ITest<VolT> {
		private static final long serialVersionUID = -1528907801002008438L;

		private final ARTree.ITest<VolT> d_base;

		public TestWrapper (ARTree.ITest<VolT> _base) {
			d_base = _base;
		}
		public Containment test(VolT _sBox) {
			// legacy codes: 0 = inside, 1 = intersects, anything else = outside
			switch (d_base.testContainment(_sBox)) {
				case 0:
					return Containment.INSIDE;
	
				case 1:
					return Containment.INTERSECTS;
	
				default:
					return Containment.OUTSIDE;
			}
		}
	} // Class TestWrapper



	/**
	 * Constructors and clear start this as an empty leaf. insert replaces it with a new two-entry
	 * branch when it splits, and remove replaces it with its only child.
	 */
	private RTreeNode<VolT> d_root;
	private final int d_maxFill;
	private final int d_minFill;
	/**
	 * Identity map from each stored object to the leaf currently holding it; RTreeLeaf.setEntry
	 * and remove keep it up to date.
	 */
	private Map<T, RTreeNode<VolT>> d_nodeLookupMap;

	public ARTree() {
		this(DEF_MIN_FILL, DEF_MAX_FILL);
	}

	/**
	 * The root starts as an empty leaf with capacity _maxFill, and every node created later uses
	 * the same capacity.
	 */
	public ARTree(int _minFill, int _maxFill) {
		d_maxFill = _maxFill;
		d_minFill = _minFill;
		d_root = new RTreeLeaf<VolT>(d_maxFill);
		d_nodeLookupMap = newLookupMap();
	}

	/**
	 * Collects each stored object with its leaf box, in the order a depth-first walk meets them;
	 * the map is constructed with the lookup map's size.
	 */
	public Map<T, VolT> getCachedBounds() {
		LinkedIdentityHashMap<T, VolT> retMap =
			new LinkedIdentityHashMap<T, VolT>(d_nodeLookupMap.size());
		getCachedBounds(retMap, d_root);
		return retMap;
	}

	private void getCachedBounds(
			Map<T, VolT> _map,
			RTreeNode<VolT> _curNode) {
		if (_curNode.isLeaf()) {
			RTreeLeaf<VolT> leaf = _curNode.asLeaf();
			for (int i = 0; i < leaf.d_numEntries; i++) {
				_map.put(
						leaf.d_entry[i].<T>asLeaf().d_data,
						leaf.d_entry[i].d_box);
			}
		} else {
			RTreeBranch<VolT> branch = _curNode.asBranch();
			for (int i = 0; i < branch.d_numEntries; i++) {
				getCachedBounds(_map, branch.d_entry[i].asBranch().d_child);
			}
		}
	}

	private Map<T, RTreeNode<VolT>> newLookupMap() {
		return new IdentityHashMap<T, RTreeNode<VolT>>();
	}

	public boolean isEmpty() {
		return d_root.d_numEntries == 0;
	}

	public int getMinFill() {
		return d_minFill;
	}

	public int getMaxFill() {
		return d_maxFill;
	}

	/**
	 * Fills retTree with a deep copy of this tree's nodes, substituting data through _retMap. It
	 * then adds the copied leaves to retTree's existing lookup map rather than replacing that map.
	 */
	protected void clone (ARTree<T,VolT> retTree, Map<T, T> _retMap) {
		retTree.d_root = d_root.clone(_retMap);
		retTree.d_root.buildLookupMap(retTree.d_nodeLookupMap);
	}

	public void pauseCondensing() {}		// does nothing, placeholder
	public void resumeCondensing() {
		// at this point, condensing cannot be paused!
	}

	/**
	 * Returns false without any change for an invalid box. Otherwise the chosen leaf either takes
	 * the entry, and adjustTree widens the ancestor boxes, or it splits; if splits run up through
	 * the root, adjustTree returns the root's new sibling and a fresh branch over both becomes the
	 * root, adding one level.
	 */
	public boolean insert(VolT box, T data) {
		if (!box.isValid())
			return false;
		RTreeNode<VolT> leaf;
		LeafEntry<T, VolT> newLeaf = new LeafEntry<T, VolT>(box, data);
		leaf = chooseLeaf(newLeaf);
		// Add L to leaf.
		if (leaf.d_numEntries < d_maxFill) {
			// The post-increment stores the entry in the first free slot and then counts it;
			// setEntry also maps the datum to this leaf.
			leaf.setEntry(leaf.d_numEntries++, newLeaf, d_nodeLookupMap);
			adjustTree(leaf, null);
		} else {
			RTreeNode<VolT> newNode = splitNode(leaf, newLeaf);
			newNode = adjustTree(leaf, newNode);
			if (newNode != null) {
				VolT rootBox = calcBox(d_root);
				VolT newBox = calcBox(newNode);

				RTreeNode<VolT> newRoot = new RTreeBranch<VolT>(d_maxFill);
				newRoot.setEntry(0, new BranchEntry<VolT>(rootBox, d_root), d_nodeLookupMap);
				newRoot.setEntry(1, new BranchEntry<VolT>(newBox, newNode), d_nodeLookupMap);
				// setEntry does not count entries, so the count is set explicitly.
				newRoot.d_numEntries = 2;
				d_root = newRoot;
			}
		}
		return true;
	}

	/**
	 * Finds the leaf through the identity lookup map and returns false if the object is not
	 * stored.
	 */
	public boolean remove(T data) {
		RTreeNode<VolT> leaf = d_nodeLookupMap.remove(data);
		if (leaf == null) {
			return false;
		}
		if (d_nodeLookupMap.isEmpty()) {
			// attempt to reduce memory footprint
			d_nodeLookupMap = newLookupMap();
		}

		// find entry in leaf
		int i;
		// Data is matched by reference, in line with the identity-keyed lookup map.
		for (i = 0; i < leaf.d_numEntries; i++) {
			if (leaf.d_entry[i].asLeaf().d_data == data) {
				break;
			}
		}

		// remove data from leaf
		leaf.removeEntry(i);

		// condense tree
		condenseTree(leaf);

		// decrease node hierarchy
		if (leaf != d_root && d_root.d_numEntries == 1) {
			// Collapses a root that has only one child, reducing the height by one and clearing
			// the old root's slot and count.
			RTreeNode<VolT> oldRoot = d_root;
			d_root = d_root.asBranch().getChild(0);
			d_root.d_parent = null;
			oldRoot.d_entry[0] = null;
			oldRoot.d_numEntries = 0;
			oldRoot = null;
		}

		return true;
	}

	public void clear() {
		d_root = new RTreeLeaf<VolT>(d_maxFill);
		d_nodeLookupMap = newLookupMap();
	}

	/**
	 * Starts the pruned search at the root; search describes how each containment verdict is
	 * handled.
	 */
	public void find(melvotra.geometry.search.ITest<VolT> _test, IResult<? super T> _result) {
		search(d_root, _test, _result);
	}

	/**
	 * The test's verdict on each entry's box decides the work. INSIDE reports the whole subtree
	 * without further tests; INTERSECTS reports a leaf datum as intersecting or descends into the
	 * child; OUTSIDE skips the entry. Example: a branch box wholly inside the query reports every
	 * object beneath it as INSIDE, while a sibling box that straddles the boundary is searched
	 * recursively.
	 */
	private static <T, VolT extends ISearchVol> void search(
			RTreeNode<VolT> node,
			melvotra.geometry.search.ITest<VolT> test,
			IResult<? super T> _result) {
		for (int i = 0; i < node.d_numEntries; i++) {
			Containment flag = test.test(node.d_entry[i].d_box);
			switch (flag) {
				case INSIDE:
					if (node.isLeaf()) {
						_result.mark(
							node.d_entry[i].<T>asLeaf().d_data,
							Containment.INSIDE);
					} else {
						getAllObjects(
								node.d_entry[i].asBranch().d_child,
								_result);
					}
					break;

				case INTERSECTS:
					if (node.isLeaf()) {
						_result.mark(
							node.d_entry[i].<T>asLeaf().d_data,
							Containment.INTERSECTS);
					} else {
						search(
								node.d_entry[i].asBranch().d_child,
								test,
								_result);
					}
					break;

				case OUTSIDE:
					//eliminate this region
					break;
			}
		}
	}

	/**
	 * Reports every stored object as INSIDE, depth first.
	 */
	public void getAll(IResult<? super T> _result) {
		getAllObjects(d_root, _result);
	}

	private static <T, VolT extends ISearchVol> void getAllObjects(
			RTreeNode<VolT> node,
			IResult<? super T> _result) {
		if (node.isLeaf()) {
			for (int i = 0; i < node.d_numEntries; i++) {
				_result.mark(node.d_entry[i].<T>asLeaf().d_data,
						Containment.INSIDE  );
			}
		} else {
			for (int i = 0; i < node.d_numEntries; i++) {
				getAllObjects(node.d_entry[i].asBranch().d_child, _result);
			}
		}
	}

	/**
	 * Widens retBounds by each root entry's box; together these boxes cover every stored object,
	 * so an empty root leaf leaves retBounds unchanged.
	 */
	public VolT getBounds(VolT retBounds) {
		// this should only ever be called on the overall root
		if (d_root == null) {
			return retBounds; // empty
		}

		for (int i = 0; i < d_root.d_numEntries; i++) {
			retBounds.add(d_root.d_entry[i].d_box);
		}
		return retBounds;
	}

	public VolT getBoundingBox(VolT retBounds) {
		return getBounds(retBounds);
	} 

	/**
	 * Returns the box stored with the object, found through its leaf and a reference comparison,
	 * or null if the object is not in the tree.
	 */
	public VolT getBounds(T data) {
		RTreeNode<VolT> leaf = d_nodeLookupMap.get(data);
		if (leaf == null) {
			return null;
		}
		for (int i = 0; i < leaf.d_numEntries; i++) {
			LeafEntry<T, VolT> entry = leaf.d_entry[i].asLeaf();
			if (entry.d_data == data) {
				return entry.d_box;
			}
		}
		return null;
	}

	/**
	 * Resets the leaf depth, which is static and so shared by every tree, then checks recursively
	 * that each node's depth by parent links matches its depth from the root, that all leaves sit
	 * at one depth and that each child's parent link points back. Returns 1 on success and 0 on a
	 * broken parent link; a depth mismatch surfaces only as an assertion error when assertions are
	 * enabled.
	 */
	public int validate() {
		leafLevel = -1;
		return validate (d_root, 0);
	}

	// depth of the first leaf reached during validation; all leaves must match it
	private static int leafLevel = -1;
	private static <VolT extends ISearchVol> int validate (
			RTreeNode<VolT> N,
			int l )
	{
		int nodeLevel = getlevel (N);
		assert nodeLevel == l;
		if (N.isLeaf()) {
			if (leafLevel == -1) {
				leafLevel = nodeLevel;
			}
			assert nodeLevel == leafLevel;
			return (1);
		}
		// internal node; verify validity and recurse
		for (int i = 0;i < N.d_numEntries; i++) {
			if (N.asBranch().getChild(i).d_parent != N) {
				assert false;
				return 0;
			}
			if (validate (N.asBranch().getChild(i), l+1) == 0)
				return (0);
		}
		return (1);
	}

	/**
	 * Counts parent links up to the root, so the root is level 0.
	 */
	private static <VolT extends ISearchVol> int getlevel (RTreeNode<VolT> n) {
		int l = 0;
		while(n.d_parent != null) {
			n = n.d_parent;
			++l;
		}
		return l;
	}

	/**
	 * Number of stored objects, summed over the leaves.
	 */
	public int count()
	{
		return (count (d_root));
	}

	private static int count (RTreeNode n)
	{
		if (n.isLeaf()) {
			return n.d_numEntries;
		} else {
			int result = 0;
			RTreeBranch branch = n.asBranch(); 
			for (int i = 0; i < n.d_numEntries; ++i) {
				result += count (branch.getChild(i));
			}
			return result;
		}
	}

	/**
	 * Number of nodes, counting the root, the branches and the leaves.
	 */
	public int countNodes()
	{
		return (countNodes (d_root));
	}

	private static int countNodes (RTreeNode n) {
		if (n.isLeaf()) {
			return 1;
		} else {
			int result = 1;
			RTreeBranch branch = n.asBranch(); 
			for (int i = 0; i < n.d_numEntries; ++i) {
				result += countNodes (branch.getChild(i));
			}
			return result;
		}
	}

	/**
	 * Descends from the root, at each branch choosing the entry whose box grows least in volumeEps
	 * when widened to cover the new entry, and breaking ties by the smaller widened volume.
	 * Example: boxes of volume 10 and 4 that would grow to 12 and 9 have increases of 2 and 5, so
	 * the first is chosen. The insert that takes a level climbs from this leaf.
	 */
	private RTreeNode<VolT> chooseLeaf(RTreeEntry<VolT> newLeaf) {
		RTreeNode<VolT> t = d_root;
		while (!t.isLeaf()) {
			double minIncr = Double.MAX_VALUE;
			RTreeEntry<VolT> minBoundsEntry = null;
			for (int i = 0; i < t.d_numEntries; i++) { // always an internal node here;
				// Cloned so that trying the enlargement leaves the stored box unchanged.
				VolT capacity =  (VolT) t.d_entry[i].d_box.clone();

				capacity.add(newLeaf.d_box);
				double capEps = capacity.volumeEps();
				double incr = capEps - t.d_entry[i].d_box.volumeEps();
				// The null check makes sure the first entry is taken even if its increase is not
				// below Double.MAX_VALUE.
				if (incr < minIncr || minBoundsEntry == null) { // We found a better increase
					minIncr = incr;
					minBoundsEntry = t.d_entry[i];
				} else if (incr == minIncr &&
						capEps < minBoundsEntry.d_box.volumeEps()) {
					minBoundsEntry = t.d_entry[i];
				}
			}
			t = minBoundsEntry.asBranch().d_child;
		}
		return t;
	}

	/**
	 * Quadratic split of the full node n plus one extra entry, maxFill+1 entries in all, into two
	 * groups. n keeps the first group, and a new sibling of the same kind with n's parent gets the
	 * second. The sibling is returned unattached; adjustTree adds it to the parent.
	 */
	private RTreeNode<VolT> splitNode(
				RTreeNode<VolT> n,
				RTreeEntry<VolT> newLeaf) {
		RTreeEntry<VolT>[] entries = new RTreeEntry[d_maxFill + 1];
		int [] taken = new int[d_maxFill + 1]; // all entries left = 0

		assert n.d_numEntries == d_maxFill;
		int i;
		for (i = 0; i < d_maxFill; i++) {
			entries[i] = n.d_entry[i];
			taken[i] = 0;
		}
		entries[d_maxFill] = newLeaf;
		taken[d_maxFill] = 0;

		RTreeEntry<VolT>[] newEntries = new RTreeEntry[d_maxFill];
		int numFirst = 0;
		RTreeEntry<VolT>[] sibEntries = new RTreeEntry[d_maxFill];
		int numSecond = 0;

		// The seeds are the pair that would waste the most volume together, so they start opposite
		// groups.
		int[] seeds = QpickSeeds (entries);

		newEntries[numFirst++] = entries[seeds[0]];
		taken[seeds[0]] = 1;
		VolT firstVol = entries[seeds[0]].d_box;

		sibEntries[numSecond++] = entries[seeds[1]];
		taken[seeds[1]] = 1;
		VolT secondVol = entries[seeds[1]].d_box;
		
		while (numFirst + numSecond < d_maxFill + 1)
		{ // End is reached when all entries are taken
			// If the first group needs every remaining entry to reach d_minFill, all untaken
			// entries go to it and the loop ends. Example with min 2 and max 4: first holds 1,
			// second holds 3 and one entry remains; 2-1 >= 5-1-3, so the last entry joins the
			// first group.
			if (d_minFill - numFirst >= d_maxFill + 1 - numFirst - numSecond){
				// Dump the rest of the unused entries in first group
				for (i = 0; i < d_maxFill + 1; ++i) {
					if (taken[i] == 0) {
						newEntries[numFirst++] = entries[i];
					}
				}
			} else if (d_minFill - numSecond >= d_maxFill + 1 - numFirst - numSecond) {
				for (i = 0;i < d_maxFill + 1; ++i) {
					// Dump the rest of the unused entries in second group
					if (taken[i] == 0) {
						sibEntries[numSecond++] = entries[i];
					}
				}
			} else { // some left to be QpickNext()'ed
				// Otherwise the entry with the strongest preference goes to the group whose volume
				// it enlarges less, and ties go to the second group.
				int next = QpickNext(entries,
						taken,
						firstVol,
						secondVol);

				VolT newFirstVol = (VolT)firstVol.clone();
				newFirstVol.add(entries[next].d_box);
				VolT newSecondVol = (VolT)secondVol.clone();
				newSecondVol.add(entries[next].d_box);
				
				double firstIncr = newFirstVol.volumeEps() - firstVol.volumeEps();
				double secondIncr = newSecondVol.volumeEps() - secondVol.volumeEps();
				if (firstIncr < secondIncr) {
					newEntries[numFirst++] = entries[next];
					taken[next] = 1;
				} else { // Add to second group if secondIncr <= FirstIncr
					sibEntries[numSecond++] = entries[next];
					taken[next] = 1;
				}
			}
		}

		// fill out first entries from newEntries
		for (i = 0; i < numFirst; ++i) {
			n.setEntry(i, newEntries[i], d_nodeLookupMap);
		}
		// Clears the slots the first group no longer fills, since n held d_maxFill entries before
		// the split.
		for (i = numFirst; i < n.d_entry.length; ++i) {
			n.d_entry[i] = null;
		}
		n.d_numEntries = numFirst;
		newEntries = null;

		// fill out second entries from sibEntries
		RTreeNode<VolT> sibling;
		if (n.isLeaf()) {
			sibling = new RTreeLeaf<VolT> (d_maxFill);
		} else {
			sibling = new RTreeBranch<VolT> (d_maxFill);
		}
		// The sibling shares n's parent so adjustTree can attach it there; the setEntry calls
		// below map leaf data to the sibling or re-parent children to it.
		sibling.d_parent = n.d_parent;
		for (i = 0; i < numSecond; ++i) {
			sibling.setEntry(i, sibEntries[i], d_nodeLookupMap);
		}
		sibling.d_numEntries = numSecond;
		
		return sibling;
	}

	/**
	 * Walks from the changed node up to the root. At each step it rewrites the parent's box for
	 * the current node and, if a sibling was split off below, either adds a branch entry for it to
	 * the parent or splits the parent in turn. Returns the root's new sibling when the root itself
	 * split, otherwise null.
	 */
	private RTreeNode<VolT> adjustTree(
			RTreeNode<VolT> leaf,
			RTreeNode<VolT> newNode) {
		// leaf is the leaf where new item was added
		RTreeNode<VolT> sibling = newNode;
		RTreeNode<VolT> n = leaf;

		while (n != d_root) {
			VolT box = calcBox(n);

			// update parent
			RTreeBranch<VolT> b = n.d_parent.asBranch();
			for (int i = 0; i < b.d_numEntries; i++) {
				if (b.getChild(i) == n)
					b.d_entry[i].d_box = box;
			}

			newNode = null;
			if (sibling != null) {
				VolT sibBox = calcBox(sibling);
				BranchEntry<VolT> sibEntry =
					new BranchEntry<VolT>(sibBox, sibling);
				
				if (b.d_numEntries < d_maxFill) { // Add branch entry to parent node
					// Added directly rather than through setEntry, because splitNode already set
					// the sibling's parent to b.
					b.d_entry[b.d_numEntries++] = sibEntry;
				} else { // recursively split
					newNode = splitNode(b, sibEntry);
				}
			}

			sibling = newNode;
			n = b;
		}

		return sibling;
	}

	/**
	 * Delegates to forceCondense; pauseCondensing and resumeCondensing have no effect on it.
	 */
	private void condenseTree(RTreeNode<VolT> leaf) {
		forceCondense(leaf);
	}

	/**
	 * A node cut out during condensing, with its height above the leaf level, so its entries can
	 * be reinserted at that same height.
	 */
	private static class EliminatedNode<VolT extends ISearchVol> implements Serializable {
		private static final long serialVersionUID = -6295586569639947296L;

		final RTreeNode<VolT>Node;
		final int Level; // non negative

		public EliminatedNode(RTreeNode<VolT> node, int level) {
			Node = node;
			Level = level;
		}
	}

	/**
	 * Climbs from the leaf that lost an entry to the root. Each node below d_minFill is cut from
	 * its parent and queued with its level, and every other node gets its parent box recomputed.
	 * The queued entries are then reinserted at their recorded levels, leaf data at level 0 and
	 * branch entries higher, keeping all leaves at one depth. Example with min 2: a leaf left with
	 * 1 entry is removed, and that entry goes back in through insert.
	 */
	private void forceCondense(RTreeNode<VolT> leaf) {
		List<EliminatedNode<VolT>> eliminatedNodes =
			new ArrayList<EliminatedNode<VolT>>();
		RTreeNode<VolT> n = leaf;
		int level = 0;

		assert leaf.isLeaf();

		while (n != d_root) {
			RTreeBranch<VolT> p = n.d_parent.asBranch();

			// locate n in parent's entries
			int e_index = 0;
			while (e_index < p.d_numEntries && p.getChild(e_index) != n)
				e_index++;

			if (n.d_numEntries < d_minFill) {	// eliminate node;
				p.removeEntry(e_index);
					// add node and level to list of eliminated nodes
				EliminatedNode<VolT> eNode =
					new EliminatedNode<VolT>(n, level);
				eliminatedNodes.add(eNode);
			} else {
				// recalculate MBR
				p.d_entry[e_index].d_box = calcBox(n);
			}
			n = p;
			level++;
		}

		// iterate over eliminated Nodes
		ListIterator<EliminatedNode<VolT>> iter =
			eliminatedNodes.listIterator();
		while (iter.hasNext()) {
			EliminatedNode<VolT> eNode = iter.next();
			
			for (int i = 0; i < eNode.Node.d_numEntries; ++i) {
				insert(eNode.Node.d_entry[i], eNode.Level);
			}
		}
	}

	/**
	 * Reinserts a detached entry at a given level. chooseLeaf finds a leaf and the loop climbs
	 * level parents, so a branch entry lands in a node whose other children sit at the same depth.
	 * The rest mirrors the public insert, including growing a new root when the root splits.
	 */
	private void insert(RTreeEntry<VolT> entry, int level) {
		// choose node at appropriate level to re-insert node
		RTreeNode<VolT> node = chooseLeaf(entry);
		for (int i = 0; i < level; ++i) {
			node = node.d_parent;
		}
		assert (node != null);

		// Add L to node.
		if (node.d_numEntries < d_maxFill) {
			node.setEntry(node.d_numEntries++, entry, d_nodeLookupMap);
			adjustTree(node, null);
		} else {
			RTreeNode<VolT> newEntry =
				splitNode(node, entry);
			newEntry = adjustTree(node, newEntry);
			if (newEntry != null) {
				VolT rootBox = calcBox(d_root);
				VolT newBox = calcBox(newEntry);

				RTreeNode<VolT> newRoot = new RTreeBranch<VolT>(d_maxFill);
				newRoot.d_parent = null;
				newRoot.setEntry(0, new BranchEntry<VolT>(rootBox, d_root), d_nodeLookupMap);
				newRoot.setEntry(1, new BranchEntry<VolT>(newBox, newEntry), d_nodeLookupMap);
				newRoot.d_numEntries = 2;
				d_root = newRoot;
			}
		}
	}

	/**
	 * Returns a new volume covering every entry of n, starting from a clone of the first box so
	 * that no stored box changes. Needs at least one entry.
	 */
	private static <VolT extends ISearchVol> VolT calcBox(RTreeNode<VolT>n) {
		assert n.d_numEntries > 0;
		VolT combined = (VolT)n.d_entry[0].d_box.clone(); // may need to extend this off clone()
		for (int i = 1; i < n.d_numEntries; ++i) {
			combined.add(n.d_entry[i].d_box);
		}
		return combined;
	}

	/**
	 * Tries every ordered pair of the maxFill+1 entries and keeps the pair whose combined volume
	 * exceeds the sum of their own volumes by the most. Example: two boxes of volume 1 whose
	 * combined box has volume 10 waste 8. The first pair is recorded unconditionally because
	 * maxInefficiency starts at the -1 marker.
	 */
	@SuppressWarnings("unchecked")
	private int[] QpickSeeds(RTreeEntry[] n) {
		double maxInefficiency = -1;
		int worstL0 = 0, worstL1 = 0;

		// foreach pair of Entries E1, E2, inefficiency = ...
		for (int i = 0; i < d_maxFill + 1; ++i) {
			for (int j = 0; j < d_maxFill + 1; ++j) { // overcalculated (symmetry)
				if (i != j) {
					VolT combined_vol = (VolT)n[i].d_box.clone();
					combined_vol.add(n[j].d_box);
					double inefficiency =
						combined_vol.volumeEps()
						- n[i].d_box.volumeEps()
						- n[j].d_box.volumeEps();
					if (maxInefficiency == -1) {
						maxInefficiency = inefficiency;
						worstL0 = i;
						worstL1 = j;
					} else if (inefficiency > maxInefficiency) {
						maxInefficiency = inefficiency;
						worstL0 = i;
						worstL1 = j;
					}
				}
			}
		}
		return new int[] {worstL0,  worstL1};
	}

	/**
	 * Among untaken entries, picks the one whose volume increase differs most between joining one
	 * group and joining the other. incrVol1 is the growth of Vol2 and incrVol2 the growth of Vol1,
	 * and only their absolute difference counts. Example: increases of 3 and 7 give a difference
	 * of 4.
	 */
	@SuppressWarnings("unchecked")
	private int QpickNext(RTreeEntry[] entries,
						  int[] taken,
						  VolT Vol1,
						  VolT Vol2) {
		double maxDiff = -1;
		int nextEntry = 0;

		for (int i = 0; i < d_maxFill + 1; ++i) {
			if (taken[i] == 0) {
				VolT curVol1 = (VolT)entries[i].d_box.clone();
				curVol1.add(Vol2);
				VolT curVol2 = (VolT)entries[i].d_box.clone();
				curVol2.add(Vol1);
				double incrVol1 =
					curVol1.volumeEps() - Vol2.volumeEps();
				double incrVol2 =
					curVol2.volumeEps() - Vol1.volumeEps();
				if (maxDiff == -1) {
					maxDiff = Math.abs(incrVol2 - incrVol1);
					nextEntry = i;
				} else {
					double diff = Math.abs(incrVol2 - incrVol1);
					if (diff > maxDiff) {
						maxDiff = diff;
						nextEntry = i;
					}
				}
			}
		}
		return nextEntry;
	}

}
