package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import melvotra.Intl;
import melvotra.gui.Command;
import melvotra.gui.ContextMenu;
import melvotra.gui.ContextMenuListener;
import melvotra.gui.ContextMenuModel;
import melvotra.gui.Modifiable;
import melvotra.gui.Validateable;
import melvotra.gui.guiDialog;
import melvotra.gui.guiUtil;
import melvotra.io.ObjectSelection;
import melvotra.units.UnitDouble;
import melvotra.util.BitOptions;
import melvotra.util.Pair;

/**
 * An implementation extending JTable which uses the TableModel provided for cell data and can
 * show an extra blank row for adding new rows. It also provides additional support for sorting
 * columns, row headers, clipboard operations and a context menu.
 *
 * It adds the following options:
 * <ul>
 *  <li>CAN_SORT_NONE: allows columns to have no sort</li>
 *  <li>CAN_SORT_ASCENDING: allows columns to be sorted ascending</li>
 *  <li>CAN_SORT_DESCENDING: allows columns to be sorted descending</li>
 *  <li>CAN_SORT_ALL: shortcut to allow all 3 sorting options</li>
 *  <li>CAN_ADD_ROW: allows rows to be added via the gui by typing in the blank row</li>
 *  <li>SHOW_ROW_HEADERS: shows a header on each row</li>
 *  <li>CAN_REMOVE_ROW: offers row removal in the context menu</li>
 * </ul>
 */
public class guiTable extends JTable implements ContextMenuModel, Modifiable, Validateable {

    private static final long serialVersionUID = 1639939847636895425L;

    /**
     * Header renderers that mark the sorted column: HEADER_UP for ascending, HEADER_DOWN for
     * descending. A column sorted with order NONE gets neither.
     */
    public static final CustomHeader HEADER_UP = new CustomHeader("graphics/SpinUp.gif");

    public static final CustomHeader HEADER_DOWN = new CustomHeader("graphics/SpinDown.gif");

    public static final String COMMIT_ADD_ROW_ACTION = "CommitAddRow";
    
    /**
     * These are action map keys. The constructor binds each key to its command's accelerator.
     */
    public static final String CUT_ACTION = "Cut";
    
    public static final String COPY_ACTION = "Copy";
    
    public static final String PASTE_ACTION = "Paste";
    
    public static final String DELETE_ACTION = "Delete";
    
    /**
     * The commands store these key strokes as ACCELERATOR_KEY, and the constructor reads them back
     * into the input map. Changing a constant therefore changes both the menu hint and the
     * binding.
     */
    static public final KeyStroke PASTE_ACCEL = KeyStroke.getKeyStroke( KeyEvent.VK_V, 
        InputEvent.CTRL_DOWN_MASK);
    
    static public final KeyStroke COPY_ACCEL = KeyStroke.getKeyStroke( KeyEvent.VK_C, 
        InputEvent.CTRL_DOWN_MASK);
    
    static public final KeyStroke CUT_ACCEL = KeyStroke.getKeyStroke( KeyEvent.VK_X, 
        InputEvent.CTRL_DOWN_MASK);
    
    static public final KeyStroke DELETE_ACCEL = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0);

    /**
     * Offsets added to a row index when rows move. moveRows and the move commands use them as the
     * direction.
     */
    private static final int ROW_UP = -1;

    private static final int ROW_DOWN = 1;
    
    /**
     * Table sort option that allows the table to be unsorted.
     */
    public static final int CAN_SORT_NONE=1;

    /**
     * ORable table sort option that specifies that ascending column sorting
     * will be available on the configured table. Implicitly
     * requires that at least 1 column in the table implements Comparable.
     */
    public static final int CAN_SORT_ASCENDING=2;

    /**
     * ORable table sort option that specifies that descending column sorting
     * will be available on the configured table. Implicitly requires
     * that at least 1 column in the table implements Comparable.
     */
    public static final int CAN_SORT_DESCENDING=4;

    /**
     * Table sort option that specifies that all sorts are available on the
     * underlying table. Implicitly requires that at least 1 column in the
     * table implements Comparable.
     */
    public static final int CAN_SORT_ALL=CAN_SORT_NONE|CAN_SORT_ASCENDING|
        CAN_SORT_DESCENDING;

    /**
     * Table option that specifies that rows can be added to the table.
     * Implicitly requires that the table use a TableModel that implements
     * ResizableTableModel.
     */
    public static final int CAN_ADD_ROW=8;

    /**
     * Table option that specifies that row headers should be shown along with
     * the table.
     */
    public static final int SHOW_ROW_HEADERS=16;
    
    /**
     * Table option that can allow the contextual listener to show removal of a row.
     * This is only valid if CAN_ADD_ROW is not specified.
     */
    public static final int CAN_REMOVE_ROW=32;

    /**
     * Constant sort order value indicating ascending order.
     */
    public static final int ASCENDING=1;

    /**
     * Constant sort order value indicating descending order.
     */
    public static final int DESCENDING=2;

    /**
     * Constant sort order value indicating NO sort order is active.
     */
    public static final int NONE=0;

    /**
     * Data flavor indicating that data transfered is a TableObjectSelection object.
     */
    private static final DataFlavor GUITABLE_DATA_FLAVOR;

    /**
     * Each table has one instance of each command. The context menu and the input and action maps
     * share these instances, so an action replaced with setPasteAction and similar setters applies
     * everywhere.
     */
    private final guiTable$RemoveRowCmd     d_removeRowCmd;

    private final guiTable$RemoveAllCmd     d_removeAllCmd;

    private final guiTable$InsertRowCmd     d_insertRowCmd;

    private final guiTable$MoveRowUpCmd     d_moveRowUpCmd;

    private final guiTable$MoveRowDownCmd   d_moveRowDownCmd;

    private final guiTable$EnableSortCmd    d_enableSortCmd;

    private final guiTable$CutCmd           d_cutCmd;

    private final guiTable$CopyCmd          d_copyCmd;

    private final guiTable$PasteCmd         d_pasteCmd;
    
    private final guiTable$DeleteCmd        d_deleteCmd;

    // holds the sort statistics for the table
    private SortMod    d_sortMod = new SortMod();

    // the raw model underlying the table
    TableModel    d_baseModel;

    /**
     * Holds a clipboard per column, so that different columns can have different moderators.
     * If there is no lookup for a particular column then the DefaultTableClipboard instance
     * is used.
     */
    private final HashMap<TableColumn, guiTableClipboard> d_clipboards;

    /**
     * Used for any column that has no entry in d_clipboards.
     */
    private final guiTableClipboard          d_defaultClipboard;

    // indicates whether rows can be added via the gui
    private final boolean          d_canAddRow;

    // indicates whether row headers are available
    private final boolean          d_showRowHeaders;

    // row headers
    private final JTable           d_rowHeader;

    // indicates whether the underlying model is resizable
    boolean        d_canResize;

    // holds the template for adding a new row
    private Object[]  d_tempRowValues;

    // flags to indicate that the add row is modified and should be added.
    boolean             d_addRowModified;

    // which sorts are allowed on the table
    int            d_sortOptions;

    // the column last used to sort the table
    private int    d_lastSortColumn;

    // if true, table changes don't resort the table
    private boolean d_delaySort;

    // limit on the number of rows allowed on the table, defaults to Integer.MAX_VALUE
    private int     d_rowLimit = Integer.MAX_VALUE;
    
    // if true, then the popup menu is active, else not
    private boolean d_popup;

    // if true, null values are allowed to be set
    private boolean d_nullValuesAllowed;

    // if modified
    private boolean d_isModified;

    // table options
    private final BitOptions    d_options;

    // columns that are not editable
    private final Set<Integer>  d_uneditableCols;

    /**
     * The string by which table columns are separated in text representations
     * of tabular data (tabs).
     */
    public static final String COL_SEPARATOR = "\t";

    /**
     * The string by which table rows are separated in text representations
     * of tabular data (line feeds).
     */
    public static final String ROW_SEPARATOR = "\n";

    /**
     * Defaults to an empty guiDefaultTableModel with only ascending and descending sorting
     * allowed. The table therefore starts in ascending order.
     */
    public guiTable() {
        this(new guiDefaultTableModel(), CAN_SORT_ASCENDING | CAN_SORT_DESCENDING);
    }

    /**
     * @param model the table model holding the cell data
     * @param options OR'ed table options (CAN_SORT_*, CAN_ADD_ROW, SHOW_ROW_HEADERS, CAN_REMOVE_ROW)
     */
    public guiTable(final TableModel model, final int options) {
        // JTable's constructor calls the overridden setModel, so d_baseModel and d_canResize are
        // already set when super returns. Fields that have initializers, such as d_sortMod, are
        // assigned again after this call. Overrides that run during super(model) see the final
        // fields still unset.
        super(model);

        d_options = new BitOptions(options);

        d_nullValuesAllowed = true;

        d_uneditableCols = new HashSet();

        // column reordering is not supported; it interferes with resorting on the user's column choice
        getTableHeader().setReorderingAllowed( false );
        this.setColumnSelectionAllowed( true );

        d_canAddRow = (options & CAN_ADD_ROW) > 0;
        // d_canResize was set by setModel while super(model) ran. A model that is not a
        // ResizableTableModel is rejected when CAN_ADD_ROW is given.
        if( d_canAddRow && !d_canResize ) {
            throw new IllegalArgumentException(
                "model must implement ResizableTableModel if canAddRow==true");
        }
        if( d_canAddRow ) {
            getTableHeader().setReorderingAllowed( false );
        }
        // Created only after super(model). This is why setEnabled, setRowHeight, setRowMargin and
        // tableChanged must test d_rowHeader for null.
        d_rowHeader = new guiRowHeader( this );
        
        d_showRowHeaders = (options & SHOW_ROW_HEADERS) > 0;

        // Only the three CAN_SORT bits are kept. With none of them, no header listener is added
        // and header clicks never sort.
        d_sortOptions = options & CAN_SORT_ALL;
        if( d_sortOptions > 0 ) {
            getTableHeader().addMouseListener( new guiTable$SortListener(this, this));
        }

        addMouseListener( new ContextMenuListener(this));

        d_clipboards = new HashMap();
        d_defaultClipboard = new DefaultTableClipboard();
        
        // Must come after super(model), because the add row buffer is sized from the column model.
        allocateTempRowValues();

        d_popup =   true;

        // default editor and renderers
        setDefaultEditor(Double.class, new guiTable$guiDoubleEditor());
        setDefaultRenderer(Double.class, new guiTable$guiDoubleRenderer());
        setDefaultRenderer(UnitDouble.class, new guiTable$UnitDoubleRenderer());
        // One ColorTableCell instance is both the renderer and the editor for Color cells.
        ColorTableCell ctc = new ColorTableCell();
        setDefaultRenderer(Color.class, ctc);
        setDefaultEditor(Color.class, ctc);

        // set up commands
        d_removeRowCmd = new guiTable$RemoveRowCmd(this);
        d_removeAllCmd = new guiTable$RemoveAllCmd(this);
        d_insertRowCmd = new guiTable$InsertRowCmd(this);
        d_moveRowUpCmd = new guiTable$MoveRowUpCmd(this);
        d_moveRowDownCmd = new guiTable$MoveRowDownCmd(this);
        d_enableSortCmd = new guiTable$EnableSortCmd(this);
        d_cutCmd = new guiTable$CutCmd(this);
        d_copyCmd = new guiTable$CopyCmd(this);
        d_pasteCmd = new guiTable$PasteCmd(this);
        d_deleteCmd = new guiTable$DeleteCmd(this);
        
        // Picks the first allowed order after NONE. That is ASCENDING for the default options. If
        // no order is allowed, nothing changes.
        setSortOrder( getNextAllowedSortOption(true));

        // getInputMap() returns the WHEN_FOCUSED map, so these shortcuts fire only while the table
        // itself has focus.
        InputMap im = getInputMap();
        ActionMap am = getActionMap();
        
        Action action = getPasteCommand();
        im.put((KeyStroke) action.getValue( Action.ACCELERATOR_KEY), PASTE_ACTION);
        am.put(PASTE_ACTION, action);
        
        action = getCopyCommand();
        im.put((KeyStroke) action.getValue( Action.ACCELERATOR_KEY), COPY_ACTION);
        am.put(COPY_ACTION, action);
        
        action = getCutCommand();
        im.put((KeyStroke) action.getValue( Action.ACCELERATOR_KEY), CUT_ACTION);
        am.put( CUT_ACTION, action);

        action = getDeleteCommand();
        im.put((KeyStroke) action.getValue( Action.ACCELERATOR_KEY), DELETE_ACTION);
        am.put( DELETE_ACTION, action);
    }

    
    
    /**
     * The sort arrows are refreshed once the table becomes displayable.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        updateColumnHeaders();
    }



    /**
     * Updates the column headers and configures the enclosing scroll pane again,
     * for tables that have already been added to a scroll pane.
     */
    public void forceColumnUpdate() {
        updateColumnHeaders();
        super.configureEnclosingScrollPane();
    }



    /**
     * Specifies if a cell allows null values.
     * @param isNullable
     */
    public void setNullValuesAllowed( boolean isNullable ) {
        // Only validateData checks this flag. setValueAt still stores null either way.
        d_nullValuesAllowed = isNullable;
    }
    
    
    public boolean getNullValuesAllowed() {
        return d_nullValuesAllowed;
    }
    
    /**
     * Assign a new paste action to the table.
     * By default the table paste is guiTable$PasteAction.
     * @param action
     */
    public void setPasteAction( BiConsumer<ActionEvent, guiTable> action ) {
        // The default action is a guiTable$PasteAction, supplied by guiTable$PasteCmd.
        d_pasteCmd.setAction(action);
    }
    
    /**
     * Assign a new copy action to the table. 
     * By default the table's copy() is called.
     * @param action
     */
    public void setCopyAction( BiConsumer<ActionEvent, guiTable> action ) {
        d_copyCmd.setAction( action );
    }
    
    /**
     * Assign a new cut action to the table
     * By default the table's cut() is called.
     * @param action
     */
    public void setCutAction( BiConsumer<ActionEvent, guiTable> action ) {
        d_cutCmd.setAction( action );
    }
    
    /**
     * Assign a new delete action to the table
     * By default the table's delete() is called.
     * @param action
     */
    public void setDeleteAction( BiConsumer<ActionEvent, guiTable> action) {
        d_deleteCmd.setAction(action);
    }
    
    /**
     * Allocate a fresh array which is used temporarily to hold the add row's values.
     */
    private void allocateTempRowValues() {
        // The add row's values live in this array, outside the model, until validateData inserts
        // them.
        d_tempRowValues = allocateRow();
        d_addRowModified = false;
    }

    /**
     * @return a new array of the proper size for a row's values.
     */
    final Object[] allocateRow() {
        // The array length is taken from the view's column model. When the column count changes, a
        // new buffer is needed; tableChanged allocates it.
        return new Object[getColumnModel().getColumnCount()];
    }

    /**
     * Autosize columns to fit their headers and contents, keeping the current
     * preferred viewport height.
     * 
     * @return preferred width of the table.
     */
    public int autoSizeColumns() {
        return autoSizeColumns(true, getPreferredScrollableViewportSize().height);
    }

    /**
     * Autosize columns
     * Resets the table columns so they are just wide enough to show the longest data item.
     * @param preferredTableHeight - the preferred height of the viewport.
     * @return preferred width of the table.
     */
    public int autoSizeColumns(int preferredTableHeight) {
        return autoSizeColumns(true, preferredTableHeight);
    }

    /**
     * Autosize columns to fit their headers and contents, keeping the current
     * preferred viewport height.
     *
     * @param avoidHScroll not used.
     * @return preferred width of the table.
     */
    public int autoSizeColumns(boolean avoidHScroll) {
        return autoSizeColumns(true, getPreferredScrollableViewportSize().height);
    }

    /**
     * Autosize columns
     * Resets the table columns so that each header, and optionally each cell, fits.
     * 
     * @param sizedbyContents if true, use the contents of the cells to perform the sizing.
     * @param preferredTableHeight - the preferred height of the viewport.
     * @return preferred width of the table.
     */
    public int autoSizeColumns(boolean sizedbyContents, int preferredTableHeight) {
        return autoSizeColumns(sizedbyContents, preferredTableHeight, null);
    }

    /**
     * Autosize columns
     * Resets the table columns so that each header, and optionally each cell, fits.
     * 
     * @param sizedbyContents if true, use the contents of the cells to perform the sizing.
     * @param preferredTableHeight - the preferred height of the viewport.
     * @param hook to adjust the width of the columns before they are set on the table.
     * @return preferred width of the table.
     */
    public int autoSizeColumns(boolean sizedbyContents, int preferredTableHeight, guiTable$AutoSizeColumnModifier hook) {
        // A scratch label measures String headers that have no header renderer of their own.
        JLabel l = new JLabel();
        for( int col = 0; col < getColumnCount(); ++col ) {
            int columnWidth = 0;
            TableColumn column = getColumnModel().getColumn( col );
            TableCellRenderer renderer = column.getHeaderRenderer();
            Object header = column.getHeaderValue();
            if( renderer != null ) {
                // The header renderer is called with a null table, at row 0 and column 0.
                columnWidth = renderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
            } else // not a renderer
            if( header instanceof String ) {   // purely String header
                l.setText( (String) header );
                // A header that is neither a String nor covered by a renderer starts at width 0.
                // Padding of 20 px is added, so a 60 px label gives 80.
                columnWidth = l.getPreferredSize().width + 20;
            }
            
            // Each cell is measured with its renderer and, if it has one, its editor. The widest
            // result plus 20 px wins.
            if( sizedbyContents ) {
                for( int row = 0; row < getRowCount(); ++row ) {
                    // Get item
                    Object item = getValueAt(row, col);
    
                    // Get item renderer
                    TableCellRenderer cellrenderer = getCellRenderer(row, col);
    
                    // Ask for the components preferred size
                    Component comp = null;
                    if(cellrenderer != null) {
                        comp = cellrenderer.getTableCellRendererComponent(this, item, false, false, row, col);
                        if(comp != null)  {
                            columnWidth = Math.max( columnWidth, comp.getPreferredSize().width+20);
                        }
                    }
    
                    // Get item editor
                    TableCellEditor celleditor = getCellEditor(row, col);
    
                    // Ask for the components preferred size
                    if( celleditor != null ) {
                        comp = celleditor.getTableCellEditorComponent( this, item, false, row, col );
                        if( comp != null ) {
                            columnWidth = Math.max( columnWidth, comp.getPreferredSize().width + 20 );
                        }
                    }
                }
            }
            
            // The hook receives the measured width, and its return value is used unchanged.
            if( hook != null ) {
                columnWidth = hook.preferredWidth(col, columnWidth);
            }
            column.setPreferredWidth( columnWidth );
        }

        // The viewport width follows the sum of the columns' preferred widths. Only the height
        // comes from the caller.
        final Dimension tableSize = getPreferredSize();
        final int prefWidth = tableSize.width;
        setPreferredScrollableViewportSize( new Dimension( prefWidth, preferredTableHeight ) );
        return getPreferredSize().width;
    }

    /**
     * Return an array containing the data in a particular row.
     *
     * @param row index
     * @return Object array of Objects representing each column,
     * or null if no row exists at that index.
     */
    public Object[] getRowData(final int row) {
        // For the add row the live buffer itself is returned, not a copy. Writing into it changes
        // the pending row.
        if( isAddRow(row) ) {
            return d_tempRowValues;
        } else if( row < 0 || row >= getRowCount() ) {
            return null;
        } else {
            final Object[] d = new Object[getColumnCount()];
            for( int i = 0; i < d.length; i++ ) {
                d[i] = getValueAt( row, i );
            }
            return d;
        }
    }

    /**
     * Indicates if an index represents the row used to add new rows.
     * @param row
     * @return true if row is the add row
     */
    public boolean isAddRow(final int row) {
        // This must call super.getRowCount(), because the overridden getRowCount calls isAddRow
        // and would recurse. The add row sits just past the last model row. It appears only while
        // both the model's max rows and d_rowLimit exceed the model row count. For example, 3
        // model rows with a limit of 3 show no add row.
        final int rowCount = super.getRowCount();
        return  d_canAddRow &&
                ( row == rowCount ) &&
                ((ResizableTableModel) d_baseModel).getMaxRows() > rowCount  &&
                ( row < d_rowLimit );
    }

    /**
     * Sets the row limit of the table (used for tables that require a limit)
     * @param rowLimit
     */
    public void setRowLimit(final int rowLimit) {
        // A limit at or below the current row count only hides the add row. Existing rows are not
        // removed.
        d_rowLimit  = rowLimit;
    }

    /**
     * Set a completely new TableModel as the data for
     * this JTable object.
     *
     * @param m TableModel that contains all data.
     */
    @Override
    public void setModel( final TableModel m ) {
        // setModel runs inside JTable's constructor, before field initializers, so d_sortMod may
        // still be null here.
        if( d_sortMod == null ) {
            d_sortMod = new SortMod();
        }
        // The base model is stored and sorted before super.setModel starts its own change
        // handling.
        d_baseModel = m;
        d_canResize = (d_baseModel instanceof ResizableTableModel );
        resort();
        super.setModel( d_baseModel );
    }


    @Override
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();

        // Row headers are installed only when SHOW_ROW_HEADERS was given. The table must also be
        // the view of a JScrollPane's viewport.
        if( !d_showRowHeaders ) return;

        final Container p = getParent();
        if( !(p instanceof JViewport) )
            return;

        final Container gp = p.getParent();
        if( !(gp instanceof JScrollPane) )
            return;

        final JScrollPane scrollPane = (JScrollPane)gp;
        // Make certain we are the viewPort's view and not, for
        // example, the row header for the enclosing scroll pane.
        final JViewport viewport = scrollPane.getViewport();
        if( viewport == null || viewport.getView() != this ) {
            return;
        }

        scrollPane.setRowHeaderView( getRowHeader() );
    }

    @Override
    public void setEnabled(final boolean state) {
        // d_rowHeader is still null while JTable's constructor runs.
        if( d_rowHeader != null ) {
            d_rowHeader.setEnabled(state);
        }
        if( getTableHeader() != null ) {
            getTableHeader().setEnabled(state);
        }
        super.setEnabled(state);
    }


    @Override
    public Color getBackground() {
        // A disabled table takes its parent's background. It returns null when it has no parent.
        if( isEnabled() )
            return super.getBackground();

        Container c = getParent();
        if( c != null )
            return c.getBackground();
        return null;
    }


    /**
     * The row header copies the table's row heights and margin so its rows stay aligned with the
     * table's.
     */
    @Override
    public void setRowHeight(final int row, final int rowHeight) {
        super.setRowHeight(row, rowHeight);
        if( d_rowHeader != null )
            d_rowHeader.setRowHeight(row, rowHeight);
    }
    @Override
    public void setRowHeight(final int rowHeight) {
        super.setRowHeight(rowHeight);
        if( d_rowHeader != null )
            d_rowHeader.setRowHeight(rowHeight);
    }

    @Override
    public void setRowMargin(final int rowMargin) {
        super.setRowMargin(rowMargin);
        if( d_rowHeader != null )
            d_rowHeader.setRowMargin(rowMargin);
    }

    @Override
    public JPopupMenu getContextMenu(final MouseEvent e) {
        // No menu is shown when the table is disabled or after setAllowPopup(false).
        if (!isEnabled())
            return null;
        if (!d_popup)
            return null;

        final int row = this.rowAtPoint(e.getPoint());
        final int col = this.columnAtPoint(e.getPoint());
        // A right-click outside the selection moves the selection to that cell, so the commands
        // act on it. A click inside the selection keeps a multi-cell selection.
        if ((row >= 0) && (col >= 0) && !isCellSelected(row, col)) {
            this.setRowSelectionInterval(row, row);
            this.setColumnSelectionInterval(col, col);
        }

        final List menuItems = new ArrayList();

        // add the standard cut, copy, paste, etc. items
        menuItems.add(d_cutCmd);
        menuItems.add(d_copyCmd);
        menuItems.add(d_pasteCmd);

        // Insert and move are offered only with CAN_ADD_ROW. CAN_REMOVE_ROW alone adds only
        // removal.
        if (canAddRow()) {
            // if the table can add rows, then we can insert them
            menuItems.add(d_insertRowCmd);
            menuItems.add(d_removeRowCmd);
            menuItems.add(d_moveRowUpCmd);
            menuItems.add(d_moveRowDownCmd);
        } else if( d_options.get(CAN_REMOVE_ROW) ) {
            // table may support removing rows but we might not be able to move them
            menuItems.add(d_removeRowCmd);
        }

        return ContextMenu.menuFromCommands(
            (Command[]) menuItems.toArray(new Command[menuItems.size()]));
    }


    /**
     * false suppresses the context menu entirely.
     */
    public void setAllowPopup( final boolean allowPopup ) {
        d_popup = allowPopup;
    }

    /**
     * @return true if this table can add rows.
     */
    public boolean canAddRow() {
        return d_canAddRow;
    }

    /**
     * Returns the row headers to display for this table
     * @return JTable
     */
    public Component getRowHeader() {
    return d_rowHeader;
    }

    /**
     * Return the number of rows in this table including the
     * add row (if present).
     */
    @Override
    public int getRowCount() {
        // The add row counts as one extra row when isAddRow accepts the index just past the model
        // rows.
        int count = super.getRowCount();
        if( isAddRow(count) ) {
            count++;
        }
        return count;
    }

    /**
     * Overriden so that the addRow can be kept separate from the main TableModel
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        if( isAddRow(row) ) {
            return d_tempRowValues[col];
        }
        return super.getValueAt(row, col);
    }

    @Override
    public void setValueAt(Object val, int row, int col) {
        // An empty string is stored as null, for model rows as well as the add row.
        if( "".equals(val) )
            val=null;

        if( isAddRow(row) ) {
            d_tempRowValues[col] = val;
            // The flag stays set while any cell of the add row holds a value.
            d_addRowModified = Arrays.stream(d_tempRowValues).anyMatch(v -> v != null);
            // the add row isn't in the model, so no event repaints the cell
            repaint(getCellRect(row, col, true));
        } else {
            super.setValueAt(val, row, col);
        }
    }

    /**
     * Fix up index for a column.
     */
    @Override
    public int convertColumnIndexToModel(final int colIndex) {
        // For resizable models, indexes past the column model are returned unchanged instead of
        // going through JTable's mapping.
        if( colIndex >= getColumnModel().getColumnCount() && d_canResize ) {
            return colIndex;
        }
        return super.convertColumnIndexToModel(colIndex);
    }

    public guiTable$RemoveRowCmd getRemoveRowCommand() {
        return d_removeRowCmd;
    }
    
    public guiTable$RemoveAllCmd getRemoveAllCommand() {
        return d_removeAllCmd;
    }

    public guiTable$InsertRowCmd getInsertRowCommand() {
        return d_insertRowCmd;
    }

    public guiTable$MoveRowUpCmd getMoveRowUpCommand() {
        return d_moveRowUpCmd;
    }

    public guiTable$MoveRowDownCmd getMoveRowDownCommand() {
        return d_moveRowDownCmd;
    }

    public guiTable$EnableSortCmd getEnableSortCommand() {
        return d_enableSortCmd;
    }



    /**
     * Transpose an two-dimensional array values. 
     * @param d - an m x n array of double
     * @return a transposed result, or d if d or its first row is null
     */
    public static double[][] transpose( double[][] d ) {
        // Every row must be as long as d[0], and d needs at least one row because d[0] is read
        // first. A 2x3 input gives a 3x2 result, with t[j][i] = d[i][j].
        if( d == null || d[0] == null ) {
            return d;
        }
        final double[][] t = new double[d[0].length][d.length];
        for( int rowIndex = 0; rowIndex < d.length; rowIndex++ ) {
            for( int colIndex = 0; colIndex < d[0].length; colIndex++ ) {
                t[colIndex][rowIndex] = d[rowIndex][colIndex];
            }
        }
        return t;
    }


    /**
     * Prevents the table from re-sorting itself when the model changes, so that the table
     * doesn't jump around while many cells are being changed.
     */
    protected void lockSort() {
        // Pair this call with freeSort, preferably in a finally block. freeSort does not resort,
        // so callers resort afterwards.
        this.d_delaySort = true;
    }

    /**
     * Undoes lockSort.
     */
    protected void freeSort() {
        this.d_delaySort = false;
    }

    /**
     * move the selected rows in a particular direction
     * @param direction
     */
    public void moveRows( final int direction ) {
        final int[] rows = this.getSelectedRows();
        if( rows.length == 0 ) return;
        int last = rows.length-1;

        // After sorting, rows[0] is the top of the block and rows[last] the bottom. Nothing moves
        // if the block is already at the top, at the bottom, or directly above the add row, which
        // must stay last.
        Arrays.sort(rows);
        // can't move up or down
        if( (direction == ROW_UP && rows[0] == 0)
            || (direction == ROW_DOWN && (rows[last] == getRowCount()-1 || isAddRow(rows[last]+1) ))
        ) {
            return;
        }
        if( d_canResize ) {
            // A selected add row is never moved. last is lowered so the row is excluded.
            if( isAddRow(rows[last]) ) {
                --last;
            }

            // An IRowMoveable model receives the whole array plus last, and does the move itself.
            if( d_baseModel instanceof IRowMoveable ) {
                ((IRowMoveable )d_baseModel).moveRows(rows, direction, last);
            } else if( d_baseModel instanceof ResizableTableModel ) {
                // Each row's data is read before it is removed. Rows are removed bottom-up so
                // earlier indexes stay valid, then reinserted top-down at index plus direction.
                // For example, moving rows {2,3} up removes 3, removes 2, inserts at 1, then
                // inserts at 2.
                final ResizableTableModel model = (ResizableTableModel) d_baseModel;
                final Object rowVals[][] = new Object[rows.length][];
                // copy each of the rows then remove in reverse order
                for( int i = last; i >= 0; i-- ) {
                    rowVals[i] = getRowData(rows[i]);
                    model.removeRow(rows[i]);
                }
                // insert each row in forward order
                for( int i = 0; i <= last; i++ ) {
                    model.insertRow(rows[i]+direction, rowVals[i]);
                }
            } else {
                throw new RuntimeException(
                    "It should be possible to move rows on a non-resizable guiTable, but that option is not "
                    + "currently implemented.");
            }
            // The moved rows are selected again at their new positions, following the selection
            // mode.
            final ListSelectionModel rowSM = this.getSelectionModel();
            final int selectionType = rowSM.getSelectionMode();
            if( selectionType == ListSelectionModel.SINGLE_SELECTION ) {
                this.setRowSelectionInterval(rows[0]+direction, rows[0]+direction);
            } else if( selectionType == ListSelectionModel.SINGLE_INTERVAL_SELECTION ) {
                this.setRowSelectionInterval(rows[0]+direction, rows[last]+direction);
            } else if( selectionType == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION ) {
                for( int i = 0; i <= last; ++i ) {
                    rowSM.addSelectionInterval(rows[i]+direction, rows[i]+direction);
                }
            } // else nothing
        } else {
            throw new RuntimeException(
                    "It should be possible to move rows on a non-resizable guiTable, but that option is not "
                    + "currently implemented.");
        }
    }
    
    /**
     * Gets the clipboard backing a particular column.
     * @param col
     * @return the column's clipboard, or the default clipboard if none was set
     */
    public guiTableClipboard getClipboard( int col ) {
        // Clipboards are keyed by TableColumn object. A mapping follows its column and is lost if
        // the column model is rebuilt.
        assert(col >=0 && col < getColumnCount());
        final TableColumn tc = getColumnModel().getColumn( col );
        guiTableClipboard clipboard = d_clipboards.get(tc);
        return clipboard != null ? clipboard : d_defaultClipboard;
    }
    
    /**
     * Sets the clipboard backing all columns of a particular class
     * @param classType
     * @param clipboard
     */
    public void setClipboard( Class classType, guiTableClipboard clipboard ) {
        for( int i = 0; i < getColumnCount(); i++ ) {
            // Only the exact column class matches. Subclasses do not.
            if( this.getColumnClass(i).equals(classType) ) {
                setClipboard( i, clipboard);
            }
        }
    }

    /**
     * Set the clipboard backing a particular column.
     * @param col
     * @param clipboard
     */
    public void setClipboard( int col, guiTableClipboard clipboard ) {
        assert(col >=0 && col < getColumnCount());
        final TableColumn tc = getColumnModel().getColumn( col );
        this.d_clipboards.put(tc, clipboard);
    }
    
    /**
     * Set the cell options for a particular column to use a combobox interface
     * to choose between options.
     * @param column
     * @param options
     */
    public <T> void setColumnOptions(int column, @SuppressWarnings("unchecked") T... options) {
        setColumnOptions(column, Arrays.asList(options));
    }
    
    /**
     * Set the options available in a particular column of the table.
     * The cell expects  values of a similar type, with a one-to-one comparison for
     * each value.
     * @param column
     * @param options
     */
    public <T> void setColumnOptions( int column, Collection<T> options ) {
        // The LimitedTableClipboard gets the same options as the combo box and handles pasting
        // into this column.
        ComboBoxTableCell<T> combo = new ComboBoxTableCell( options );
        setClipboard(column, new LimitedTableClipboard(options));
        getColumnModel().getColumn(column).setCellRenderer( combo );
        getColumnModel().getColumn(column).setCellEditor( combo );
    }
    


    /**
     * Sets a function to format values in a particular column of the table.
     * @param column
     * @param format
     * @param parser
     */
    public <T> void setColumnToFormattedNumber( int column, Function<T, String> format, guiTable$FormattedParser<T> parser ) {
        // The renderer and the editor share one format function, so displayed text and edited text
        // match.
        getColumnModel().getColumn(column).setCellRenderer( new guiTable$FormattedNumberRenderer(format) );
        getColumnModel().getColumn(column).setCellEditor( new guiTable$FormattedNumberEditor(format, parser) );
    }
    
    static {
        // The flavor is tied to guiTable$TableObjectSelection. This lets a paste tell a table copy
        // from plain text.
        GUITABLE_DATA_FLAVOR = new DataFlavor( guiTable$TableObjectSelection.class, 
            "guiTable Object Selection");
    }
    
    protected static guiTable$TableObjectSelection getClipboardContents( Transferable contents ) {
        guiTable$TableObjectSelection obj = null;
        
        try {
            // Table data is tried first. Plain text is parsed into a selection only when that
            // flavor is missing. Any IOException yields null, and the caller then pastes nothing.
            obj = (guiTable$TableObjectSelection) contents.getTransferData(
                GUITABLE_DATA_FLAVOR);
        } catch( IOException ex ) {
            ex.printStackTrace();
        } catch( UnsupportedFlavorException ex ) {
            // the data flavor we want is unavailable. Check if we have text:
            try {
                String text = (String) contents.getTransferData(
                    DataFlavor.stringFlavor);
                return parsePastedString(text);
                
            } catch( IOException ex2 ) {
                ex2.printStackTrace();
            } catch( UnsupportedFlavorException ex2 ) {
                ex2.printStackTrace();
            }
        }
        return obj;
    }
    
    private static guiTable$TableObjectSelection parsePastedString( String text ) {
        guiTable$TableObjectSelection  sel = new guiTable$TableObjectSelection();
        int rowIndex = 0;
        // split drops trailing empty strings, so the final line feed written by copy() adds no
        // empty row. Rows are numbered from 0.
        String[] rows = text.split(ROW_SEPARATOR);
        for( String row : rows ) {
            parsePastedRowString(sel, row, rowIndex);
            rowIndex++;
        }
        return sel;
    }
    
    /**
     * Example: a TAB TAB b gives column 0 = a, column 1 = empty, column 2 = b. A trailing tab, as
     * in a TAB b TAB, adds nothing. A leading tab stores an empty string in column 0. An empty row
     * string stores an empty string in column 0.
     */
    private static void parsePastedRowString( guiTable$TableObjectSelection sel, String row, int rowIndex ) {
        StringTokenizer tokenizer;
        int colIndex = 0;
        
        // handle repeated delimiters, which returns "".
        String token = "";
        String previous = "";
        // With returnDelims true, each tab comes back as its own token. Without it, the empty
        // cells between tabs would vanish.
        tokenizer = new StringTokenizer( row, COL_SEPARATOR, true );
        while( tokenizer.hasMoreTokens() ) {
            token = tokenizer.nextToken();
            if( token.equals( COL_SEPARATOR ) ) {
                // delimiter token, so:
                if( previous.equals( COL_SEPARATOR ) ) {
                    // two delimiters in a row: the tokenizer skips the blank cell between them
                    sel.setObject( rowIndex, colIndex, "" );
                } else {
                    // regular token, so use it:
                    sel.setObject( rowIndex, colIndex, previous );
                }
                // bump column index
                colIndex++;
            }
            previous = token;
        }
        // the last token is a cell value unless it's a delimiter
        if( !previous.equals(COL_SEPARATOR) )
            sel.setObject( rowIndex, colIndex, previous );
        
    }
    
    /**
     * Writes obj to a throwaway stream only so that NotSerializableException surfaces for values
     * nested inside the selection.
     */
    private void isValidSerializable( Serializable obj ) throws IOException {
        // test that obj is a valid serializable entity by trying to serialize it
        // into a dummy memory stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream ostream = new ObjectOutputStream(out);
        ostream.writeObject(obj);
    }
    
    /**
     * Gets the currently selected cells, a ranged group of which must be made up
     * of serializable objects in order for the copy to succeed.
     * A system copy is fired to push these values onto the clipboard. A TableObjectSelection
     * is provided as the transfer data, and a primitive string is also sent to the
     * clipboard to cover external copy/paste operations.
     */
    public boolean copy() {
        // Copying needs at least one selected row and one selected column. Otherwise it returns
        // false and leaves the clipboard untouched.
        int[] colArray = getSelectedColumns();
        int[] rowArray = getSelectedRows();

        // if there is no "box" of selected rows and columns, 
        //  then there is no copy available:
        if( (colArray.length == 0)
            || (rowArray.length == 0)
           ) {
            return false;
        }

        // sort the selected rows and columns:
        Arrays.sort( rowArray );
        // Sorted so the first and last entries bound the text block built below.
        Arrays.sort( colArray );

        final guiTable$TableObjectSelection clipboardContent = new guiTable$TableObjectSelection();
        for( final int row : rowArray ) {
            for( final int col : colArray ) {
                // only serializable values (or empty cells) can go on the clipboard
                final Object cell = getValueAt(row,col);
                // Non-serializable values are left out of the object form but still appear in the
                // text form.
                if( cell instanceof Serializable || cell == null ) {
                    clipboardContent.setObject(row, col, (Serializable) cell);
                }
            }
        }

        // generate textString for system clipboard:
        StringBuilder buf = new StringBuilder();
        // The text form covers the whole bounding box from the first to the last selected row and
        // column, including unselected cells inside it. Every cell is followed by a tab and every
        // row by a line feed. For example, cells 1,2 over 3,4 give 1 TAB 2 TAB LF 3 TAB 4 TAB LF.
        int startRow = rowArray[0];
        int endRow = rowArray[rowArray.length-1];
        int startCol = colArray[0];
        int endCol = colArray[colArray.length-1];
        for( int row = startRow; row <= endRow; row++ ) {
            for( int col = startCol; col <= endCol; col++ ) {
                final Object cell = getValueAt(row,col);
                if( cell != null )
                    buf.append( cell );
                // add the col separator after the cell
                buf.append( COL_SEPARATOR );
            }
            // end the row with the row separator
            buf.append( ROW_SEPARATOR );
        }

        try {
            // check that the object is serializable.
            isValidSerializable(clipboardContent);
            // One transferable carries both the object form, under the table flavor, and the text
            // form. It also acts as the clipboard owner.
            final ObjectSelection transferable = new ObjectSelection(clipboardContent,
                buf.toString(), GUITABLE_DATA_FLAVOR);

            final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            systemClipboard.setContents(transferable, transferable);
        } catch( final Exception e ) {
            // Any failure, including a serialization failure, is shown to the user and reported as
            // false.
            guiUtil.showError(getTopLevelAncestor(),
                Intl.intl("Copy Error"),
                Intl.intl(e.getMessage()),
                e);
            return false;
        }
        return true; // copy succeeded
    }

    /**
     * Call copy(), and then clear the cells that were copied from
     * with null
     */
    public boolean cut() {
        // first, run through copy routine:
        if( !copy() ) return false;
        delete();
        return true;
    }

    /**
     * @param row
     * @param column
     * @return a readable name for the cell, for use in messages
     */
    protected String formatCellName(int row, int column) {
        // Rows are shown 1-based, so row 0 reads as Row 1. If the header lookup throws, for
        // example for a bad column index, both numbers are shown 1-based instead.
        try {
            Object colName = getColumnModel().getColumn(column).getHeaderValue();
            return String.format(Intl.intl("Column \"%s\", Row %d"), colName, row+1);
        } catch (Exception e) {
            return String.format(Intl.intl("Column %1$d, Row %2$d"), column + 1, row + 1);
        }
    }

    /**
     * Return true if the value is in the table.
     */
    final boolean isInTable(int row, int col) {
        // The bounds include the add row, because getRowCount counts it.
        return row >= 0 && row < getRowCount() && col >= 0
                && col < getColumnCount();
    }

    public guiTable$DeleteCmd getDeleteCommand() {
        return d_deleteCmd;
    }
    
    public guiTable$CutCmd getCutCommand() {
        return d_cutCmd;
    }


    public guiTable$CopyCmd getCopyCommand() {
        return d_copyCmd;
    }

    public guiTable$TableCommand getPasteCommand() {
        return d_pasteCmd;
    }



    // override of JTable's method
    @Override
    public int convertRowIndexToView( int modelIndex ) {
        // JTable's own row conversions go through SortMod, so selection and editing follow the
        // sorted order.
        return d_sortMod.getSortIndex( modelIndex );
    }

    /**
     * Find the model index of a given view index, using the current sort.
     * @param viewIndex
     * @return the model index
     */
    // override of JTable's method
    @Override
    public int convertRowIndexToModel(int viewIndex) {
        return d_sortMod.getModelIndex( viewIndex );
    }

    /**
     * @return int equal to guiTable.ASCENDING, guiTable.DESCENDING, or guiTable.NONE.
     */
    public int getSortOrder() {
        return d_sortMod.getSortOrder();
    }

    /**
     * @param sortOrder value equal to guiTable.ASCENDING, guiTable.DESCENDING, or guiTable.NONE.
     * If the sort order provided isn't allowed, then no modification is done
     */
    public void setSortOrder( int sortOrder ) {
        // An order that is not allowed is ignored without error.
        if( isSortOrderAllowed(sortOrder) ) {
            resortDir( sortOrder );
            updateColumnHeaders();
        }
    }

    public boolean isSortOrderAllowed( int sortOrder ) {
        // Each order needs its own CAN_SORT bit. For example, options ASCENDING|DESCENDING reject
        // NONE.
        return  ( sortOrder == guiTable.NONE &&
                ( (d_sortOptions & guiTable.CAN_SORT_NONE) > 0 )) ||
                ( sortOrder == guiTable.ASCENDING  &&
                ( (d_sortOptions & guiTable.CAN_SORT_ASCENDING) >0)) ||
                ( sortOrder == guiTable.DESCENDING &&
                ( (d_sortOptions & guiTable.CAN_SORT_DESCENDING) >0));
    }

    /**
     * Set the sort target column of the table.
     *
     * @param col column index of the table.
     * @return true if the sort target was changed, else false.
     */
    public boolean setSortColumn(final int col) {
        // Only columns whose class implements Comparable can be sorted. The previous sort column
        // is remembered so its arrow can be cleared.
        if( !getCanSortColumn(col) )
            return false;
        d_lastSortColumn = d_sortMod.getSortColumn();
        resortCol( col );
        updateColumnHeaders();
        return true;
    }

    /**
     * Indicates if a column can be sorted.
     *
     * @param col column to determine if it can be sorted.
     * @return true if the column can be sorted.
     */
    public boolean getCanSortColumn( int col ) {
        final Class<?> type = getColumnClass( col );
        // A column class of Object is not Comparable, so such a column never sorts.
        return Comparable.class.isAssignableFrom( type );
    }

    /**
     * @return int representing the column number to be sorted.
     */
    public int getSortColumn() {
        return d_sortMod.getSortColumn();
    }

    /**
     * Call this when the sort column changes. Uses the getSortOrder()
     * The previous column requires updating, as well as the current one.
     */
    private void updateColumnHeaders() {
        // d_sortOptions of 0 means no sorting, so no arrows are drawn.
        if( d_sortOptions == guiTable.NONE ) return;
        if( getTableHeader() == null ) {
            System.out.println("Warning: null TableHeader, can't update.");
            return;
        }
        // Both are model columns converted to view indexes. -1 means the column is not shown.
        final int lastViewColumn  = convertColumnIndexToView( d_lastSortColumn );
        final int viewColumn      = convertColumnIndexToView( d_sortMod.getSortColumn() );

        if( lastViewColumn >= 0 ) {
                // null restores the default header renderer.
                getColumnModel().getColumn( lastViewColumn ).setHeaderRenderer(null);
        }

        if( viewColumn >= 0 ) {
            final TableColumn col = getColumnModel().getColumn( viewColumn );
            // With order NONE the new sort column gets no arrow.
            if( d_sortMod.getSortOrder() == ASCENDING) {
                col.setHeaderRenderer( HEADER_UP );
            } else if( d_sortMod.getSortOrder() == DESCENDING) {
                col.setHeaderRenderer( HEADER_DOWN );
            }
        }
        getTableHeader().repaint();
    }

    // resorts the table with the current sort column and order
    final void resort() {
        resort(d_baseModel, d_sortMod.getSortColumn(), d_sortMod.getSortOrder());
    }

    /**
     * Sort the model according to the provided col.
     * Resorting keeps the user's selection if possible.
     *
     * @param col column index of the table.
     */
    private void resortCol(final int col) {
        resort(d_baseModel, col, d_sortMod.getSortOrder());
    }

    private void resortDir(int sortOrder) {
        resort(d_baseModel, d_sortMod.getSortColumn(), sortOrder);
    }

    private void resort(final TableModel sortModel, final int sortCol, final int sortOrder) {
        // The selection is captured as a model index before sorting changes the view mapping. It
        // is converted back afterwards to re-select the same record.
        final int ri = convertRowIndexToModel( getSelectedRow() );

        d_sortMod.sort( sortModel, sortCol, sortOrder );

        // this should now be re-selected
        if( ri >= 0 ) {
            int selected = convertRowIndexToView( ri );
            if( selected >= 0 ) {
                // sort places selected row at new sorted location.
                // Select the sorted row.
                if( getRowCount() > 0 )
                    super.setRowSelectionInterval ( selected, selected );
            }
        }
    }

    /**
     * Advances and gets next sortOrder allowed by the guiTable options.
     *
     * @param isFirstClick - if true then this is a first click of a header and
     * resets the order.
     */
    final int getNextAllowedSortOption(final boolean isFirstClick) {
        // The cycle is NONE, ASCENDING, DESCENDING, NONE, skipping orders that are not allowed.
        // With ASCENDING|DESCENDING, the first click gives ASCENDING, the next DESCENDING, and the
        // next ASCENDING again. Returns NONE when no other order is allowed.
        int startSortOption = isFirstClick ? guiTable.NONE : getSortOrder();
        int nextOption = getNextSortOption( startSortOption );
        while( nextOption != startSortOption ) {
            if( isSortOrderAllowed(nextOption) )
                return nextOption;
            nextOption = getNextSortOption( nextOption );
        }
        return guiTable.NONE;
    }

    /**
     * @param sortOption
     * @return an int containing the next sort option for a table
     */
    private int getNextSortOption( final int sortOption ) {
        // Unknown values map to NONE.
        switch( sortOption ) {
        case NONE:
            return ASCENDING;
        case ASCENDING:
            return DESCENDING;
        case DESCENDING:
        default:
            return NONE;
        }
    }


    /**
     * Monitor the enter key and validate the table data when it's pressed and the add row is
     * underway.
     */
    @Override
    protected boolean processKeyBinding( KeyStroke ks, KeyEvent e, int condition, boolean pressed ) {
        // && binds tighter than ||, so the last-column test applies to Tab only; Enter commits
        // from any column. Returning true consumes the key, so JTable's default Enter or Tab
        // navigation does not also run.
        int selRow = getSelectedRow();
        // validate and shift focus on an addRow.
        if( ( e.getKeyCode() == KeyEvent.VK_ENTER
                || e.getKeyCode() == KeyEvent.VK_TAB && getSelectedColumn() == getColumnCount()-1 )
            && !ks.isOnKeyRelease() && isAddRow(selRow) && ( addRowIsModified() || isEditing()) ) {
            validateData(false,true);
            return true;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Delete the selection. Not undoable.
     */
    public void delete() {
        // give the table the focus so that any combo boxes currently
        // active are done with their business
        this.requestFocus();
        // Sorting is held while cells are cleared. A resort after each setValueAt would move rows
        // under the view indexes still being processed.
        lockSort();
        
        boolean changed = false;
        int[] rows = this.getSelectedRows();
        int colArray[] = getSelectedColumns();
        for( int row : rows ) {
                for( int col : colArray ) {
                    // Uneditable cells and already empty cells are skipped, so resort runs only if
                    // something changed.
                    if( isCellEditable(row, col) && getValueAt(row, col) != null ) {
                        setValueAt(null,row,col);
                        changed = true;
                    }
                }
            }
            freeSort();
            // resort in case the sort column was modified
            if(changed) resort();
    }
    
    /**
     * Sets whether a column is editable or not
     * @param col
     * @param editable
     */
    public void setColumnEditable( int col, boolean editable ) {
        if(! editable ) {
            // Stored as view column indexes, because isCellEditable receives view indexes.
            d_uneditableCols.add(col);
        } else {
            d_uneditableCols.remove(col);
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int colIndex) {
        return super.isCellEditable( rowIndex, colIndex ) 
            && (! d_uneditableCols.contains(colIndex));
    }

    private boolean addRowIsModified() {
        return d_addRowModified;
    }


    /**
     * Clear all the rows of the table. Nothing is removed if the
     * backing model is not resizable.
     */
    public void clearRows(){

        // An open editor is removed first, so its value is not written into a row that is about to
        // go.
        if (isEditing()){
            removeEditor();
        }

        // The range includes the add row, which is cleared rather than removed.
        removeRows(IntStream.range(0, getRowCount()).toArray());
    }
    
    /**
     * Removes all rows from greater than the provided one.
     * @param start
     * @param inclusive if true, then the start row will be deleted too.
     */
    public void removeRowsGreaterThan(int start, boolean inclusive) {
        // Indexes are view rows up to getRowCount(), add row included. For example, start 2
        // exclusive on 5 rows removes rows 3 and 4.
        final int[] rows = IntStream.range(inclusive ? start : start+1, this.getRowCount()).toArray();
        removeRows(rows);
    }
    
    /**
     * Remove the selected rows
     * @param rows array of row indexes to delete.
     */
    public void removeRows(int[] rows) {
        if( !d_canResize ) {
            return; 
        }

        final ResizableTableModel resizableTableModel = (ResizableTableModel) d_baseModel;
        if( rows.length == 0 ) return;

        int last = rows.length - 1;

        // Sorts the caller's array in place. After sorting, a selected add row is the last entry.
        Arrays.sort(rows);
        final int editingInSelection = getEditingRow();

        if( isAddRow(rows[last]) ) {
            // can't remove add row, so clear it instead
                allocateTempRowValues();
                // there's no model-notification of this, so we have to update manually
                repaint();
            last--;
        }

        // convert view indexes to model indexes
        final int[] modRows = new int[last+1];
        for( int i = 0; i < modRows.length; i++ ) {
            // Indexes are converted before any removal, while the view mapping still matches. An
            // edit in a row being removed is cancelled so its value is not written back later.
            modRows[i] = convertRowIndexToModel(rows[i]);
            if( rows[i] == editingInSelection) {
                this.getCellEditor().cancelCellEditing();
            }
        }
        // Under a sort, converted indexes can be out of order. They are removed highest first so
        // the remaining ones stay valid.
        Arrays.sort(modRows);
        for( int i = last; i >= 0; i-- ) {
            resizableTableModel.removeRow(modRows[i]);
        }

        // The first removed position is selected again if a row still exists there.
        if( rows[0] >= 0 && rows[0] < getRowCount()) {
            this.setRowSelectionInterval(rows[0], rows[0]);
        }
        // reset the row based on any sort
        this.resort();
    }

     /**
     * Remove the rows currently selected in the table. Rows are removed from
     * bottom to top. If the table model does not implement ResizableTableModel,
     * no action is taken.
     */
    public void removeSelectedRows() {
        removeRows(getSelectedRows());
    }


    /**
     * Validates the table data. If a commit is pending, the current edit is stopped
     * and a modified add row is inserted into the model.
     *
     * @param showError if true, a message is shown for an invalid cell.
     * @param commitIsPending if true, stop editing, commit the add row and select an invalid cell.
     * @return boolean FALSE if there was an error.
     */
    @Override
    public boolean validateData(final boolean showError, final boolean commitIsPending) {
        if( commitIsPending ) {
            final TableCellEditor te = getCellEditor();
            // stopCellEditing commits the edited value, into d_tempRowValues when the add row is
            // being edited, before the add row is inserted below. If the editor refuses the value,
            // nothing is inserted.
            if( te != null && !te.stopCellEditing() ) {
                final int row = getEditingRow();
                final int col = getEditingColumn();
                flagInvalidCell(row, col, showError, commitIsPending,
                String.format( Intl.intl("Invalid value in cell, [%s]."), formatCellName(row, col)));
                return false;
            } else
            // Is an add row pending?
            if( d_canAddRow && d_canResize && d_addRowModified) {
                ((ResizableTableModel) d_baseModel).insertRow(getRowCount()-1, d_tempRowValues);
                // getRowCount()-1 was the add row's index, which equals the model's row count, so
                // the new row is appended. A fresh buffer is then allocated so later edits go to a
                // new array, not the one just handed to the model.
                allocateTempRowValues();
                // move the selection to the new add row
                setRowSelectionInterval(getRowCount()-1, getRowCount()-1);
                // also shift focus over to the 1st column
                if( getSelectedColumn() ==  getColumnCount()-1) {
                    // When the selection is on the last column, it moves to column 0 of the new
                    // add row.
                    setColumnSelectionInterval(0, 0);
                }

            } // else no changes to add rows and no edits, so nothing left to be validated:
        }

        // perform additional validation:
        if(!d_nullValuesAllowed) {
            // Only model rows are checked, because the add row is not in the model. The scan stops
            // at the first null it finds, row by row.
            TableModel model = this.getModel();
            for( int i = 0; i < model.getRowCount(); i++ ) {
                for( int j = 0; j < model.getColumnCount(); j++ ) {
                    if( model.getValueAt(i,j) == null ) {
                        final int viewRow = convertRowIndexToView(i);
                        flagInvalidCell(viewRow, j, showError, commitIsPending,
                        String.format(Intl.intl("Error: Blank value in cell, [%s]."), formatCellName(viewRow,j)));
                        return false;
                    }    
                }
            }
        }
        return true;
    }

    /**
     * Overriden to reset the add row on structure changes, resort, and
     * refresh the row headers.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // A first row of -1 (TableModelEvent.HEADER_ROW) marks a structure change. The add row
        // buffer is rebuilt for the new column count and its contents are dropped.
        if( e.getFirstRow() == -1 ) {
            allocateTempRowValues();
        }

        // Skipped while lockSort is in effect. The caller resorts once at the end.
        if( !d_delaySort )
            resort();

        if( d_rowHeader != null ) {
            d_rowHeader.revalidate();
            d_rowHeader.repaint();
        }
        // Any model event marks the table modified. setModified(false) resets the flag.
        d_isModified = true;
    }


    @Override
    public void setRowSelectionInterval(int row0, int row1) {
        super.setRowSelectionInterval( row0, row1);
    }


    @Override
    public Component prepareEditor( TableCellEditor editor, int row, int col )
    {
        final Component comp = super.prepareEditor( editor, row, col );
        // Text editors start with their contents selected, so typing replaces the value.
        if( comp instanceof JTextComponent ) {
            ((JTextComponent) comp).selectAll();
        }
        // Editors and renderers follow the table's enabled state, so a disabled table shows
        // disabled cells.
        comp.setEnabled(isEnabled());
        return comp;
    }


    @Override
    public Component prepareRenderer(final TableCellRenderer renderer, int row, int col )
    {
        final Component comp = super.prepareRenderer( renderer, row, col );
        comp.setEnabled(isEnabled());
        return comp;
    }

    /**
     * Lets cells with combobox editors take the focus when editing is started
     * by a keystroke.
     */
    @Override
    public boolean getSurrendersFocusOnKeystroke() {
        // Only combo-box editors take focus on a keystroke. Other editors leave focus on the
        // table.
        return getEditorComponent() instanceof JComboBox;
    }
    
    /**
     * Creates an editor for numbers of the given type. Values are accepted only if
     * they pass the filter.
     * @param type the number class
     * @param filter test for acceptable values
     * @param nullAllowed if true, empty values are accepted
     * @return validation editor for the given type.
     */
    public static <T extends Number> guiTable$ValidatedNumberEditor<T> newNumberEditor(final Class<T> type, 
        Predicate<T> filter, boolean nullAllowed) {
        final Function format;
        final guiTable$FormattedParser parse;
        // The test is type.isAssignableFrom(X), so the first matching branch wins; Number.class
        // gets the Integer editor. Any other type throws IllegalArgumentException.
        if(type.isAssignableFrom(Integer.class)) {
            format = (Function<Number, String>) ((n) -> Integer.toString(((Integer) n).intValue()));
            parse = ((s) -> Integer.parseInt(s));
        } else if(type.isAssignableFrom(Byte.class)) {
            format = (Function<Number, String>) ((n) -> Byte.toString(((Byte) n).byteValue()));
            parse = ((s) -> Byte.parseByte(s));
        } else if(type.isAssignableFrom(Short.class)) {
            format = (Function<Number, String>) ((n) -> Short.toString(((Short) n).shortValue()));
            parse = ((s) -> Short.parseShort(s));
        } else if(type.isAssignableFrom(Long.class)) {
            format = (Function<Number, String>) ((n) -> Long.toString(((Long) n).longValue()));
            parse = ((s) -> Long.parseLong(s));
        } else if(type.isAssignableFrom(Float.class)) {
            format = (Function<Number, String>) ((n) -> Float.toString(((Float) n).floatValue()));
            parse = ((s) -> Float.parseFloat(s));
        } else if(type.isAssignableFrom(Double.class)) {
            format = (Function<Number, String>) ((n) -> Double.toString(((Double) n).doubleValue()));
            parse = ((s) -> Double.parseDouble(s));
        } else {
            throw new IllegalArgumentException();
        }
        // The format function casts to the exact boxed class. A value of another Number subclass
        // in the cell throws ClassCastException when editing starts.
        return new guiTable$ValidatedNumberEditor(format, parse, filter, nullAllowed);
    }

    /**
     * Activates an invalid object within the table, and possibly displays
     * a message telling the user which cell has the invalid input.
     * @param row
     * @param col
     * @param showMessage
     * @param focus
     * @param message
     */
    public void flagInvalidCell( int row, int col, boolean showMessage, boolean focus, String message  ) {
        // 1- attempt to make cell at focus in the selection
        if( focus ) {
            // The enclosing tab, if any, is brought forward first so the flagged cell is visible.
            final Pair<JTabbedPane, Component> tabfind = guiUtil.findTab(this);
            if( tabfind != null ) {
                tabfind.v1.setSelectedComponent(tabfind.v2);
            }
            this.requestFocus();
            if( getRowSelectionAllowed() ) {
                // -1 selects all rows here, and all columns below. Other out-of-range indexes
                // leave the selection unchanged.
                if( row == -1 ) {
                    // select all rows (when no cell could be isolated)
                    setRowSelectionInterval(0, getRowCount()-1);
                } else if( row >= 0 && row < getRowCount() ) {
                    setRowSelectionInterval( row, row);
                }
            }
            if( getColumnSelectionAllowed() ) {
                if( col == -1 ) {
                    // select all columns
                    setColumnSelectionInterval(0, getColumnCount()-1);
                } else if( col >= 0 && col < getColumnCount() ) {
                    setColumnSelectionInterval( col, col );
                }
            }
        }
        // 2- provide a message for the invalid modification
        if( showMessage ) {
            // The message is parented to the nearest enclosing Window, which may be null.
            guiDialog.showInvalidEntryMessage( (Window) SwingUtilities.getAncestorOfClass(Window.class, this), message );
        }
    }

    public void addValueChangedListener( final String propertyName ) {
        // The listener is registered on the model present now; a later setModel does not carry it
        // over. With null old and new values, the change is always fired.
        getModel().addTableModelListener( e -> {
                firePropertyChange(propertyName, null, null);
        });

    }

    @Override
    public boolean isModified() {
        return d_isModified;
    }

    @Override
    public void setModified(boolean state) {
        d_isModified = state;
    }

}
