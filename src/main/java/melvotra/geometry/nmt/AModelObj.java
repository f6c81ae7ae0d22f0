package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.function.IntPredicate;

import melvotra.geometry.AABox;

/** Common superclass for all objects in the topology model (Face, Loop, Edge, Vertex) */
public abstract class AModelObj implements Serializable, Cloneable {
	/** Used for Java-internal serialization */
	static final long serialVersionUID = 1L;	
	
	/** Current array of group IDs for this object. This array will never be {@code null}, but it may have zero length. For internal use with {@link Model} only. */
	public int[] groups = {};
	
	/** For internal use, determines axis aligned bounding box in model space that this element occupies, to the limits of its approximation. 
	 * @return The computed AABox */
	public abstract AABox getBounds();

	/** Adds a new group to the set of groups associated with this object. */
	public void addGroup(final int g) { this.groups = NmtUtil.mergeGroupIds(this.groups, g); }

	/** Adds new groups to the set of groups associated with this object. */
	public void addGroups(final int[] groups) { this.groups = NmtUtil.mergeGroupIds(this.groups, groups); }

	/** Determines if this object is in the specified group. */
	public boolean partOfGroup(final int g) { return NmtUtil.findGroup(this.groups, g); }

	/** Applies a test to each group associated with this object. */
	public boolean testGroups(final IntPredicate test) { return NmtUtil.testGroups(this.groups, test); }

	/** Removes all groups that test {@code true} for the given predicate from this object's groups. 
	 * @param test The test to apply to each group.
	 * @return Whether this object's groups were modified (if no change was made, false is returned). */
	public boolean removeGroupsIf(final IntPredicate test) {
		// a2 is sized for the case where every group is kept; l counts the groups that survive the
		// test.
		int l = 0; final int[] a2 = new int[this.groups.length];
		for (int i = 0; i < this.groups.length; ++i) {
			if (!test.test(this.groups[i])) a2[l++] = this.groups[i];
		}
		// Nothing matched, so the existing array stays in place. An empty groups array always ends
		// here and returns false.
		if (l == this.groups.length) return false;
		// A new array of exactly l entries replaces the old one instead of editing it, so an array
		// shared with a clone is left unaltered.
		this.groups = new int[l];
		for (int i = 0; i < l; ++i) this.groups[i] = a2[i];
		return true;
	}

	/** Removes any of the provided group IDs from this object's groups. */
	public boolean removeGroups(final int[] groups) { return removeGroupsIf((g) -> NmtUtil.findGroup(groups, g)); }

	/** Removes this group ID from this object's groups. */
	@SuppressWarnings("boxing") public boolean removeGroup(final int g) { return removeGroupsIf((a) -> a==g); }
	
	/** Creates a shallow copy of this model object. This will only copy the object; the references to other parts within the topology model are not modified. 
	 * @return The copied object. */
	@Override public Object clone() {
		// Shallow copy: the clone shares the groups array and every other reference with this
		// object until one side reassigns it.
		try { return super.clone(); }
		catch (final CloneNotSupportedException e) { assert false; return null; }
	}
	
	/** Method to notify retriever to write out topology information. Called once on each object. For internal use only. */ 
	public void writeTopology(final ObjectOutputStream out) throws IOException { /* do nothing */ }
	
	/** Method to notify retriever to read in topology information. Called once on each object. For internal use only. */ 
	public void readTopology(final ObjectInputStream in, final Model.Version version) throws IOException, ClassNotFoundException { /* do nothing */ }
}
