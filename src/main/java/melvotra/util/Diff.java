package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Finds edit operations by best-first search: each step keeps the candidate with the lowest step
 * cost plus remaining edit distance.
 */
public class Diff {
	/** Edit operation: NOP */
	public static final int OP_NOP = 0;
	/** Edit operation: insert a character */
	public static final int OP_ADD = 1;
	/** Edit operation: delete a character */
	public static final int OP_DEL = 2;

	/**
	 * Compute the edit distance between two strings.
	 * 
	 * This implements <a href="https://en.wikipedia.org/wiki/Levenshtein_distance">Levenshtein distance</a> for two sequences A and B with n and m elements, respectively, is (using 1-indexing from Wikipedia):
	 * <div>
	 * 	A<sub>1..i</sub> and B<sub>1..j</sub> are the first i elements of A, and j elements of B, respectively<br/>
	 * 	d<sub>i, j</sub> = Levenshtein distance between A<sub>1..i</sub> and B<sub>1..j</sub><br/>
	 * 
	 * 	d<sub>0, 0</sub> = 0<br/>
	 * 	d<sub>i, 0</sub> = i<br/>
	 * 	d<sub>0, j</sub> = j<br/>
	 * 	d<sub>i, j</sub> = Min( <br/>
	 * 		d<sub>i-1,</sub><sub>j</sub> + 1<br/>
	 * 		d<sub>i,</sub><sub>j-1</sub> + 1<br/>
	 * 		d<sub>i-1,</sub><sub>j-1</sub> + cost<br/>
	 *  <b>where</b><br/>
	 * 		cost = 0 if A<sub>i</sub> = B<sub>j</sub>, else 1<br/>
	 * 	)
	 * </div>
	 * 
	 * @param from the starting word
	 * @param to the ending word
	 * 
	 * @return the edit distance
	 */
	public static int getEditDistance(String from, String to) {
		// Asserts only run with assertions enabled; otherwise a null argument fails at length()
		// below.
		assert from != null;
		assert to != null;
		
		// Matrix of edit distances
		int n = from.length() + 1;
		int m = to.length() + 1;
		// Row i and column j stand for the first i and j characters, so row 0 and column 0 are the
		// empty prefixes. Example: "ab" to "b" fills a 3x2 table and returns 1.
		int[][] d = new int[n][m];
		
		// Initialise matrix prefixes with default values
		for (int i = 0; i < n; i++) {
			d[i][0] = i;
		}
		
		for (int j = 0; j < m; j++) {
			d[0][j] = j;
		}
		
		for (int i = 1; i < n; i++) {
			for (int j = 1; j < m; j++) {
				// Row i holds the first i characters, so its last character is at index i - 1.
				int cost = (from.charAt(i - 1) == to.charAt(j - 1) ? 0 : 1); // cost of mutating from A[i - 1] to B[j -1]
				
				int deletion = d[i - 1][j] + 1; // cost of deletion
				int insertion = d[i][j - 1] + 1; // cost of insertion
				int substitution = d[i - 1][j - 1] + cost; // cost of substitution
				
				d[i][j] = Math.min(deletion, Math.min(insertion, substitution)); // minimum of all 3 is the edit distance
			}
		}
		
		// Return last element
		return d[n - 1][m - 1];
	}

	/**
	 * Computes the operations required to transform <var>from</var> into <var>to</var>
	 */
	public static Op[] diff(String from, String to) {
		List<Op> diffList = new ArrayList<Op>();
		
		// Seed step: no parent, nothing built yet, all of from and to still to consume.
		addAdjOps(diffList, to, null, getEditDistance(from, to), "", from, to);
		
		// The list is re-sorted after every expansion so index 0 always has the smallest _cost +
		// _d. _cost is the single step's cost, not a sum along the path.
		Collections.sort(diffList);
		while (!diffList.isEmpty()) {
			// Remove the first element (i.e. the optimal at the moment).
			Op op = diffList.remove(0);
			
			// We are done if the optimal is a solution
			if (op._s.equals(to)) {
				// The seed creates no Op, so the path starts at the first real operation.
				return path(op);
			}
			
			// Add operations of the optimal to the sorted list
			addAdjOps(diffList, to, op, op._d, op._s, op._s1, op._s2);
			Collections.sort(diffList);
		}
		
		// Not found (should this ever happen?)
		assert (false);
		// Reached only if every branch was pruned before the target was built.
		return null;
	}

	/**
	 * Follows parent links back to the root, inserting at the front so the result runs from first
	 * to last operation.
	 */
	private static Op[] path(Op op) {
		List<Op> pathList = new ArrayList<Op>();
		
		while (op != null) {
			pathList.add(0, op);
			
			op = op._parent;
		}
		
		return pathList.toArray(new Op[pathList.size()]);
	}
	
	/**
	 * Deletions add no entry, so the result has one entry per character of the target, not one per
	 * operation.
	 */
	public static List<Boolean> diffToBool(Op[] diff) {
		List<Boolean> blogs = new ArrayList<Boolean>();
		for (int i = 0; i < diff.length; i++) {
			switch (diff[i]._type) {
				case OP_NOP:
					blogs.add(false); // don't toggle
					break;
				case OP_ADD:
					blogs.add(true); // toggle
					break;
			}
		}
		
		return blogs;
	}
	
	/**
	 * Produce a string with a space for each unchanged character and a
	 * hat-mark for each inserted character. Deletions produce no output.
	 * 
	 * @return a string of spaces and hat-marks.
	 */
	public static String diffToStr(Op[] diff) {
		StringBuffer buf = new StringBuffer();
		
		for (Op op : diff ) {
			// add a hat where a character was inserted
			switch (op._type) {
				case OP_ADD:
					buf.append("^");
					break;
					
				case OP_NOP:
					buf.append(" ");
					break;

				default:
					break;
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Adds of the single step adjacent operations.
	 */
	public static void addAdjOps(Collection<Op> list, String to, Op parent, int dist, String s, String s1, String s2) {
		// Alignment.
		if (s1.length() > 0 && s2.length() > 0) {
			// Alignment appends the next source character and consumes one character of both
			// remainders.
			String newPrefix = s + s1.charAt(0);
			String newS1 = s1.substring(1);
			String newS2 = s2.substring(1);
			
			Op newOp = new Op(parent, to, OP_NOP, 0, newPrefix, newS1, newS2);
			// Branches whose built prefix no longer starts the target are dropped, and so are
			// those that raise the distance.
			if (newOp._d <= dist && to.startsWith(newPrefix)) {
				list.add(newOp);
			}
		}
		
		// Insert.
		if (s2.length() > 0) {
			String newPrefix = s + s2.charAt(0);
			String newS1	 = s1;
			String newS2	 = s2.substring(1);
			
			Op newOp = new Op(parent, to, OP_ADD, 1, newPrefix, newS1, newS2);
			// Unlike alignment and deletion, an insertion is kept only if it strictly lowers the
			// distance.
			if (newOp._d < dist && to.startsWith(newPrefix)) {
				list.add(newOp);
			}
		}
		
		// Delete.
		if (s1.length() > 0) {
			// Deletion drops a source character and leaves the built prefix unchanged.
			String newPrefix = s;
			String newS1 = s1.substring(1);
			String newS2 = s2;
					
			Op newOp = new Op(parent, to, OP_DEL, 1, newPrefix, newS1, newS2);
			if (newOp._d <= dist && to.startsWith(newPrefix)) {
				list.add(newOp);
			}
		}
	}

	/**
	 * Represents a single operation on a string. Store previous operation, 
	 * string after applying this operation, heuristic for string {@link #_s} to
	 * the target, and remaining strings to transform.
	 */
	public static class Op implements Comparable<Op> {
		/**
		 * Op is one search step. A new Op's parent is the step it extends.
		 */
		public final Op _parent;  // Parent for back traversal once found.
		public final String _s;	// Prefix of target word computed so far via {_s1 -> _s2}.
		public final String _s1;	// Remaining source string of the operation.
		public final String _s2;	// Remaining target string of the operation.
		public final int _d;   	// Heuristic distance to target.
		public final int _type;   // operation type: Diff.OP_NOP, Diff.OP_ADD, or Diff.OP_DEL
		public final int _cost;   // cost of the operation

		public Op(Op parent, String to, int type, int cost, String s, String s1, String s2) {
			_parent   = parent;
			_type	  = type;
			_s		  = s;
			_cost	  = cost;
			_s1		  = s1;
			_s2		  = s2;
			// Distance from the built prefix plus the unconsumed source to the target. It is 0
			// once s + s1 equals the target. Each Op computes a full table here.
			_d		  = Diff.getEditDistance(_s + _s1, to);
		}
		
		@Override
		public String toString() {
			return String.format("Op[%s:%s]", _s, _s1);
		}

		@Override
		public int compareTo(Op other) {
			// Operands are bounded by string lengths, so the subtraction cannot overflow.
			return (_cost + _d) - (other._cost + other._d);
		}
	}
}
