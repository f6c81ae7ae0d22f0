/*
 * Axis a merge pass runs along, also passed to merge queries.
 */
package melvotra.util;

public enum AdjacencyMerger$Dir {
	X, Y, Z
}
