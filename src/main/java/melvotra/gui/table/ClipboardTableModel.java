/*
 * Wraps another TableModel, forwarding every TableModel call to it unchanged, and adds paste,
 * which writes clipboard text into the wrapped model as a grid anchored at a given cell. paste
 * splits the text into rows on newlines and hands each row to pasteRow. pasteRow splits the row on
 * tabs and writes each piece one column further right. Each following row lands one row further
 * down, starting again at the anchor column. Listeners are registered on the wrapped model, so the
 * writes made by paste reach them through it.
 */
package melvotra.gui.table;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.StringTokenizer;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ClipboardTableModel implements TableModel {

    // our "secret keys" for separating the rows and cols on the clip board
    public final static String COL_SEPARATOR = "\t";
    public final static String ROW_SEPARATOR = "\n";

//Constructor  --------------------------------------------------------
    public ClipboardTableModel(TableModel theModel) {
        d_theModel = theModel;
    }

    /** paste contents of data on clipboard into the model */
    public void paste (int row, int col)
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Clipboard cb = tk.getSystemClipboard();
        Transferable contents = cb.getContents (this);
        String s;
        // Any Throwable while reading the text ends the paste without touching the model,
        // including a clipboard that holds no string data.
        try
        {
            s = (String) (contents.getTransferData(DataFlavor.stringFlavor));
        }
        catch (Throwable t)
        {
            return;
        }

        // now parse it out
        int curRow = row;
        String curToken, lastToken="";

        // Separators come back as tokens so that two newlines in a row can be told apart from one.
        // For "a\n\nb" pasted at row 0 the tokens are a, newline, newline and b. That puts a in
        // row 0, an empty string in row 1 and b in row 2.
        StringTokenizer rowTokenizer = new StringTokenizer(s, ROW_SEPARATOR, true);
        while (rowTokenizer.hasMoreTokens())
        {
            curToken = rowTokenizer.nextToken();
            if (curToken.equals (ROW_SEPARATOR))
            {
                if (lastToken.equals (ROW_SEPARATOR))
                    d_theModel.setValueAt ("", curRow, col);
                else
                    pasteRow (lastToken, curRow, col);
                curRow++;
            }
            lastToken = curToken;
        }
        // Text ending in a newline has no trailing row, so nothing more is written. Otherwise the
        // last row is pasted here, because no newline followed it to trigger the paste inside the
        // loop.
        if (!lastToken.equals(ROW_SEPARATOR))
            pasteRow (lastToken, curRow, col);
    }

    /** paste contents of row to effected model */
    private void pasteRow (String rowData, int row, int col)
    {
        String curToken, lastToken="";

        // Uses the same scheme as paste, but with tabs. For "a\t\tb" at column 0 the cells get a,
        // an empty string and b in columns 0, 1 and 2.
        StringTokenizer colTokenizer = new StringTokenizer(rowData, COL_SEPARATOR, true);
        int curCol = col;
        while (colTokenizer.hasMoreTokens())
        {
            curToken = colTokenizer.nextToken();
            if (curToken.equals (COL_SEPARATOR))
            {
                if (lastToken.equals(COL_SEPARATOR))
                    d_theModel.setValueAt ("", row, curCol);
                else
                    d_theModel.setValueAt (lastToken, row, curCol);
                curCol++;
            }
            lastToken = curToken;
        }
        if (!lastToken.equals (COL_SEPARATOR))
            d_theModel.setValueAt (lastToken, row, curCol);
    }

    // TableModel Interface -----------------------------------------------
    public int getRowCount ()
    {
        return d_theModel.getRowCount();
    }

    public int getColumnCount ()
    {
        return d_theModel.getColumnCount();
    }

    public String getColumnName (int columnIndex)
    {
        return d_theModel.getColumnName (columnIndex);
    }

    public Class getColumnClass
                    (int columnIndex)
    {
        return d_theModel.getColumnClass (columnIndex);
    }

    public boolean isCellEditable
                    (int         rowIndex,
                     int         columnIndex)
    {
        return d_theModel.isCellEditable (rowIndex, columnIndex);
    }

    public Object getValueAt
                    (int rowIndex,
                     int columnIndex)
    {
        return d_theModel.getValueAt (rowIndex, columnIndex);
    }

    public void setValueAt
                    (Object      aValue,
                     int         rowIndex,
                     int         columnIndex)
    {
        d_theModel.setValueAt (aValue, rowIndex, columnIndex);
    }

    public void addTableModelListener
                    (TableModelListener l)
    {
        d_theModel.addTableModelListener (l);
    }

    public void removeTableModelListener
                    (TableModelListener l)
    {
        d_theModel.removeTableModelListener (l);
    }

// TableModel Interface -----------------------------------------------

// Data Members -------------------------------------------------------
    private final TableModel d_theModel;
}
