/*
 * A one-column, non-focusable table shown beside a guiTable to number its rows. It takes its row
 * count from that table through guiRowHeaderModel and keeps its selection in step with it. The two
 * selection listeners created in the constructor reach each other through this header's fields, so
 * each can detach the other while it changes selection. Every column lookup returns one lazily
 * made guiRowHeaderColumn. Pressing Delete in the header removes the main table's selected rows.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import melvotra.gui.ContextMenuListener;

public class guiRowHeader extends JTable
{
 private static final long serialVersionUID = 8301730042279810807L;
 final guiTable d_mainTable;
 private TableColumn d_column;
 private TableColumnModel d_columnModel;
 private final Dimension d_size;
 final RowHeaderSelectionListener d_rowHeaderSelList;
 final MainTableSelectionListener d_mainTableSelList;

 public guiRowHeader(final guiTable mainTable)
 {
    super();
    // The model is set before d_mainTable is assigned; guiRowHeaderModel reports zero rows while
    // that field is still null.
    setModel(new guiRowHeaderModel(this));
    this.d_mainTable = mainTable;
    // d_size is reused and resized by getPreferredScrollableViewportSize rather than allocated on
    // each call.
    d_size = new Dimension(getColumn().getPreferredWidth(), getRowHeight());

    // The header stops listening to its own model, which JTable registers on setModel.
    getModel().removeTableModelListener(this);
    setDefaultRenderer(Object.class, this.getTableHeader().getDefaultRenderer());
    setDefaultRenderer(Object.class, new TableCellRenderer()
    {
       @Override
       public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column)
       {
          // Cells are drawn with the column header's renderer so the numbers look like header
          // cells, with a 3-pixel left inset and the header's enabled state.
          JComponent component = (JComponent) getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          component.setBorder(new EmptyBorder(0, 3, 0, 0));
          component.setEnabled(isEnabled());
          return component;
       }
    });

    addFocusListener(new FocusAdapter()
    {
       @Override
       public void focusGained(FocusEvent event) 
       {
          // Stop any cell editing in the main table when we get focused.
          TableCellEditor ed = d_mainTable.getCellEditor();
          if(ed != null) ed.stopCellEditing();
       }
    });
    addMouseListener(new ContextMenuListener(d_mainTable));
    // Keep the selections of the row header and the main table in sync.
    d_rowHeaderSelList = new RowHeaderSelectionListener(this);
    d_mainTableSelList = new MainTableSelectionListener(this);
    // Add listeners to the row header.
    this.getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
    this.getColumnModel().getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
    // Add listeners to the main table.
    d_mainTable.getSelectionModel().addListSelectionListener(d_mainTableSelList);
    d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(d_mainTableSelList);
 }

 @Override
 public void tableChanged(TableModelEvent e)
 {
    super.tableChanged(e);
 }

 @Override
 public boolean isFocusable()
 {
    return false;
 }

 final TableColumn getColumn()
 {
    if(d_column == null)
       d_column = new guiRowHeaderColumn(this);
    return d_column;
 }

 @Override
 public TableColumnModel getColumnModel()
 {
    if(d_columnModel == null)
       d_columnModel = new DefaultTableColumnModel()
       {
          private static final long serialVersionUID = 3042199479563877557L;
          @Override
          public TableColumn getColumn(int i)
          {
             return guiRowHeader.this.getColumn();
          }
       };
    return d_columnModel;
 }

 @Override
 public Dimension getPreferredScrollableViewportSize()
 {
    // Viewport width follows the header column's width, which grows with the number of digits in
    // the largest row number.
    d_size.setSize(getColumn().getWidth(), getRowHeight());
    return d_size;
 }

 @Override
 protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
 {
	// Only a Delete press, not a release, removes the main table's selected rows and returns focus
	// to it. The event is consumed so no other binding runs.
	if (e.getKeyCode() == KeyEvent.VK_DELETE && pressed && !ks.isOnKeyRelease())
	{
		System.out.println("Delete.");
		d_mainTable.removeSelectedRows();
		d_mainTable.requestFocus();
		e.consume();
		return true;
	}
	else
		return super.processKeyBinding(ks, e, condition, pressed);
 }
}
