/*
 * Collects strings row by row and renders them as a text table, padding each column to its widest
 * entry. Cells are joined by one space and rows by the line separator. There is always a current
 * last row: add appends to it, nextRow and addRow start a new one, and flush renders and then
 * resets.
 */
package melvotra.io;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import melvotra.util.Predicates;

public class TableBuilder {
	/**
	 * Cells for which the predicate is true are left-aligned; the default right-aligns every cell.
	 */
	private Predicate<String> d_leftAlign;
	public TableBuilder() {
		reset();
		this.d_leftAlign = Predicates.alwaysFalse();
	}

	public void setLeftAlignRule( Predicate<String> alignRule ) {
		this.d_leftAlign = alignRule;
	}


	public List<List<String>> d_data;

	public void reset() {
		d_data = new ArrayList<List<String>>();
		nextRow();
	}
	public void nextRow() {
		d_data.add(new ArrayList<>());
	}

	public String flush() {
		String rval = getTable();
		reset();
		return rval;
	}

	public void addRow(String... strings ) {
		for( String entry : strings ) {
			add(entry);
		}
		nextRow();
	}
	public void add(String item) {
		d_data.get(d_data.size()-1).add(item);
	}

	public String getTable() {
		// find the max column size
		List<Integer> colSizes = new ArrayList<Integer>();
		for( List<String> row : d_data ) {
			for( int idx = 0; idx < row.size(); idx++ ) {

				if( colSizes.size() <= idx ) {
					colSizes.add(0);
					assert colSizes.size() > idx;
				}
				String theString = row.get(idx);
				// A null cell counts as width 0 when sizing its column.
				int entrySize = (theString != null) ? theString.length() : 0;
				colSizes.set(idx, Math.max(colSizes.get(idx), entrySize));
			}
		}

		// construct a table using the proper sizes
		int numRows = d_data.size();
		// The empty row left by addRow or reset is not printed, but an empty row in the middle
		// prints as an empty line.
		if( d_data.get(d_data.size()-1).isEmpty() ) {
			numRows = d_data.size() - 1;
		}
		String[] rows = new String[numRows];

		for( int j = 0; j < rows.length; j++ ) {
			List<String> row = d_data.get(j);
			String[] cols = new String[row.size()];
			for( int i = 0; i < row.size(); i++ ) {
				int len = colSizes.get(i);
				// Example: at width 5, "ab" becomes "   ab" right-aligned or "ab   " left-aligned;
				// width 0 uses plain %s because a zero width is not a valid format.
				if( d_leftAlign.test(row.get(i)) )
					cols[i] = String.format(len > 0 ? "%-" + len + "s" : "%s", row.get(i));
				else
					cols[i] = String.format(len > 0 ? "%" + len + "s" : "%s",  row.get(i));
			}
			rows[j] = String.join(" ", (CharSequence[]) cols);
		}
		return String.join(System.lineSeparator(), (CharSequence[]) rows);
	}
}
