/*
 * Renders header cells with centred text. When an icon resource path is given, it shows that icon
 * with the text on the icon's leading side. Each render copies the current header's colours, font
 * and enabled state, and returns this same label for every column.
 */
package melvotra.gui.table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

class CustomHeader extends DefaultTableCellRenderer 
{
    private static final long serialVersionUID = 4338585778322424167L;

    public CustomHeader()
    {
        this(null);
    }
    
    public CustomHeader(String iconPath) 
    {
        // The path is resolved as a class resource relative to this class. A null path means no
        // icon.
        ImageIcon icon = iconPath == null ? null :
                        new ImageIcon(this.getClass().getResource(iconPath));
                
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.LEADING);

        setIcon(icon);
    }  

    @Override
    public Component getTableCellRendererComponent(
                                        JTable table, Object value, boolean isSelected,
                                        boolean hasFocus, int row, int column) 
    {
        if(table != null)
        {
            JTableHeader header = table.getTableHeader();
            if(header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
                setEnabled(header.isEnabled());
            }
        }

        // Null header values show as empty text.
        setText((value == null) ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));

        return this;
    }    
}
