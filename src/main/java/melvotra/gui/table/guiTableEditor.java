/*
 * Lays out a guiTable in a scroll pane, with a vertical column of command buttons beside it chosen
 * by bit flags passed to the constructor. Each button wraps a command obtained from the table, so
 * the editor only arranges them and holds no table logic. Flags combine with bitwise OR, and
 * presets such as ALL and ALL_NO_MOVE bundle common sets.
 */
package melvotra.gui.table;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import melvotra.gui.CmdButton;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;

public class guiTableEditor extends guiPanel
{
 private final static long serialVersionUID = 3116205787528558000L;
 /**
  * Each flag is a distinct bit that initialize tests with AND; NONE shows only the table.
  */
 public final static int NONE = 0x0000;
 public final static int REMOVE_ROW = 0x0002;
 public final static int INSERT_ROW = 0x0004;
 public final static int MOVE_ROW_UP_DOWN = 0x0008; 
 public final static int CUT_COPY_PASTE = 0x0010;
 public final static int SORT_BOX = 0x0020;
 public final static int REMOVE_ALL = 0x0040;
 public final static int ALL = INSERT_ROW | REMOVE_ROW | MOVE_ROW_UP_DOWN | CUT_COPY_PASTE | SORT_BOX;
 public final static int ALL_NO_SORT = INSERT_ROW | REMOVE_ROW | MOVE_ROW_UP_DOWN | CUT_COPY_PASTE;
 /**
  * ALL2 is ALL plus REMOVE_ALL; no other preset includes the remove-all button.
  */
 public final static int ALL2 = INSERT_ROW | REMOVE_ROW | MOVE_ROW_UP_DOWN | CUT_COPY_PASTE | SORT_BOX | REMOVE_ALL;
 public final static int ALL_NO_MOVE = INSERT_ROW | REMOVE_ROW | CUT_COPY_PASTE;

 private final guiTable d_table;
 private CmdButton d_removeRow, d_removeAll, d_insertRow, d_rowUp, d_rowDown;
 private guiCheckBox d_sortBox;

 public guiTableEditor(guiTable table,int flags)
 {
    super();
    d_table = table;
    initialize(flags);
 }

 private void initialize(int flags)
 {
    this.setLayout(new GridBagLayout());
    JScrollPane scrollPane = new JScrollPane(d_table);
    GridBagUtil.add(this,scrollPane,0,0,1,10,0,0,0,0,1,1,1,GridBagConstraints.NORTHWEST);
    // Backing-store scroll mode repaints the viewport from an offscreen image while scrolling.
    scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);

    boolean ib = (INSERT_ROW & flags) != 0, rb = (REMOVE_ROW & flags) != 0;
    boolean rv = (REMOVE_ALL & flags) != 0;

    boolean sb = (SORT_BOX & flags) != 0;
    boolean mvb = (MOVE_ROW_UP_DOWN & flags) != 0;
    boolean cps = (CUT_COPY_PASTE & flags) != 0;

    // row counts the button slots down column 1. wbuf is an extra gap added to the spacing
    // argument of the first button in a group; it starts at 0 and becomes 6 once an earlier group
    // exists.
    int row = 0, wbuf=0;
    if(ib)
    {
       d_insertRow = new CmdButton(d_table.getInsertRowCommand());
       GridBagUtil.add(this,d_insertRow, 1,row++,1,1,wbuf,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
    }
    if(rb)
    {
       d_removeRow = new CmdButton(d_table.getRemoveRowCommand());
       GridBagUtil.add(this,d_removeRow, 1,row++,1,1,5,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
    }
    if(rv)
    {
       d_removeAll = new CmdButton(d_table.getRemoveAllCommand());
       GridBagUtil.add(this,d_removeAll, 1,row++,1,1,5,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
    }
    // Remove-all alone does not open a gap before the next group; only insert or remove-row does.
    if(ib || rb) wbuf = 6;
    if(mvb)
    {
       d_rowUp = new CmdButton(d_table.getMoveRowUpCommand());
       d_rowDown = new CmdButton(d_table.getMoveRowDownCommand());
       // For example, with insert, remove and move flags, the up button gets 5+6 = 11 while the
       // down button gets 5.
       GridBagUtil.add(this,d_rowUp, 1,row++,1,1,5+wbuf,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
       GridBagUtil.add(this,d_rowDown, 1,row++,1,1,5,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
       wbuf = 6;
    }
    if(cps)
    {
       // Copy, paste and cut form one group. Paste and cut receive wbuf itself, 0 or 6, rather
       // than 5.
       GridBagUtil.add(this,new CmdButton(d_table.getCopyCommand()), 1,row++,1,1,5+wbuf,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
       GridBagUtil.add(this,new CmdButton(d_table.getPasteCommand()), 1,row++,1,1,wbuf,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
       GridBagUtil.add(this,new CmdButton(d_table.getCutCommand()), 1,row++,1,1,wbuf,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
       wbuf = 6;
    }
    if(sb)
    {
       // The sort check box is placed last, bound to the table's enable-sort command.
       d_sortBox = new guiCheckBox(d_table.getEnableSortCommand());
       GridBagUtil.add(this,d_sortBox, 1,row++,1,1,5+wbuf,GridBagConstraints.NORTH,0,0,2,0,0,GridBagConstraints.NORTH);
    }
 }

 public guiTable getTable()
 {
    return d_table;
 }
}
