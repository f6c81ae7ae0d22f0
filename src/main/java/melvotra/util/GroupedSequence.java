/*
 * Builds an ordered tree in which each node holds an id, an integer seq and an arbitrary payload,
 * and keeps its children in a map keyed by id. The add overloads pick the seq for a new child in
 * one of three ways: the value given, one above the current largest, or the first free value at or
 * above a requested one. Children are read back sorted by seq. traverse walks the whole tree depth
 * first and feeds Triplets of level, parent and node to a visitor, and traverseByType and
 * toStringTree build on it.
 */
package melvotra.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Arranges objects into an ordered tree.<br>
 * Nodes have an id, which need not be unique across the entire tree.<br>
 * Nodes also have a seq, which need not be unique across the root's children.<br>
 * 
 */
public class GroupedSequence {
	
	public final String id;
	public final int seq;
	public final Object data;
	private final Map<String, GroupedSequence> d_nodes;
	
	public GroupedSequence(String id, int seq, Object data) {
		this.id = id;
		this.seq = seq;
		this.data = data;
		d_nodes = new HashMap<>();
	}
	
	public GroupedSequence add(GroupedSequence s) {
		// When assertions are off, put replaces any existing child that has the same id.
		assert !d_nodes.containsKey(s.id): "Duplicate id";
		d_nodes.put(s.id, s);
		return s;
	}
	
	public GroupedSequence add(String id, int seq, Object data) {
		return add(new GroupedSequence(id, seq, data));
	}
	
	public GroupedSequence add(String id, Object data) {
		// Appends after the last child. With children at seqs 0, 4 and 2 the new node gets 5, and
		// a node with no children gives 0.
		return add(id, localMaxSeq(), data);
	}
	
	public GroupedSequence add(int seq, Object data) {
		// A requested seq that is already taken is bumped to the next free one, and a random UUID
		// serves as the id.
		return add(UUID.randomUUID().toString(), nextSeq(seq), data);
	}
	
	public GroupedSequence add(Object data) {
		return add(UUID.randomUUID().toString(), localMaxSeq(), data);
	}
	
	public GroupedSequence addAll(int seq, Object... data) {
		// Each item takes the first free seq at or after the previous one plus one. The method
		// returns this rather than the last child, so calls can be chained.
		for (Object o : data)
			seq = add(seq, o).seq + 1;
		
		return this;
	}
	
	private int nextSeq(int seq) {
		// The array is sorted so that binarySearch can test whether a seq is taken. Duplicate seqs
		// among children do not change the result.
		Integer[] sequences = d_nodes.values().stream().map(node -> node.seq).sorted().toArray(size -> new Integer[size]);
		int currentSeq = seq;
		// Steps up while the value is taken, so children at 0, 1 and 3 with a requested seq of 0
		// give 2.
		while (0 <= Arrays.binarySearch(sequences, currentSeq)) {
			++currentSeq;
		}
		
		return currentSeq;
	}
	
	private int localMaxSeq() {
		Optional<GroupedSequence> maxNode = d_nodes.values().stream().max(Comparator.comparingInt(sequence -> sequence.seq));
		if (maxNode.isPresent())
			return maxNode.get().seq + 1;
		else
			return 0;
	}
	
	public GroupedSequence getNode(String id) {
		assert d_nodes.containsKey(id): "Node ID not found.";
		return d_nodes.get(id);
	}
	
	public GroupedSequence getOrAdd(GroupedSequence newSequence) {
		// If a child with the same id already exists, it is returned and the argument's seq and
		// data are ignored.
		GroupedSequence node = d_nodes.get(newSequence.id);
		if (node != null)
			return node;
		
		add(newSequence);
		return newSequence;
	}
	
	public List<GroupedSequence> getChildNodes() {
		List<GroupedSequence> list = new ArrayList<>(d_nodes.values());
		// The sort is stable, so children with equal seqs keep the map's iteration order.
		Collections.sort(list, (s1, s2) -> Integer.compare(s1.seq, s2.seq));
		
		return list;
	}
	
	private List<GroupedSequence> getNodesRev() {
		List<GroupedSequence> list = new ArrayList<>(d_nodes.values());
		// The order is descending so that traverse, pushing each child onto the stack front, pops
		// the lowest seq first.
		Collections.sort(list, (s1, s2) -> -Integer.compare(s1.seq, s2.seq));
		
		return list;
	}
	
	/**
	 * Performs a depth-first tree traversal.
	 */
	public void traverse(Consumer<Triplet> visitor) {
		Deque<Triplet> stack = new ArrayDeque<>();
		// The root is level 0 with a null parent.
		stack.add(new Triplet(0, null, this));
		while (!stack.isEmpty()) {
			Triplet triplet = stack.removeFirst();
			visitor.accept(triplet);
			
			// Children are pushed after the visit, so a visitor sees a parent before its children,
			// and each subtree is finished before its next sibling.
			triplet.current.getNodesRev().forEach(node -> stack.addFirst(new Triplet(triplet.level + 1, triplet.current, node)));
		}
	}
	
	/**
	 * Performs a depth-first tree traversal, applying the visitor to elements of which have the given type.
	 */
	public <T> void traverseByType(Class<T> type, BiConsumer<Triplet, T> visitor) {
		traverse(node -> {
			if (type.isInstance(node.current.data))
				visitor.accept(node, type.cast(node.current.data));
		});
	}
	
	@Override
	public String toString() {
		return id;
	}
	
	public String toStringTree() {
		StringBuilder sb = new StringBuilder();
		traverse(node -> {
			String type = "null";
			if (node.current.data != null)
				type = node.current.data.getClass().getSimpleName();
			
			// Right-aligns seq in a field 3 characters wide per level, so level 2 with seq 5
			// prints five spaces and then 5. The root skips the format because a width of zero
			// would not form a valid specifier.
			String prepad = node.level > 0 ? String.format("%" + 3 * node.level + "s", node.current.seq): String.valueOf(node.current.seq);
			sb.append(String.format("%s: %s (%s)%n", prepad, node.current.id, type));
		});
		
		return sb.toString();
	}
	
	public static class Triplet {
		
		public final int level;
		public final GroupedSequence parent;
		public final GroupedSequence current;
		
		public Triplet(int level, GroupedSequence parent, GroupedSequence current) {
			this.level = level;
			this.parent = parent;
			this.current = current;
		}
	}
}
