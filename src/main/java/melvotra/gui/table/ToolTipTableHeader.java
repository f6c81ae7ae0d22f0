/*
 * A table header whose tooltip is looked up by the model index of the column under the mouse.
 * Because of this, tooltips stay with their columns after the columns are dragged to new places.
 */
package melvotra.gui.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ToolTipTableHeader extends JTableHeader
{
    public ToolTipTableHeader(String... values)
    {
        d_tooltips = values;
    }

    public ToolTipTableHeader(TableColumnModel model, String... values)
    {
        super(model);
        d_tooltips = values;
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        Point p = event.getPoint();
        int index = columnModel.getColumnIndexAtX(p.x);
        if (index < 0)
        {
            return null;
        }
        int realIndex = columnModel.getColumn(index).getModelIndex();
        
        // There is no tooltip outside any column, or past the end of the supplied tooltips.
        return realIndex < d_tooltips.length ? d_tooltips[realIndex] : null;
    }
    
    String[] d_tooltips;
}
