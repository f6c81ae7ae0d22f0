package melvotra.gui.table;

/**
 * A table model that moves rows itself.
 */
public interface IRowMoveable {
	/**
	 * Moves rows[0..lastIndex] (ascending model indices) by offset rows.
	 */
	void moveRows(int[] rows, int offset, int lastIndex);
}
