/*
 * Builds a panel with the table in a scroll pane on the left and, when any flag asks for it, a
 * column of command buttons on the right. Each button wraps a command taken from the table, so the
 * table carries out the action and this panel only lays the buttons out. The layout has nine rows.
 * The scroller spans all of them, and the last row grows, so the buttons stay packed at the top.
 * Buttons are added in a fixed order: insert, remove, remove all, up, down, copy, paste, cut.
 */
package melvotra.gui.table;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import net.miginfocom.swing.MigLayout;

import melvotra.gui.CmdButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;

//Used to wrap a leanGuiTable in a scrollpane and give optional edit buttons, chosen by flags:
// * insert
// * remove / remove all
// * up/down
// * copy/paste/cut

public class leanGuiTableEditor extends guiPanel
{
	static final long serialVersionUID = 1L;

	//flag constants
	public static final int NONE = 0;
	public static final int REMOVE_ROW = 2;
	public static final int INSERT_ROW = 4;
	public static final int MOVE_ROW_UP_DOWN = 8;
	public static final int CUT_COPY_PASTE = 16;
	public static final int SORT_BOX = 32;
	public static final int REMOVE_ALL = 64;
	/**
	 * For example, ALL is 2|4|8|16|32 = 62, and ALL2 adds 64 to make 126.
	 */
	public static final int ALL = REMOVE_ROW | INSERT_ROW | MOVE_ROW_UP_DOWN | CUT_COPY_PASTE | SORT_BOX;
	public static final int ALL_NO_SORT = REMOVE_ROW | INSERT_ROW | MOVE_ROW_UP_DOWN | CUT_COPY_PASTE;
	public static final int ALL2 = ALL | REMOVE_ALL;

	//private data
	private final leanGuiTable d_table;
	/**
	 * Only these buttons are kept as fields; the copy, paste and cut buttons are added without
	 * being stored.
	 */
	private CmdButton d_removeRow, d_removeAll, d_insertRow, d_rowUp, d_rowDown;
	private guiCheckBox d_sortBox;

	public leanGuiTableEditor(leanGuiTable table, int flags)
	{
		d_table = table;
		initialize(flags);
	}

	private void initialize(int flags)
	{
		boolean insRow = (flags & INSERT_ROW) != 0;
		boolean remRow = (flags & REMOVE_ROW) != 0;
		boolean remAll = (flags & REMOVE_ALL) != 0;
		boolean sort = (flags & SORT_BOX) != 0;
		boolean moveRows = (flags & MOVE_ROW_UP_DOWN) != 0;
		boolean copyPasteCut = (flags & CUT_COPY_PASTE) != 0;
		boolean anyEdit = insRow || remRow || remAll || sort || moveRows || copyPasteCut;
		// The 12-pixel gap and the second column exist only when some flag is set. Otherwise the
		// table fills the whole panel.
		String colDef = anyEdit ? "[grow]12[]" : "[grow]";
		
		setLayout(new MigLayout("inset 0, gap 6, fill", colDef, "[][][][][][][][][grow]"));
		
		//add scrollpane with table
		JScrollPane scroller = new JScrollPane(d_table);
		add(scroller, "span 1 9, grow");
		// The viewport keeps an offscreen image of the table and copies from it when scrolling,
		// instead of repainting every visible cell.
		scroller.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		
		//add edit buttons
		if (insRow) {
			d_insertRow = new CmdButton(d_table.getInsertRowCommand());
			add(d_insertRow, "grow, wrap");
		}
		if (remRow) {
			d_removeRow = new CmdButton(d_table.getRemoveRowCommand());
			add(d_removeRow, "grow, wrap");
		}
		if (remAll) {
			d_removeAll = new CmdButton(d_table.getRemoveAllCommand());
			add(d_removeAll, "grow, wrap");
		}
		// Tracks whether a button already sits above the next group, so that group starts with a
		// wider gap of 11 instead of 6. Remove all does not count toward this.
		boolean toInsRemRows = insRow || remRow;
		if (moveRows) {
			d_rowUp = new CmdButton(d_table.getMoveRowUpCommand());
			d_rowDown = new CmdButton(d_table.getMoveRowDownCommand());
			// For example, with INSERT_ROW|MOVE_ROW_UP_DOWN the up button gets gaptop 11, which
			// separates it from the insert button.
			add(d_rowUp, (toInsRemRows ? "gaptop 11, grow, wrap" : "gaptop 6, grow, wrap"));
			add(d_rowDown, "grow, wrap");
			toInsRemRows = true;
		}
		if (copyPasteCut) {
			add(new CmdButton(d_table.getCopyCommand()), toInsRemRows ? "gaptop 11, grow, wrap" : "gaptop 6, grow, wrap");
			// When nothing sits above, copy takes the 6 gap and paste and cut get none. After
			// another group, copy gets 11 and paste and cut get 6 each.
			add(new CmdButton(d_table.getPasteCommand()), toInsRemRows ? "gaptop 6, grow, wrap" : "grow, wrap");
			add(new CmdButton(d_table.getCutCommand()), toInsRemRows ? "gaptop 6, grow, wrap" : "grow, wrap");
		}
	}

	public leanGuiTable getTable()
	{
		return d_table;
	}
}
