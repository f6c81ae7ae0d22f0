/*
 * JTable with clipboard, row-editing and validation support on top of any TableModel. When the
 * model is a ResizableTableModel and CAN_ADD_ROW is set, a blank add row is shown after the last
 * model row. Its values live in d_tempRowValues until validateData inserts them into the model,
 * which Enter, Tab in the last column, or the insert row command trigger. Copy writes both a
 * serialized cell grid and tab/newline text to the system clipboard. Paste reads either back
 * through getClipboardContents and per-column paste handlers. Row commands, a context menu, an
 * optional row header and null-value validation make up the rest.
 */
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.BiConsumer;
import java.util.function.Function;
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
import javax.swing.table.TableColumnModel;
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
 * Supports Double and UnitDouble.<br>
 * See {@link #canAddRow()}
 */
public class leanGuiTable extends JTable implements ContextMenuModel, Modifiable, Validateable {
    static final long serialVersionUID = 1L;

    /**
     * Keys under which the constructor stores the keyboard bindings in the input and action maps.
     */
    public static final String
            COMMIT_ADD_ROW_ACTION = "CommitAddRow",
            CUT_ACTION = "Cut",
            COPY_ACTION = "Copy",
            PASTE_ACTION = "Paste",
            DELETE_ACTION = "Delete";

    /**
     * Ctrl+V, Ctrl+C and Ctrl+X, plus Delete with no modifier. Each is stored on its command and
     * read back when the bindings are made.
     */
    public static final KeyStroke
            PASTE_ACCEL = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK),
            COPY_ACCEL = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
            CUT_ACCEL = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK),
            DELETE_ACCEL = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /**
     * Offsets passed to moveRows; the move commands pass the same -1 and 1 as literals.
     */
    private static final int ROW_UP = -1, ROW_DOWN = 1;

    /**
     * Each option is a separate bit, so options combine with |. For example, CAN_SORT_ALL is 1|2|4
     * = 7, and CAN_ADD_ROW|SHOW_ROW_HEADERS is 8|16 = 24.
     */
    public static final int CAN_SORT_NONE = 1 << 0,
            CAN_SORT_ASCENDING = 1 << 1,
            CAN_SORT_DESCENDING = 1 << 2,
            CAN_SORT_ALL = CAN_SORT_NONE | CAN_SORT_ASCENDING | CAN_SORT_DESCENDING,
            CAN_ADD_ROW = 1 << 3, // requires a resizable table model
            SHOW_ROW_HEADERS = 1 << 4,
            CAN_REMOVE_ROW = 1 << 5;

    /**
     * Flavor under which copy stores the object grid. getClipboardContents asks for it before
     * falling back to plain text.
     */
    private final static DataFlavor GUITABLE_DATA_FLAVOR = new DataFlavor(guiTable$TableObjectSelection.class,
            "guiTable Object Selection");

    private final leanGuiTable$RemoveRowCmd d_removeRowCmd;
    private final leanGuiTable$RemoveAllCmd d_removeAllCmd;
    private final leanGuiTable$InsertRowCmd d_insertRowCmd;
    private final leanGuiTable$MoveRowUpCmd d_moveRowUpCmd;
    private final leanGuiTable$MoveRowDownCmd d_moveRowDownCmd;

    private final leanGuiTable$CutCmd d_cutCmd;
    private final leanGuiTable$CopyCmd d_copyCmd;
    private final leanGuiTable$PasteCmd d_pasteCmd;
    private final leanGuiTable$DeleteCmd d_deleteCmd;

    /**
     * Model that row insertion, removal and moves cast to ResizableTableModel; setModel keeps it
     * current.
     */
    TableModel d_baseModel;

    /**
     * Paste handlers keyed by TableColumn object rather than by index. Columns without an entry
     * use d_defaultClipboard.
     */
    private final HashMap<TableColumn, leanGuiTable$ILeanGuiTableClipBoard> d_clipboards;
    
    private final leanGuiTable$ILeanGuiTableClipBoard d_defaultClipboard;

    private final boolean d_canAddRow;
    private final boolean d_showRowHeaders;
    /**
     * Created for every table, but placed in a scroll pane only when SHOW_ROW_HEADERS is set. It
     * is null until the constructor assigns it, so overrides that may run before then check for
     * null.
     */
    private final JTable d_rowHeader;

    /**
     * True when the current model is a ResizableTableModel. When false, insert, remove and move
     * have no effect or fail.
     */
    boolean d_canResize;

    /**
     * Values of the add row, one slot per column of the column model. They are not part of the
     * table model until committed.
     */
    private Object [] d_tempRowValues;

    /**
     * True while any add-row cell holds a non-null value.
     */
    boolean d_addRowModified;

    /**
     * Upper bound on the add row's index, checked in isAddRow.
     */
    private final int d_rowLimit = Integer.MAX_VALUE;

    private boolean d_allowPopup;
    private boolean d_nullValuesAllowed;
    /**
     * Set by every model event in tableChanged and cleared only through setModified.
     */
    private boolean d_isModified;

    private final BitOptions d_options;

    /**
     * Separators used both for the text form written by copy and for parsing pasted text.
     */
    public static final String COL_SEPARATOR = "\t";
    public static final String ROW_SEPARATOR = "\n";

    /////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////
    
    public leanGuiTable(TableModel model, int options) {
        // super(model) calls the overridden setModel, so d_baseModel and d_canResize are already
        // set when CAN_ADD_ROW is checked below.
        super(model);
        
        d_options = new BitOptions(options);
        d_nullValuesAllowed = true;
        d_uneditableCols = new HashSet<>();
        d_contextActions = new HashMap<>();

        getTableHeader().setReorderingAllowed(false);
        setColumnSelectionAllowed(true);

        d_canAddRow = (options & CAN_ADD_ROW) > 0;
        // Committing an add row needs insertRow, so CAN_ADD_ROW with a plain TableModel is
        // rejected.
        if (d_canAddRow && !d_canResize) {
            throw new IllegalArgumentException("model must implement ResizableTableModel if canAddRow==true");
        }
        if (d_canAddRow) {
            getTableHeader().setReorderingAllowed(false);
        }

        d_rowHeader = new leanGuiTable$guiRowHeader(this);
        d_showRowHeaders = (options & SHOW_ROW_HEADERS) > 0;

        addMouseListener(new ContextMenuListener(this));

        d_clipboards = new HashMap<TableColumn, leanGuiTable$ILeanGuiTableClipBoard>();
        d_defaultClipboard = new leanGuiTable$DefaultLeanTableClipboard();

        // Sized to the column model, which super(model) has already built from the model's
        // columns.
        allocateTempRowValues();
        d_allowPopup = true;

        // Class-based defaults: Double cells use guiTable's editor and renderer, UnitDouble cells
        // get a renderer only, and Color cells use one ColorTableCell as both renderer and editor.
        setDefaultEditor(Double.class, new guiTable$guiDoubleEditor());
        setDefaultRenderer(Double.class, new guiTable$guiDoubleRenderer());

        setDefaultRenderer(UnitDouble.class, new guiTable$UnitDoubleRenderer());

        // SET DEFAULT COLOR RENDERER
        ColorTableCell colorEditor = new ColorTableCell();
        setDefaultRenderer(Color.class, colorEditor);
        setDefaultEditor(Color.class, colorEditor);

        d_removeRowCmd = new leanGuiTable$RemoveRowCmd(this);
        d_removeAllCmd = new leanGuiTable$RemoveAllCmd(this);
        d_insertRowCmd = new leanGuiTable$InsertRowCmd(this);
        d_moveRowUpCmd = new leanGuiTable$MoveRowUpCmd(this);
        d_moveRowDownCmd = new leanGuiTable$MoveRowDownCmd(this);

        d_cutCmd = new leanGuiTable$CutCmd(this);
        d_copyCmd = new leanGuiTable$CopyCmd(this);
        d_pasteCmd = new leanGuiTable$PasteCmd(this);
        d_deleteCmd = new leanGuiTable$DeleteCmd(this);

        InputMap inputMap = getInputMap();
        ActionMap actionMap = getActionMap();

        // Each binding maps the command's own accelerator to the command object. Callbacks swapped
        // in later with setPasteAction and the like therefore also run from the keyboard.
        inputMap.put((KeyStroke) getPasteCommand().getValue(Action.ACCELERATOR_KEY), PASTE_ACTION);
        actionMap.put(PASTE_ACTION, getPasteCommand());

        inputMap.put((KeyStroke) getCopyCommand().getValue(Action.ACCELERATOR_KEY), COPY_ACTION);
        actionMap.put(COPY_ACTION, getCopyCommand());

        inputMap.put((KeyStroke) getCutCommand().getValue(Action.ACCELERATOR_KEY), CUT_ACTION);
        actionMap.put(CUT_ACTION, getCutCommand());

        inputMap.put((KeyStroke) getDeleteCommand().getValue(Action.ACCELERATOR_KEY), DELETE_ACTION);
        actionMap.put(DELETE_ACTION, getDeleteCommand());
    };

    @Override
    public void addNotify() {
        super.addNotify();
    }

    public void forceColumnUpdate() {
        // Calls JTable's version directly, so the column header is configured but the row header
        // is not installed again.
        super.configureEnclosingScrollPane();
    }

    /////////////////////////////////////////////////
    // Options
    /////////////////////////////////////////////////

    /**
     * Whether null cell values are accepted, default is true. If false,
     * validateData flags the first null cell found in the model.
     */
    public void setNullValuesAllowed(boolean nullValuesAllowed) {
        d_nullValuesAllowed = nullValuesAllowed;
    }

    public boolean getNullValuesAllowed() {
        return d_nullValuesAllowed;
    }

    ////////////////////////////////////////
    // context actions
    ////////////////////////////////////////
    
    public void setPasteAction(BiConsumer<ActionEvent, leanGuiTable> action) {
        // Changes what both the Paste menu item and Ctrl+V run, since they share d_pasteCmd.
        d_pasteCmd.setAction(action);
    }
    
    public void setCopyAction(BiConsumer<ActionEvent, leanGuiTable> action) {
        d_copyCmd.setAction(action);
    }
    
    public void setCutAction(BiConsumer<ActionEvent, leanGuiTable> action) {
        d_cutCmd.setAction(action);
    }
    
    public void setDeleteAction(BiConsumer<ActionEvent, leanGuiTable> action) {
        d_deleteCmd.setAction(action);
    }

    ////////////////////////////////////////
    // add row methods
    ////////////////////////////////////////

    private void allocateTempRowValues() {
        // allocate parameter objects
        d_tempRowValues = allocateRow();
        // With a fresh array, the add row also starts unmodified.
        d_addRowModified = false;
    }

    final Object[] allocateRow() {
        // One slot per column of the column model.
        return new Object[getColumnModel().getColumnCount()];
    }

    ////////////////////////////////////////
    // autosizing methods
    ////////////////////////////////////////

    /**
     * Attempt to autosize the columns of this table. Runs through all cells and
     * looks up their renderers/editors and trys to use those guis to calculate
     * the preferred sizing. If you only wish to base the sizing on the column
     * headers or would like to use renderers/editors that are expensive to
     * create (i.e. combo boxes with lots of entries) then use
     * {@link #autoSizeColumns(boolean, int)}.
     * 
     * @return preferred width of guiTable
     */
    public int autoSizeColumns() {
        // Keeps the current preferred viewport height and sizes the columns from headers and
        // cells.
        return autoSizeColumns(true, getPreferredScrollableViewportSize().height);
    }

    public int autoSizeColumns(int scrollViewportSizeY) {
        return autoSizeColumns(true, scrollViewportSizeY);
    }

    /**
     * Attempt to autosize the columns of this table. Use the cellSizing
     * parameter to specify if cell sizes are calculated. Runs through all cells
     * and looks up their renderers/editors and trys to use those guis to
     * calculate the preferred sizing.
     */
    public int autoSizeColumns(boolean cellSizing, int scrollViewportSizeY) {
        JLabel labelPrototype = new JLabel();
        // autoread column widths
        for (int column = 0; column < getColumnCount(); column++) {
            // a renderer can be used for drawing the header's cell
            TableColumn tableColumn = getColumnModel().getColumn(column);
            TableCellRenderer headerCellRenderer = tableColumn.getHeaderRenderer();
            Object headerValue = tableColumn.getHeaderValue();
            int width = 0;
            // Header width is the header renderer's preferred width, or, for a plain String
            // header, a label's width plus 20 pixels. It is 0 when neither applies.
            if (headerCellRenderer != null) {
                Component headerComponent = headerCellRenderer.getTableCellRendererComponent(null, tableColumn
                        .getHeaderValue(), false, false, 0, 0);
                width = headerComponent.getPreferredSize().width;
            }
            // if the header value is not a string the width cannot be calculated using a label
            else if (headerValue instanceof String) {
                labelPrototype.setText((String) headerValue);
                width = labelPrototype.getPreferredSize().width + 20;
            }
            // Each row, the add row included, can widen the column to its renderer's or editor's
            // preferred width plus 20. Example: a header label of 60 px gives 80, a renderer at 95
            // px raises it to 115, and an editor at 70 px leaves 115.
            if (cellSizing) {
                // check column width
                for (int row = 0; row < getRowCount(); row++) {
                    Object cellValue = getValueAt(row, column);
                    TableCellRenderer cellRenderer = getCellRenderer(row, column);
                    if (cellRenderer != null) {
                        Component rendererComp = cellRenderer.getTableCellRendererComponent(this, cellValue, false,
                                false, row, column);
                        if (rendererComp != null)
                            width = Math.max(width, rendererComp.getPreferredSize().width + 20); // make
                                                                                                 // room
                                                                                                 // for
                                                                                                 // borders
                    }
                    // check column table editor
                    TableCellEditor cellEditor = getCellEditor(row, column);
                    if (cellEditor != null) {
                        Component editorComp = cellEditor.getTableCellEditorComponent(this, cellValue, false, row,
                                column);
                        if (editorComp != null)
                            width = Math.max(width, editorComp.getPreferredSize().width + 20); // make
                                                                                               // room
                                                                                               // for
                                                                                               // borders
                    }
                }
            }
            // After every column is sized, the viewport is set to the table's new preferred width
            // and the given height, and that width is returned.
            tableColumn.setPreferredWidth(width);
        }
        // configure the scrollable viewport
        setPreferredScrollableViewportSize(new Dimension(getPreferredSize().width, scrollViewportSizeY));
        return getPreferredSize().width;
    }

    ////////////////////////////////////////
    // getRow methods
    ////////////////////////////////////////

    /** @return the values of the given row, or null if the row is not in the table */
    public Object[] getRowData(int row) {
        // The add row returns d_tempRowValues itself, so writes to the result change the add row.
        // Other rows get a new array of values in view order.
        if (isAddRow(row)) {
            return d_tempRowValues;
        } else if (row < 0 || row >= getRowCount()) {
            return null;
        } else {
            Object[] rv = new Object[getColumnCount()];
            for (int ii = 0; ii < rv.length; ii++) {
                rv[ii] = getValueAt(row, ii);
            }
            return rv;
        }
    }

    /**
     * return true if this row is the blank add row at the end of the
     * table. <br>
     * It is safe to call this with any row number
     */
    public boolean isAddRow(int row) {
        // Uses JTable's getRowCount, which counts model rows only, because the override below
        // calls this method. Example: with 5 model rows and getMaxRows() 10, row 5 is the add row
        // and getRowCount() is 6. With getMaxRows() 5 there is no add row. The cast is reached
        // only when d_canAddRow is true.
        int modelRowCount = super.getRowCount();
        return d_canAddRow && row == modelRowCount && ((ResizableTableModel) d_baseModel).getMaxRows() > modelRowCount
                && row < d_rowLimit;
    }

    /** Also installs the row headers in the enclosing scroll pane */
    @Override
    protected void configureEnclosingScrollPane() {
        // JTable installs the column header first. The row header follows only for
        // SHOW_ROW_HEADERS tables that are the view of a scroll pane's viewport.
        super.configureEnclosingScrollPane();

        if (!d_showRowHeaders)
            return;
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
                scrollPane.setRowHeaderView(getRowHeader());
            }
        }
    }

    /** Adds row header control */
    public void setEnabled(boolean enabled) {
        // The row header and the column header follow the table's enabled state. The null check
        // covers calls made before the row header exists.
        if (d_rowHeader != null) {
            d_rowHeader.setEnabled(enabled);
        }
        if (getTableHeader() != null) {
            getTableHeader().setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public Color getBackground() {
        // A disabled table shows its parent's background, or null when it has no parent.
        if (isEnabled())
            return super.getBackground();
        else {
            Container parent = getParent();
            return parent != null ? parent.getBackground() : null;
        }
    }

    public void setRowHeight(int row, int rowHeight) {
        // Row heights are mirrored onto the row header so its labels stay aligned with the table
        // rows.
        super.setRowHeight(row, rowHeight);
        if (d_rowHeader != null)
            d_rowHeader.setRowHeight(row, rowHeight);
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (d_rowHeader != null)
            d_rowHeader.setRowHeight(rowHeight);
    }

    public void setRowMargin(int rowMargin) {
        super.setRowMargin(rowMargin);
        if (d_rowHeader != null)
            d_rowHeader.setRowMargin(rowMargin);
    }

    ////////////////////////////////////////
    // context menu methods
    ////////////////////////////////////////

    @Override
    public JPopupMenu getContextMenu(MouseEvent e) {
        // No menu is shown when the table is disabled or after setAllowPopup(false).
        if (!isEnabled() || !d_allowPopup)
            return null;

        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        // if row is not part of selection, clear selection and set it
        if (row >= 0 && col >= 0 && !isCellSelected(row, col)) {
            // Right-clicking a cell outside the selection selects just that cell, so the commands
            // act on it. A click inside the selection keeps it.
            setRowSelectionInterval(row, row);
            setColumnSelectionInterval(col, col);
        }

        List<Command> list = new ArrayList<>();

        list.add(d_cutCmd);
        list.add(d_copyCmd);
        list.add(d_pasteCmd);
        // Add-row tables get insert, remove and move commands. Other tables get remove only when
        // the CAN_REMOVE_ROW bit is set.
        if (canAddRow()) {
            list.add(d_insertRowCmd);
            list.add(d_removeRowCmd);
            list.add(d_moveRowUpCmd);
            list.add(d_moveRowDownCmd);
        } else if (d_options.get(CAN_REMOVE_ROW)) {
            list.add(d_removeRowCmd);
        }

        // put column specific entries here...
        list.addAll(getContextSpecificCommands(col));

        // put any general entries here...
        list.addAll(getGeneralContextCommands());

        // make JPopupMenu with the actions passed to it
        return ContextMenu.menuFromCommands(list.toArray(new Command[list.size()]));
    }

    ////////////////////////////////////////
    // context specific data methods
    ////////////////////////////////////////

    private final Map<Integer, List<Command>> d_contextActions;

    private List<Command> getContextSpecificCommands(int col) {
        // Column-specific commands appear only when exactly one column is selected.
        if (getSelectedColumns().length == 1)
            return d_contextActions.getOrDefault(col, Collections.emptyList());
        else
            return Collections.emptyList();
    }

    public void addContextSpecificAction(int column, Command command) {
        // Commands for the same column accumulate in the order they are added.
        d_contextActions.computeIfAbsent(column, (c) -> new ArrayList<>());
        d_contextActions.get(column).add(command);
    }

    private List<Command> getGeneralContextCommands() {
        // Key -1 holds the general commands; every other key is a column index.
        return d_contextActions.getOrDefault(-1, Collections.emptyList());
    }

    public void addContextAction(Command command) {
        d_contextActions.computeIfAbsent(-1, (c) -> new ArrayList<>());
        d_contextActions.get(-1).add(command);
    }

    /** If you want to clear all general actions that have been added. */
    public void clearContextActions() {
        // Only the general commands are cleared; column-specific lists are kept.
        List<Command> list = d_contextActions.get(-1);
        if (list != null) {
            list.clear();
        }
    }

    ////////////////////////////////////////
    // other methods
    ////////////////////////////////////////

    public void setAllowPopup(boolean allowPopup) {
        d_allowPopup = allowPopup;
    }

    public boolean canAddRow() {
        return d_canAddRow;
    }

    public Component getRowHeader() {
        return d_rowHeader;
    }

    ////////////////////////////////////////
    // overrides
    ////////////////////////////////////////

    @Override
    public int getRowCount() {
        // One extra row for the add row when it is shown.
        int modelRowCount = super.getRowCount();

        if (isAddRow(modelRowCount)) {
            return modelRowCount + 1;
        } else {
            return modelRowCount;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The add row reads from d_tempRowValues; other rows read from the model through JTable.
        if (isAddRow(row)) {
            return d_tempRowValues[column];
        } else {
            return super.getValueAt(row, column);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if ("".equals(value)) // setting the value to blank implies null
        {
            value = null;
        }

        // Add-row edits go only to d_tempRowValues and repaint that one cell. Nothing reaches the
        // model until validateData commits the row.
        if (isAddRow(row)) {
            d_tempRowValues[column] = value;
            // The flag stays set while any cell of the add row holds a value.
            d_addRowModified = Arrays.stream(d_tempRowValues).anyMatch(v -> v != null);
            repaint(getCellRect(row, column, true));
            // whether the value has changed is irrelevant
            return;
        } else {
            super.setValueAt(value, row, column);
        }
    }

    /** On resizable tables, columns beyond the column model map to the same model index. */
    @Override
    public int convertColumnIndexToModel(int viewColumn) {
        // Example: with 3 columns in the column model, view column 5 maps to model column 5.
        if (viewColumn >= getColumnModel().getColumnCount() && d_canResize) {
            return viewColumn;
        }
        return super.convertColumnIndexToModel(viewColumn);
    }

    ////////////////////////////////////////
    // Remove Row command operations
    ////////////////////////////////////////

    public leanGuiTable$RemoveRowCmd getRemoveRowCommand() {
        return d_removeRowCmd;
    }

    public leanGuiTable$RemoveAllCmd getRemoveAllCommand() {
        return d_removeAllCmd;
    }

    public leanGuiTable$InsertRowCmd getInsertRowCommand() {
        return d_insertRowCmd;
    }

    public leanGuiTable$MoveRowUpCmd getMoveRowUpCommand() {
        return d_moveRowUpCmd;
    }

    public leanGuiTable$MoveRowDownCmd getMoveRowDownCommand() {
        return d_moveRowDownCmd;
    }
    

    ////////////////////////////////////////
    // helper functions
    ////////////////////////////////////////

    public static double[][] transpose(double[][] values) {
        // null, or a null first row, is returned unchanged. The result's size comes from the first
        // row, so a 2x3 array becomes 3x2, with rv[2][1] = values[1][2].
        if (values == null || values[0] == null) {
            return values;
        }
        double[][] rv = new double[values[0].length][values.length];
        for (int ii = 0; ii < values.length; ii++) {
            for (int jj = 0; jj < values[0].length; jj++) {
                rv[jj][ii] = values[ii][jj];
            }
        }
        return rv;
    }

    ////////////////////////////////////////
    // move rows operations
    ////////////////////////////////////////

    /** Moves the selected rows one row in the given direction (ROW_UP or ROW_DOWN). */
    public void moveRows(int direction) {
        // With no selection, nothing moves.
        int[] selectedRows = getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        int highIx = selectedRows.length - 1;

        // Holds each moved row's values between removal and reinsertion.
        Object[][] uvec = new Object[selectedRows.length][];

        // Sorting puts the topmost row first and the bottommost last for the boundary checks.
        // Moving up from row 0, or down from the last row or into the add row, does nothing.
        Arrays.sort(selectedRows);

        // Boundary conditions
        if ((direction == ROW_UP && selectedRows[0] == 0)
                ||
                (
                    direction == ROW_DOWN &&
                    (
                        selectedRows[highIx] == getRowCount() - 1 ||
                        isAddRow(selectedRows[highIx] + 1) // Moving the table to the add row
                    )
                )
            )
            return;

        // A selected add row can reach this point only when moving up, and it is then left out of
        // the move. Example moving rows {2,3} up: remove 3 then 2, then insert row 2's values at 1
        // and row 3's at 2. Removing from the bottom keeps the lower indices valid, and inserting
        // in ascending order puts each row at its target.
        if (d_canResize) {
            ResizableTableModel guiTableModel = (ResizableTableModel) d_baseModel;
            
            // don't store the add row
            if (isAddRow(selectedRows[highIx])) highIx--; 
            
            // remove in descending order (keeps selections correct), store values
            for (int ii = highIx; ii >= 0; ii--) {
                uvec[ii] = getRowData(selectedRows[ii]);
                guiTableModel.removeRow(selectedRows[ii]);
            }
            
            // insert rows in ascending order
            for (int ii = 0; ii <= highIx; ii++) {
                guiTableModel.insertRow(selectedRows[ii] + direction, uvec[ii]);
            }

            // The moved rows are selected at their new positions according to the selection mode.
            // In multiple-interval mode each row is added one at a time.
            ListSelectionModel listSelectionModel = getSelectionModel();
            int selectMode = listSelectionModel.getSelectionMode();
            if (selectMode == ListSelectionModel.SINGLE_SELECTION) {
                setRowSelectionInterval(selectedRows[0] + direction, selectedRows[0] + direction);
            } else if (selectMode == ListSelectionModel.SINGLE_INTERVAL_SELECTION) {
                setRowSelectionInterval(selectedRows[0] + direction, selectedRows[highIx] + direction);
            } else if (selectMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
                for (int ii = 0; ii <= highIx; ii++)
                    listSelectionModel.addSelectionInterval(selectedRows[ii] + direction, selectedRows[ii] + direction);
            }
        }
        else {
            // Models that are not a ResizableTableModel end here with a RuntimeException.
            throw new RuntimeException("It should be possible to move rows on a non-resizable guiTable, but that option is not currently implemented.");
        }
    }

    ////////////////////////////////////////
    // cut, copy, paste operations
    ////////////////////////////////////////

    /** Gets the paste clipboard for a given column, or the default clipboard. */
    public leanGuiTable$ILeanGuiTableClipBoard getClipboard(int column) {
        // Looks up the handler by the TableColumn at this view index, so the handler stays with
        // the column object.
        assert (column >= 0 && column < getColumnCount());
        TableColumn tableColumn = getColumnModel().getColumn(column);
        leanGuiTable$ILeanGuiTableClipBoard rv = d_clipboards.get(tableColumn);
        if (rv == null)
            return d_defaultClipboard;
        return rv;
    }

    public void setClipboard(Class columnClass, leanGuiTable$ILeanGuiTableClipBoard clipBoard) {
        for (int ii = 0; ii < getColumnCount(); ii++) {
            // Matches the exact column class only; a column of a subclass keeps its current
            // handler.
            if (getColumnClass(ii).equals(columnClass)) {
                setClipboard(ii, clipBoard);
            }
        }
    }

    public void setClipboard(int column, leanGuiTable$ILeanGuiTableClipBoard clipBoard) {
        assert (column >= 0 && column < getColumnCount());
        TableColumn tableColumn = getColumnModel().getColumn(column);
        d_clipboards.put(tableColumn, clipBoard);
    }

    public <T> void setColumnOptions(int iColumn, T... values) {
        setColumnOptions(iColumn, Arrays.asList(values));
    }

    /** sets values available as column options. Allows filling of options for multiple cells with ctrl-c, ctrl-v. */
    public <T> void setColumnOptions(int iColumn, Collection<T> values) {
        // One ComboBoxTableCell renders and edits the column. A LimitedLeanTableClipboard with the
        // same values makes paste accept only those values.
        ComboBoxTableCell<T> cell = new ComboBoxTableCell<>(values);
        setClipboard(iColumn, new leanGuiTable$LimitedLeanTableClipboard(values));

        getColumnModel().getColumn(iColumn).setCellRenderer(cell);
        getColumnModel().getColumn(iColumn).setCellEditor(cell);
    }


    public <T> void setColumnToFormattedNumber(int iColumn, Function<T, String> formatOperator, guiTable$FormattedParser<T> parseOperator) {

        // The renderer gets only the formatter; the editor gets both the formatter and the parser.
        getColumnModel().getColumn(iColumn).setCellRenderer(new guiTable$FormattedNumberRenderer<>(formatOperator));
        getColumnModel().getColumn(iColumn).setCellEditor(new guiTable$FormattedNumberEditor<>(formatOperator, parseOperator));
    }

    protected static leanGuiTable$TableObjectSelection getClipboardContents(Transferable transferable) {
        // if the clipboard includes a guiTableObjectSelection interpret it directly
        leanGuiTable$TableObjectSelection tableObjectSelection = null;
        try {
            // Tries the object flavor first. An UnsupportedFlavorException falls back to plain
            // text. IOExceptions are printed and leave the result null.
            tableObjectSelection = (leanGuiTable$TableObjectSelection) transferable.getTransferData(GUITABLE_DATA_FLAVOR);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnsupportedFlavorException e) {
            try {
                String pastedString = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                tableObjectSelection = parsePastedString(pastedString);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (UnsupportedFlavorException e1) {
                e1.printStackTrace();
            }
        }
        return tableObjectSelection;
    }

    private static leanGuiTable$TableObjectSelection parsePastedString(String pastedString) {
        leanGuiTable$TableObjectSelection tableObjectSelection = new leanGuiTable$TableObjectSelection();
        int currentRow = 0;
        // String.split drops trailing empty strings, so "1\t2\n3\t4\n" gives two rows, 0 and 1.
        for (String row : pastedString.split(ROW_SEPARATOR)) {
            parsePastedRowString(tableObjectSelection, row, currentRow);
            currentRow++;
        }
        return tableObjectSelection;
    }

    private static void parsePastedRowString(leanGuiTable$TableObjectSelection tableObjectSelection, String row, int currentRow) {
        int currentCol = 0; // column index of the next entry
        String prevToken = "";
        String nextToken = "";
        // Separators come back as tokens. Traces: "a\t\tb" stores a, "" and b in columns 0-2.
        // "a\t" stores only a, because a trailing empty entry is dropped. "\tb" stores "" and b.
        // An empty row stores "" in column 0.
        StringTokenizer tokenizer = new StringTokenizer(row, COL_SEPARATOR, true);
        while (tokenizer.hasMoreTokens()) {
            nextToken = tokenizer.nextToken();
            if (nextToken.equals(COL_SEPARATOR)) {
                if (prevToken.equals(COL_SEPARATOR)) {
                    tableObjectSelection.setObject(currentRow, currentCol, "");
                } else {
                    tableObjectSelection.setObject(currentRow, currentCol, prevToken);
                }
                currentCol++;
            }
            prevToken = nextToken;
        }
        // don't store empty entries at the end of the line
        if (!prevToken.equals(COL_SEPARATOR)) {
            tableObjectSelection.setObject(currentRow, currentCol, prevToken);
        }
    }

    private void isValidSerializable(Serializable object) throws IOException {
        // Serializes into memory and discards the bytes, only so that NotSerializableException, an
        // IOException, is thrown before copy touches the clipboard.
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytesOut);
        oos.writeObject(object);
    }

    public boolean copy() {
        ///////////////////
        // cancel copy if needed
        ///////////////////
        int[] cols = getSelectedColumns();
        int[] rows = getSelectedRows();
        // Nothing is copied unless both a row and a column are selected.
        if (cols.length == 0 || rows.length == 0) {
            return false;
        }
        Arrays.sort(rows);
        Arrays.sort(cols);

        ///////////////////
        // fill the handy POJO, TableObjectSelection
        ///////////////////
        leanGuiTable$TableObjectSelection tableObjectSelection = new leanGuiTable$TableObjectSelection();
        // The object grid holds only selected cells, keyed by view indices. Null and Serializable
        // values are kept; other values are left out.
        for (int rowViewIndex : rows) {
            for (int columnViewIndex : cols) {
                Object cellObject = getValueAt(rowViewIndex, columnViewIndex);
                if (cellObject instanceof Serializable || cellObject == null) {
                    tableObjectSelection.setObject(rowViewIndex, columnViewIndex, (Serializable) cellObject);
                }
            }
        }

        ///////////////////
        // create string for text copy - selection only, not the whole table
        ///////////////////
        StringBuilder sb = new StringBuilder();
        // The text form covers the whole rectangle from the first to the last selected row and
        // column, including unselected cells in between. Each cell ends with a tab and each row
        // with a newline. A 2x2 block 1,2 / 3,null becomes "1\t2\t\n3\t\t\n". Parsing that back
        // yields 1,2 / 3,"", and setValueAt turns "" into null.
        int startRow = rows[0];
        int endRow = rows[rows.length - 1];
        int startCol = cols[0];
        int endCol = cols[cols.length - 1];
        for (int viewRowIxt = startRow; viewRowIxt <= endRow; viewRowIxt++) {
            for (int viewColIxt = startCol; viewColIxt <= endCol; viewColIxt++) {
                Object cellObject = getValueAt(viewRowIxt, viewColIxt);
                if (cellObject != null) {
                    sb.append(cellObject);
                }
                sb.append(COL_SEPARATOR);
            }
            sb.append(ROW_SEPARATOR);
        }

        ///////////////////
        // put info in all available buffers
        ///////////////////
        try {
            // Runs before setContents, so an unserializable grid shows the error dialog and leaves
            // the clipboard as it was.
            isValidSerializable(tableObjectSelection);
            // ObjectSelection carries both the grid, under GUITABLE_DATA_FLAVOR, and the text
            // form, and is registered as its own clipboard owner.
            ObjectSelection selection = new ObjectSelection(tableObjectSelection, sb.toString(),
                    GUITABLE_DATA_FLAVOR);
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            systemClipboard.setContents(selection, selection);
            return true;
        } catch (Exception e) {
            guiUtil.showError(getTopLevelAncestor(), Intl.intl("Copy Error"), Intl.intl(e.getMessage()), e);
        }
        return false;
    }

    public boolean cut() {
        // delete() runs only when copy() succeeded.
        if (!copy()) {
            return false;
        }
        delete();
        return true;
    }

    /**
     * Builds a 1-based cell name from view indices. For example, r=0, c=2 with header Mass gives
     * Column "Mass", Row 1. If the header lookup throws, the column number is used instead.
     */
    final String formatCellName(int r, int c) {
        try {
            Object header = getColumnModel().getColumn(c).getHeaderValue();
            return String.format(Intl.intl("Column \"%s\", Row %d"), header, r + 1);
        } catch (Exception exc) {
            return String.format(Intl.intl("Column %1$d, Row %2$d"), c + 1, r + 1);
        }
    }
    
    /**
     * The bounds include the add row, since getRowCount counts it.
     */
    final boolean isInTable(int row, int column) {
        return row >= 0 && row < getRowCount() && 
               column >= 0 && column < getColumnCount();
    }

    public leanGuiTable$DeleteCmd getDeleteCommand() {
        return d_deleteCmd;
    }

    public leanGuiTable$CutCmd getCutCommand() {
        return d_cutCmd;
    }

    public leanGuiTable$CopyCmd getCopyCommand() {
        return d_copyCmd;
    }

    public leanGuiTable$TableCommand getPasteCommand() {
        return d_pasteCmd;
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // enter key
        // force the add row to be acceptable
        if ((e.getKeyCode() == KeyEvent.VK_ENTER ||
                e.getKeyCode() == KeyEvent.VK_TAB && getSelectedColumn() == getColumnCount() - 1) &&
                !ks.isOnKeyRelease() &&
                isAddRow(getSelectedRow()) &&
                (
                    addRowIsModified() ||
                        isEditing()
                )
            ) {
            // The trigger is Enter, or Tab only in the last column, since && binds before ||. It
            // commits the add row and reports the key handled, so the usual Enter or Tab movement
            // does not run.
            validateData(false, true);
            return true;
        }

        // standard
        return super.processKeyBinding(ks, e, condition, pressed);
    }
    
    public void delete() {
        requestFocus();
        final int[] rows = getSelectedRows(); // view rows selected
        final int[] cols = getSelectedColumns(); // view columns selected

        for (int row : rows) {
            for (int col : cols) {
                // Each selected cell that is editable and not already null is cleared. Add-row
                // cells change only d_tempRowValues.
                if (isCellEditable(row, col) && getValueAt(row, col) != null) {
                    setValueAt(null, row, col);
                }
            }
        }
    }

    private final Set<Integer> d_uneditableCols;

    /**
     * sets a particular column in the table to be uneditable.
     * 
     * @param col
     *              the column to be changed
     * @param bEditable
     *              true to make the column editable
     */
    public void setColumnEditable(int col, boolean bEditable) {
        if (!bEditable) {
            // Stored by column index; isCellEditable consults the set.
            d_uneditableCols.add(col);
        } else {
            d_uneditableCols.remove(col);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The set can only remove editability that JTable and the model grant.
        boolean bRV = super.isCellEditable(row, column);
        if (bRV) {
            if (d_uneditableCols.contains(column))
                bRV = false;
        }
        return bRV;
    }

    private boolean addRowIsModified() {
        return d_addRowModified;
    }

    public void clearRows() {
        // removeEditor drops an open edit without saving it. Every row, add row included, is then
        // removed.
        if (isEditing()) {
            removeEditor();
        }

        int[] rows = IntStream.range(0, getRowCount()).toArray();
        removeRows(rows);
    }

    public void removeRowsGreaterThan(int minRow, boolean inclusive) {
        // Example with 6 rows and minRow 3: inclusive removes rows 3, 4 and 5; otherwise rows 4
        // and 5.
        int[] rows = IntStream.range(!inclusive ? minRow + 1 : minRow, getRowCount()).toArray();
        removeRows(rows);
    }

    /** Removes a specified set of rows */
    public void removeRows(int[] rows) {
        // Fixed-size models and empty requests change nothing.
        if (!d_canResize) {
            return;
        }
        if (rows.length == 0) {
            return;
        }
        ResizableTableModel model = (ResizableTableModel) d_baseModel;

        // Sorts the caller's array in place.
        Arrays.sort(rows);

        int iViewRow = rows.length - 1;

        // allow add row cancels
        int editingRow = getEditingRow();
        // The add row is the last view row. Removing it resets d_tempRowValues instead of touching
        // the model.
        if (isAddRow(rows[iViewRow])) {
            allocateTempRowValues();
            repaint();
            iViewRow--;
        }

        // convert to model rows
        int[] modelRows = new int[iViewRow + 1];
        for (int ii = 0; ii < modelRows.length; ii++) {
            modelRows[ii] = convertRowIndexToModel(rows[ii]);
            // A removed row that is being edited has its edit discarded rather than left open on a
            // row that is going away.
            if (rows[ii] == editingRow) {
                getCellEditor().cancelCellEditing();
            }
        }

        // sort
        Arrays.sort(modelRows);

        // deletions start at the bottom
        for (int ii = iViewRow; ii >= 0; ii--) {
            // Removal runs from the bottom up. For model rows {1,4}, removing 1 first would make
            // index 4 the old row 5.
            model.removeRow(modelRows[ii]);
        }

        // set selection to the highest row remaining
        if (rows[0] >= 0 && rows[0] < getRowCount()) {
            // Selects the row that now sits at the lowest removed view index, when the table still
            // reaches that index.
            setRowSelectionInterval(rows[0], rows[0]);
        }
    }

    /** Remove rows currently selected in the table */
    public void removeSelectedRows() {
        removeRows(getSelectedRows());
    }

    /**
     * notifies JTable parent of data validity. If selectCell is true and
     * canAddRow is true, commits the add row if it was modified. If a cell
     * is not valid, a warning dialog is shown and the cell selected.
     * 
     * @param selectCell
     *              select the invalid cell if not valid
     * @return true if the current data is valid.
     */
    public boolean validateData(boolean showDialog, boolean selectCell) {
        // check if an edit is still in progress
        if (selectCell) {
            // An edit the editor refuses is flagged at the editing cell, and validation stops
            // there.
            TableCellEditor editor = getCellEditor();
            if (editor != null) {
                if (!editor.stopCellEditing()) {
                    int row = getEditingRow();
                    int col = getEditingColumn();
                    flagInvalidCell(row, col, showDialog, selectCell, String.format(Intl
                            .intl("Invalid value in cell, [%s]."), formatCellName(row, col)));
                    return false;
                }
            }

            // autocommit add rows
            if (d_canAddRow && d_canResize) {
                // The add row's array goes into the model at getRowCount()-1, the model's row
                // count while the add row is shown. A new array is allocated afterwards, so the
                // model keeps the old one.
                if (d_addRowModified) {
                    ((ResizableTableModel) d_baseModel).insertRow(getRowCount() - 1, d_tempRowValues);
                    allocateTempRowValues();

                    // The new add row is selected. When the last column was selected, the
                    // selection moves back to column 0, so Tab from the last column lands at the
                    // start of the new row.
                    setRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
                    if (getSelectedColumn() == getColumnCount() - 1)
                        setColumnSelectionInterval(0, 0);
                }
            }
        }

        // Checks every model cell in model order and flags the first null. The add row is not in
        // the model and is not checked.
        if (!d_nullValuesAllowed) {
            TableModel tableModel = getModel();
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                for (int column = 0; column < tableModel.getColumnCount(); column++) {
                    final Object value = tableModel.getValueAt(row, column);
                    if (value == null) {
                        flagInvalidCell(row, column, showDialog, selectCell, String.format(Intl
                                .intl("Error: Blank value in cell, [%s]."), formatCellName(row, column)));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Keeps the model that add, remove and move rows work on; JTable's constructor calls this too. */
    @Override
    public void setModel(TableModel model) {
        d_baseModel = model;
        d_canResize = model instanceof ResizableTableModel;
        super.setModel(model);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);

        // A structure change can alter the column count, so the add-row array is reallocated,
        // which also drops its values.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            allocateTempRowValues();
        }

        if (d_rowHeader != null) {
            updateRowHeaders();
        }

        // Any model event, row moves included, marks the table modified.
        d_isModified = true;
    }

    /** Redraw the row headers */
    public void updateRowHeaders() {
        d_rowHeader.revalidate();
        d_rowHeader.repaint();
    }

    @Override
    public void setRowSelectionInterval(int i0, int i1) {
        super.setRowSelectionInterval(i0, i1);
    }

    ///////////////////////////////////////////////////
    // Select entire cell text on begin cell edit
    ///////////////////////////////////////////////////

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // Selecting all the text lets typing replace the cell's value. DefaultLeanTableClipboard
        // also goes through this when it pastes via a text editor.
        Component pe = super.prepareEditor(editor, row, column);
        
        if (pe instanceof JTextComponent) 
            ((JTextComponent) pe).selectAll();
        
        // The editor's enabled state follows the table.
        pe.setEnabled(isEnabled());

        return pe;
    }

    ///////////////////////////////////////////////////
    // disable text fields when the table is disabled
    ///////////////////////////////////////////////////

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component pe = super.prepareRenderer(renderer, row, column);
        pe.setEnabled(isEnabled());
        return pe;
    }

    @Override
    public boolean getSurrendersFocusOnKeystroke() {
        // Only combo box editors take focus when a keystroke starts editing; other editors leave
        // focus on the table.
        return getEditorComponent() instanceof JComboBox;

    }

    ///////////////////////////////////////////////////
    // data emit
    ///////////////////////////////////////////////////

    public void flagInvalidCell(int row, int column, boolean showDialog, boolean selectCell, String message) {
        if (selectCell) {
            // select the parent tab
            Pair<JTabbedPane, Component> p = guiUtil.findTab(this);
            // Brings the tab that holds this table to the front before selecting the cell.
            if (p != null)
                p.v1.setSelectedComponent(p.v2);

            requestFocus();

            // select row
            if (getRowSelectionAllowed()) {
                // -1 selects every row; a row out of range leaves the row selection as it was.
                if (row == -1)
                    setRowSelectionInterval(0, getRowCount() - 1);
                else if (row >= 0 && row < getRowCount())
                    setRowSelectionInterval(row, row);
            }

            // select column
            if (getColumnSelectionAllowed()) {
                // -1 selects every column; a column out of range leaves the column selection as it
                // was.
                if (column == -1)
                    setColumnSelectionInterval(0, getColumnCount() - 1);
                else if (column >= 0 && column < getColumnCount())
                    setColumnSelectionInterval(column, column);
            }
        }

        if (showDialog)
            guiDialog.showInvalidEntryMessage((Window) SwingUtilities
                    .getAncestorOfClass(Window.class, this), message);
    }

    public void addValueChangedListener(final String message) {
        // Component.firePropertyChange fires when the old and new values are null, so every model
        // event reaches listeners of this property name.
        getModel().addTableModelListener(e -> firePropertyChange(message, null, null));
    }

    public boolean isModified() {
        return d_isModified;
    }

    public void setModified(boolean b) {
        d_isModified = b;
    }

    public static leanGuiTable fixedColumnTable(String[] columnNames, Class[] columnClasses) {
        // Names and classes pair up by index, so their lengths must match.
        if (columnNames.length != columnClasses.length)
            throw new IllegalArgumentException("Must have same number of column headers as column classes.");

        guiDefaultTableModel tableModel = new guiDefaultTableModel(0, columnNames.length, false, Integer.MAX_VALUE,
                false, columnNames.length);
        // Only SHOW_ROW_HEADERS is set, so this table has no add row.
        leanGuiTable table = new leanGuiTable(tableModel, SHOW_ROW_HEADERS);
        table.setModel(tableModel);

        TableColumnModel cModel = table.getColumnModel();
        for (int ii = 0; ii < columnNames.length; ii++) {
            // Header names go on the column model, and column classes go on the table model.
            cModel.getColumn(ii).setHeaderValue(columnNames[ii]);
            tableModel.setColumnClass(ii, columnClasses[ii]);
        }

        return table;
    }

}
