/*
 * The single column of the row header, sized to fit the widest row-number label.
 */
package melvotra.gui.table;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class guiRowHeaderColumn extends TableColumn
{
 private static final long serialVersionUID = 6667182627447620391L;
 final Component d_componentRenderer = new JButton();
 private final TableCellRenderer d_cellRenderer;
 final guiRowHeader header;

 public guiRowHeaderColumn(final guiRowHeader header)
 {
    super();
    this.header = header;
    d_cellRenderer = new TableCellRenderer()
    {
       @Override
       public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
       {
          ((JButton)d_componentRenderer).add(new JLabel(Integer.toString(row)));
          return d_componentRenderer;
       }
    };
 }

 @Override
 public int getWidth()
 {
    // Without a Graphics there are no font metrics, so a fixed width of 10 is returned.
    if(header.getGraphics() != null)
    {
       int n = header.getRowCount();
       // The main table's add row is left out of the count. For example, 101 rows with an add row
       // give n = 100, so the width of "100" plus 8 pixels is returned.
       if(header.d_mainTable.canAddRow() && n > 0)
    	   n--;
       return header.getGraphics().getFontMetrics().stringWidth(Integer.toString(n))+8;
    }
    return 10;
 }
}
