package melvotra.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import melvotra.gui.IDnDTreeModel.IDragPacket;
import melvotra.util.Pair;

/**
 * A JTree that acts as its own drag gesture listener, drag source listener and drop target
 * listener, so one instance follows a move from press to drop. The model is cast to IDnDTreeModel
 * throughout, and getExpandedIconBounds casts the UI to BasicTreeUI.
 */
public abstract class AbstractDnDTree
    extends JTree
    implements DragGestureListener,
    DragSourceListener,
    DropTargetListener {

    private static final long serialVersionUID = 6457627524068121608L;
    /**
     * Shared parent used by RenderNode to paint renderer components off-screen. It is static, so
     * every tree uses the same one.
     */
    static final Container CONTAINER = new Container();

    // Feedback Related
    private static final Rectangle ICON_BOUNDS = new Rectangle();
    /**
     * Results of getCursorPos. CURSORPOS_INVALID means the path has no bounds.
     */
    private static final int ON_ICON = 0, // cursor position constants
                             ABOVE = 1,
                             INSIDE = 2,
                             BELOW = 3,
                             CURSORPOS_INVALID = -1;

    // Drag and Drop Data
    private final Composite ALPHA_COMPOSITE; // drag image opacity
    /**
     * Snapshots of the dragged rows. prepareDragPacket fills this list and only dragDropEnd
     * empties it.
     */
    private final List d_renderNodes; // drag image data
    /**
     * The drag image is drawn shifted by d_mouseCurrent minus d_mouseDown. Both start at the drag
     * origin, so the first paint has no offset.
     */
    private final Point d_mouseDown,
                        d_mouseCurrent;

    // Transfer Data
    static final DataFlavor FLAVOR_OBJ_ARR =
        new DataFlavor(Object[].class, "Objects in PyroSim's Tree");
    /**
     * The only flavor that TransferAdapter advertises.
     */
    static final DataFlavor[] FLAVORS = { FLAVOR_OBJ_ARR };

    // Expand/Collapse Hover Feedback
    private final Timer d_hover; // timer which expands/collapses nodes if the
                                 // drag cursor is over an expansion icon for a
                                 // specified amount of time
    boolean d_hoverFeedback, d_canHover; // these 2 variables keep hovering
                                         // nodes from flickering

    // DnD Model Related
    private IDragPacket d_dragPacket;
    /**
     * Drop state left by the last drag source dragOver. A null target means nothing may be
     * dropped. An index of -1 means the packet goes into the target without a position. drop sets
     * d_dropped, and dragDropEnd reads it once.
     */
    private Object d_dropTarget;
    private int d_dropIndex;
    private boolean d_dropped;
    /**
     * Package visible because HoverTimerListener toggles it and paintComponent outlines its icon.
     * Ending a drag does not clear it.
     */
    TreePath d_lastPath;

    private final DragSource d_dragSource;

    // Sorts TreePaths based on their row number.
    private final Comparator d_sorter;

    /**
     * Order matters here. super(model) installs the UI's mouse listeners and the gesture
     * recognizer adds its own. MultiSelectHack then moves all of them behind itself, so it must be
     * created last. The DropTarget registers itself on this tree, so no reference is kept.
     */
    public AbstractDnDTree(IDnDTreeModel model) {
        super(model);
        ALPHA_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                     0.8f);
        d_mouseDown = new Point();
        d_mouseCurrent = new Point();
        d_renderNodes = new ArrayList();
        d_lastPath = null;
        d_dropTarget = null;
        d_dropIndex = -1;
        d_dropped = false;
        d_canHover = true;
        d_sorter = new PathSorter(this);
        d_dragSource = DragSource.getDefaultDragSource();
        d_dragSource.createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_MOVE, this
        );
        new DropTarget(this, this);
        d_hover = new HoverTimer(this);
        new MultiSelectHack(this, this);
    }

    /***************************************************************************
     * TREE BEHAVIOR METHODS
     **************************************************************************/

    private boolean d_selectParentOnCollapse = true;

    /**
     * Defines whether or not a node is selected on collapse.
     * @param selectNodeOnCollapse Whether or not we should select a node on
     * collapse.
     */
    public void setSelectNodeOnCollapse(boolean selectNodeOnCollapse) {
        d_selectParentOnCollapse = selectNodeOnCollapse;
    }

    /**
     * Returns the value of the boolean which defines if selects a node on
     * collapse.
     * @return The d_selectParentOnCollapse.
     */
    public boolean selectNodeOnCollapse() {
        return d_selectParentOnCollapse;
    }

    /**
     * The selection model is swapped out while the collapse runs, so JTree cannot move the
     * selection onto the collapsed node. The saved model, still holding its selection, is then put
     * back. collapseRow works the same way.
     */
    @Override
    public void collapsePath(TreePath nPath) {
        if (d_selectParentOnCollapse) {
            super.collapsePath(nPath);
        }
        else {
            TreeSelectionModel model = getSelectionModel();
            setSelectionModel(null);
            super.collapsePath(nPath);
            setSelectionModel(model);
        }
    }

    @Override
    public void collapseRow(int nRow) {
        if (d_selectParentOnCollapse) {
            super.collapseRow(nRow);
        }
        else {
            TreeSelectionModel model = getSelectionModel();
            setSelectionModel(null);
            super.collapseRow(nRow);
            setSelectionModel(model);
        }
    }

    /***************************************************************************
     * DRAWING CONVENIENCE METHODS
     **************************************************************************/

    /**
     * Fills d_renderNodes and returns the drag packet.
     * An image of the tree paths being dragged is also prepared.
     */
    protected IDragPacket prepareDragPacket() {
        // This runs only after dragGestureRecognized has found a non-empty selection, and before
        // it clears that selection. Sorting by row hands the model the paths top to bottom. A path
        // whose row is -1 sorts first.
        TreePath[] paths = getSelectionModel().getSelectionPaths();
        Arrays.sort(paths, d_sorter);

        TreeCellRenderer rend = getCellRenderer();
        Rectangle visible = getVisibleRect();
        // Rows are snapshotted only within one view height above and below the visible area. For
        // example, visible y 300 with height 200 gives limits 100 and 700. A row spanning 90 to
        // 110 is kept, and one spanning 700 to 720 is not.
        int upperLimit = Math.max(0, visible.y - visible.height),
            lowerLimit = visible.y + visible.height*2;
        List pathList = Arrays.asList(paths);
        for (int i = 0; i < paths.length; i++) {
            Rectangle b = getPathBounds(paths[i]);
            if (b != null) {
                int y = b.y, yMax = b.y+b.height;
                if (y < lowerLimit && yMax > upperLimit) {
                    // only render the node if it is vertically in the visible
                    // rectangle (roughly speaking of course)
                    Component comp = rend.getTreeCellRendererComponent(this,
                            paths[i].getLastPathComponent(), false, false, false,
                            0, false);
                    d_renderNodes.add(new RenderNode(comp, b));
                }
            }
        }
        // The model receives the whole sorted selection, including rows that were left out of the
        // drag image.
        IDragPacket ret = ((IDnDTreeModel)getModel()).preparePacket(
            pathList
        );
        return ret;
    }

    /**
     * Returns the rectangle bounding box for the expand/collapse icon that is
     * drawn on trees nodes which are not collapsed and can be expanded.
     * @param path the path which the expansion icon is associated with
     * @return The Rectangle for the expand/collapse icon of the provided path.
     */
    public Rectangle getExpandedIconBounds(TreePath path) {
        // Every call, from every tree, returns the same static rectangle. Use the result before
        // the next call and don't keep it.
        BasicTreeUI ui = (BasicTreeUI)getUI();
        Rectangle nodeBounds = getPathBounds(path);
        if (nodeBounds == null) {
            // no node bounds, so there is no icon to report
            ICON_BOUNDS.setBounds(0, 0, 0, 0);
            return ICON_BOUNDS;
        }
        // The icon box is one pixel larger than the icon and sits one right child indent left of
        // the node. Example: a 9x9 icon with the node at x 40 and an indent of 7 gives w = h = 10,
        // x = 29 and y = node y + 3.
        int w = ui.getExpandedIcon().getIconWidth() + 1,
            h = ui.getExpandedIcon().getIconHeight() + 1,
            x = nodeBounds.x - ui.getRightChildIndent() - w/2 + 1,
            y = nodeBounds.y + h/2 - 2;
        ICON_BOUNDS.setBounds(x, y, w, h);
        return ICON_BOUNDS;
    }

    /**
     * Determines whether or not the cursor is on the top, bottom, or in the
     * middle of the node associated with the passed in path.
     * @param path the path to have its associated node tested for a cursor
     * position
     * @param mouse the position the cursor is to be tested against the node
     * @return the cursor position in terms of the constants given inside of the
     * AbstractDnDTree class (ON_ICON, ABOVE, INSIDE, BELOW, and
     * CURSORPOS_INVALID are the cited constants)
     */
    private int getCursorPos(TreePath path, Point mouse) {
        // The icon test comes first, so a point on the icon counts as ON_ICON even in the top
        // third. The thirds use integer division. For a row at y 100 with height 20, y below 106
        // is ABOVE, y above 112 is BELOW, and 106 to 112 is INSIDE.
        Rectangle bounds = getPathBounds(path);
        if (bounds == null) {
            return CURSORPOS_INVALID;
        }
        else if (getExpandedIconBounds(path).contains(mouse)) {
            return ON_ICON;
        }
        else if (bounds.y + bounds.height/3 > mouse.y) {
            return ABOVE;
        }
        else if (bounds.y + 2*(bounds.height/3) < mouse.y) {
            return BELOW;
        }
        else {
            return INSIDE;
        }
    }

    /**
     * Provides a JTree.getPathForLocation(int, int) like function that also
     * returns the closest path when the location is over that path's
     * expand-collapse icon.
     * <P>
     * NB: This function returns null whenever it cannot quickly tell that the
     *     input is within the path bounds or over the expand-collapse icon of
     *     the closest path.
     * @param locX the x coordinate to test against
     * @param locY the y coordinate to test against
     * @return the closest tree path if the input point is over its bounds or
     *         its expand-collapse icon, otherwise null
     */
    public TreePath getExtendedPathForLocation(int locX, int locY) {
        TreePath path = getClosestPathForLocation(locX, locY);
        if (getPathBounds(path).contains(locX, locY)) {
            return path; // quick and easy; given path bounds match
        }
        Object last = path.getLastPathComponent();
        if (getModel().isLeaf(last)) {
            return null; // we know we can return null
        }
        else if (getExpandedIconBounds(path).contains(locX, locY)) {
            return path; // quick and easy; given expand-collapse icon match
        }
        else {
            return null; // could be on the expand-collapse icon of this path or
                         // a later path, so return null to be sure
        }
    }

    /**
     * Same test as getExtendedPathForLocation, except the Boolean tells how it matched. FALSE
     * means the node's bounds matched and TRUE means its expand-collapse icon matched. The result
     * is null when neither matches.
     */
    public Pair<TreePath, Boolean> getExtendedPathForLocationEx(int locX, int locY) {
        TreePath path = getClosestPathForLocation(locX, locY);
        if (getPathBounds(path).contains(locX, locY)) {
            return new Pair<>(path, Boolean.FALSE); // quick and easy; given path bounds match
        }
        Object last = path.getLastPathComponent();
        if (getModel().isLeaf(last)) {
            return null; // we know we can return null
        }
        else if (getExpandedIconBounds(path).contains(locX, locY)) {
            return new Pair<>(path, Boolean.TRUE); // quick and easy; given expand-collapse icon match
        }
        else {
            return null; // could be on the expand-collapse icon of this path or
                         // a later path, so return null to be sure
        }
    }

    /**
     * Returns true if point is over the node's expansion icon.
     * @param nPath The path to the item to be tested.
     * @param nX The x coordinate to test.
     * @param nY The y coordinate to test.
     * @return True if cursor is over icon.
     */
    public boolean isOverExpansionIcon(TreePath nPath, int nX, int nY) {
        return getExpandedIconBounds(nPath).contains(nX, nY);
    }

    /***************************************************************************
     * DND CONVENIENCE METHODS
     **************************************************************************/

    /**
     * Tests whether or not any of the nodes specified listed will be the parent
     * of the target node as a result of being moved into that position (provide
     * target as input to test against specified).
     */
    protected boolean isOwnParent(List nodes, TreePath target) {
        // TreePath.isDescendant also holds when target equals a node's own path, so dropping a
        // node onto itself counts too.
        for (int i = 0; i < nodes.size(); i++) {
            if (((TreePath)nodes.get(i)).isDescendant(target)) {
                return true;
            }
        }
        return false;
    }

    /**************************************************************************
     * DRAGGING CALLBACKS
     *************************************************************************/

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        // Order matters: prepareDragPacket reads the selection model again, so it must run before
        // the selection is cleared below.
        TreePath[] paths = getSelectionModel().getSelectionPaths();
        if (paths == null || paths.length == 0) {
            // nothing to drag
            return;
        }
        d_mouseDown.setLocation(event.getDragOrigin());
        d_mouseCurrent.setLocation(event.getDragOrigin());
        // A drag starts only from a row that is already selected. MultiSelectHack keeps a
        // multi-selection intact on the press that begins it.
        TreePath tp = getPathForLocation(d_mouseDown.x, d_mouseDown.y);
        if (tp == null) {
            // mouse drag was not over anything
            return;
        }
        if (!getSelectionModel().isPathSelected(tp)) {
            // mouse drag was not over a selected path
            return;
        }
        // The transfer carries the node objects in selection order, while the packet receives them
        // sorted by row.
        Object[] objs = new Object[paths.length];
        for (int i = 0; i != objs.length; i++) {
            objs[i] = paths[i].getLastPathComponent();
        }
        Cursor cursor = selectCursor(event.getDragAction());
        Transferable transfer = new TransferAdapter(objs);
        d_dragSource.startDrag(event, cursor, transfer, this);
        d_dragPacket = prepareDragPacket();
        IDnDTreeModel model = (IDnDTreeModel)getModel();
        model.setDragging(true);
        getSelectionModel().clearSelection();
    }

    /**
     * The recognizer is created for ACTION_MOVE only, so any other action gets the plain cursor.
     */
    private Cursor selectCursor(int dragAction) {
        switch (dragAction) {
        case DnDConstants.ACTION_MOVE:
            return DragSource.DefaultMoveDrop;
        case DnDConstants.ACTION_COPY:
        case DnDConstants.ACTION_LINK:
        case DnDConstants.ACTION_NONE:
        default:
            // not implemented, so use the default
            return Cursor.getDefaultCursor();
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) { }

    /**
     * Sets d_mouseCurrent and d_lastPath, which the drag source dragOver reads. Nodes are compared
     * by identity, so a new path to the same node object keeps the old path.
     */
    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // get the location of cursor
        d_mouseCurrent.setLocation(dtde.getLocation());
        // get the path that is currently being hovered over
        TreePath path = getClosestPathForLocation(
            d_mouseCurrent.x, d_mouseCurrent.y
        );
        // test to see if we moved on to a new node
        if (d_lastPath == null) {
            // no node was previously being hovered over!
            d_lastPath = path;
        }
        else if (path.getLastPathComponent() !=
                 d_lastPath.getLastPathComponent()) {
            // indeed, we have moved from one node to another
            d_lastPath = path;
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) { }

    @Override
    public void dragExit(DropTargetEvent dte) { }

    /**
     * A refused drop returns before d_dropped is set, so dragDropEnd restores the original
     * selection. A null d_dropTarget is passed to canDrop unchanged.
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        IDnDTreeModel model = (IDnDTreeModel)getModel();
        // test to make sure the path being dropped on is valid
        if (!model.canDrop(d_dragPacket,d_dropTarget)) {
            return;
        }

        // if we are hovering over a node which waits to expand/collapse then
        // stop the timer so that we don't get an event now that we have dropped
        // the packet
        d_hover.stop();

        // do the actual dropping
        if (d_dropIndex >= 0) {
            model.drop(d_dragPacket,d_dropTarget,d_dropIndex);
        }
        else {
            model.drop(d_dragPacket,d_dropTarget);
        }

        d_dropped = true;
    }

    /**************************************************************************
     * DRAG SOURCE CALLBACKS
     *************************************************************************/

    @Override
    public void dragEnter(DragSourceDragEvent dsde) { }

    /**
     * parent is the second-to-last component, or null on the root row. The target and index set
     * here are what drop later uses.
     */
    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        if (d_lastPath == null) return;
        Object lastComp = d_lastPath.getLastPathComponent(),
               parent = d_lastPath.getPathCount() > 1
                        ? d_lastPath.getPath()[d_lastPath.getPathCount()-2]
                        : null;
        DragSourceContext ctx = dsde.getDragSourceContext();

        // a leaf that does not accept drops can only have the packet dropped
        // next to it; every other node is handled as a possible drop target
        if (getModel().isLeaf(lastComp) &&
            !((IDnDTreeModel)getModel()).isLeafDroppable(lastComp)) {
            dragOverLeaf(ctx, parent, lastComp, d_mouseCurrent.x, d_mouseCurrent.y);
        }
        else {
            dragOverNonLeaf(ctx, parent, lastComp, d_mouseCurrent.x, d_mouseCurrent.y);
        }
        // scroll if we have moved to the top or bottom of the visible area...
        autoscroll(d_mouseCurrent);
        // repaint the visual feedback shapes
        repaint();
    }

    /**
     * Drops the packet beside the leaf. The index is the leaf's own in the upper half of the row
     * and one past it in the lower half. Example: a leaf at index 3 in a row at y 100, height 20,
     * gives 3 at cursor y 110 and 4 at y 111. The parent row is selected because paintComponent
     * draws the insertion line from it.
     */
    private void dragOverLeaf(
            DragSourceContext ctx, Object parent, Object lastComp, int cx,
            int cy) {
        if (ctx == null) {
            throw new NullPointerException(
                "Invalid state: DragSourceContext ctx is null."
            );
        }
        IDnDTreeModel model = (IDnDTreeModel)getModel();
        boolean canDrop = model.canDrop(d_dragPacket, parent);
        Rectangle path = getPathBounds(d_lastPath);
        if (!canDrop || path == null) {
            // ...cursor is NOT droppable on the leaf
            d_dropTarget = null;
            d_dropIndex = -1;
            getSelectionModel().clearSelection();
            ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }
        else {
            // ...cursor is droppable on the leaf
            d_dropTarget = parent;
            d_dropIndex = model.getIndexOfChild(parent,lastComp);
            if (d_mouseCurrent.y > path.y + path.height/2) {
                ++d_dropIndex;
            }
            getSelectionModel().setSelectionPath(
                d_lastPath.getParentPath()
            );
            ctx.setCursor(DragSource.DefaultMoveDrop);
        }
    }

    /**
     * Each case chooses the target, the index and the row to select. The selected row must be the
     * target's path, because paintComponent draws the insertion line relative to it.
     */
    private void dragOverNonLeaf(DragSourceContext ctx, Object parent,
                                 Object lastComp, int cx,
                                 int cy) {
        TreeModel model = getModel();
        TreePath path = null;
        int pos = getCursorPos(d_lastPath, d_mouseCurrent);

        // this code handles both expanded and collapsed nodes in pretty much
        // the same way - the difference is BELOW: on an expanded node the
        // packet becomes its first child, on a collapsed node it goes right
        // after the node in its parent
        if (isExpanded(d_lastPath)) {
            switch (pos) {
            case CURSORPOS_INVALID:
                d_dropTarget = null;
                d_dropIndex = -1;
                path = d_lastPath;
                d_hover.stop();
                break;
            // Drops into the node. The hover timer starts only if idle, and HoverTimer.restart
            // also refuses until stop has run.
            case ON_ICON:
                d_dropTarget = lastComp;
                d_dropIndex = -1;
                path = d_lastPath;
                if (!d_hover.isRunning()) {
                    d_hover.restart();
                }
                break;
            case ABOVE:
                d_dropTarget = parent;
                d_dropIndex = model.getIndexOfChild(parent,lastComp);
                path = d_lastPath.getParentPath();
                d_hover.stop();
                break;
            case INSIDE:
                d_dropTarget = lastComp;
                d_dropIndex = -1;
                path = d_lastPath;
                d_hover.stop();
                break;
            case BELOW:
                d_dropTarget = lastComp;
                d_dropIndex = 0;
                path = d_lastPath;
                d_hover.stop();
                break;
            default:
                path = null;
                assert false;
            }
        }
        else {
            switch (pos) {
            case CURSORPOS_INVALID:
                d_dropTarget = null;
                d_dropIndex = -1;
                path = d_lastPath;
                d_hover.stop();
                break;
            case ON_ICON:
                d_dropTarget = lastComp;
                d_dropIndex = -1;
                path = d_lastPath;
                if (!d_hover.isRunning()) {
                    d_hover.restart();
                }
                break;
            case ABOVE:
                d_dropTarget = parent;
                d_dropIndex = model.getIndexOfChild(parent,lastComp);
                path = d_lastPath.getParentPath();
                d_hover.stop();
                break;
            case INSIDE:
                d_dropTarget = lastComp;
                d_dropIndex = -1;
                path = d_lastPath;
                d_hover.stop();
                break;
            case BELOW:
                d_dropTarget = parent;
                d_dropIndex = model.getIndexOfChild(parent,lastComp) + 1;
                path = d_lastPath.getParentPath();
                d_hover.stop();
                break;
            default:
                path = null;
                assert false;
            }
        }

        // A refused target is cleared here, so drop gets a null target and no insertion line is
        // drawn.
        if (d_dropTarget == null ||
            !(((IDnDTreeModel)model).canDrop(d_dragPacket,d_dropTarget)))
        {
            getSelectionModel().clearSelection();
            d_dropTarget = null;
            d_dropIndex = -1;
            ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }
        else {
            getSelectionModel().setSelectionPath(path);
            ctx.setCursor(DragSource.DefaultMoveDrop);
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) { }

    @Override
    public void dragExit(DragSourceEvent dse) {
        // set the cursor to a NoDrop icon so that if the mouse causes no more
        // events it is very obvious that this is not a valid action to perform
        dse.getDragSourceContext().setCursor(
            DragSource.DefaultMoveNoDrop
        );
    }

    /**
     * The state is copied to locals and reset first, so the next drag starts clean. Without a
     * drop, the packet's original paths are selected again. After a drop, each node is selected at
     * its new place under the target.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        IDragPacket packet = d_dragPacket;
        Object dropTo = d_dropTarget;
        TreePath lastPath = d_lastPath;
        boolean dropped = d_dropped;
        d_dropTarget = null;
        d_dropIndex = -1;
        d_renderNodes.clear();
        d_dragPacket = null;
        d_dropped = false;
        getSelectionModel().clearSelection();
        Collection selectedPaths = null;
        if (!dropped) {
            selectedPaths = packet.getSelectedPaths();
        }
        else if (lastPath != null) {
            // Kept and reapplied after the model has handled the drop, so the hovered row keeps
            // its expanded state.
            boolean expanded = isExpanded(lastPath);
            // rebuild the path down to the drop target, then append each
            // dropped node to get its new selection path
            Deque next = new ArrayDeque();
            // The target is taken from lastPath's last or second-to-last node, so the walk stops
            // on it. Example: lastPath root, A, B with target A gives root, A, and a dropped X is
            // selected as root, A, X.
            for (int i = 0; i < lastPath.getPathCount(); i++) {
                Object comp = lastPath.getPathComponent(i);
                if (comp == dropTo) break;
                next.addLast(comp);
            }
            next.addLast(dropTo);
            ArrayList resultPaths =
                new ArrayList(packet.getSelectedPaths().size());
            Iterator iter =
                packet.getSelectedPaths().iterator();
            while (iter.hasNext()) {
                TreePath nodePath = (TreePath)iter.next();
                next.addLast(nodePath.getLastPathComponent());
                resultPaths.add(
                    new TreePath(next.toArray(new Object[next.size()]))
                );
                // Pop the dropped node so the deque can be reused for the next one.
                next.removeLast();
            }

            selectedPaths = resultPaths;
            setExpandedState(lastPath, expanded);
        }
        else {
            // A drop with no hovered path selects nothing.
            selectedPaths = Collections.EMPTY_LIST;
        }
        getSelectionModel().setSelectionPaths(
            (TreePath[])selectedPaths.toArray(
                new TreePath[selectedPaths.size()]
            )
        );
        ((IDnDTreeModel)getModel()).setDragging(false);
        // Repaint without the drag overlay, now that the model no longer reports dragging.
        repaint();
    }

    /**
     * getBounds().y is the tree's offset in its parent, which is negative when scrolled in a
     * viewport, so the sum is the cursor's distance from the top of the view. Example: scrolled by
     * 300 with the cursor at y 305 gives 5. Within 12 pixels, the row above is scrolled into view.
     * Otherwise the row below is requested, which only scrolls when that row is cut off. Row 0 is
     * skipped.
     */
    private void autoscroll(Point cursor) {
        int row = getClosestRowForLocation(cursor.x, cursor.y);
        if (row < 0 || row == 0 || row >= getRowCount()) {
            // ...all three cases have little need for scrolling
            return;
        }
        boolean scrollUp = cursor.y + getBounds().y <= 12;
        if (scrollUp) {
            scrollRowToVisible(row-1);
        }
        else {
            scrollRowToVisible(row+1);
        }
    }

    /**************************************************************************
     * RENDERING METHOD
     *************************************************************************/

    @Override
    public void paintComponent(Graphics g) {
        // The overlay is drawn only while the model reports dragging. All three overlay parts
        // share the 0.8 alpha composite, which is restored at the end.
        super.paintComponent(g);
        if (!((IDnDTreeModel)getModel()).isDragging()) {
            return;
        }
        Graphics2D g2d = (Graphics2D)g;
        Composite composite = g2d.getComposite();
        g2d.setComposite(ALPHA_COMPOSITE);

        // draw the dragged node images offset by the mouse movement
        try {
            int dx = d_mouseCurrent.x - d_mouseDown.x,
                dy = d_mouseCurrent.y - d_mouseDown.y;
            for (int i = 0; i < d_renderNodes.size(); i++) {
                Image nodeImg = ((RenderNode)d_renderNodes.get(i)).nodeImg;
                Rectangle b = ((RenderNode)d_renderNodes.get(i)).bounds;
                g2d.drawImage(nodeImg, b.x+dx, b.y+dy, this);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // paint feedback elements if valid
        try {
            // Here the selection path is the drop target's path. With no children, the line goes
            // under the target row. An index past the last child puts it under the last child's
            // row. Otherwise it goes at the top of the child at that index.
            if (d_dropIndex >= 0) {
                // paint insertion line
                TreePath selected = getSelectionModel().getSelectionPath();
                TreeModel model = getModel();
                int row, childCount = model.getChildCount(d_dropTarget);
                if (childCount == 0) {
                    row = getRowForPath(selected)+1;
                }
                else if (childCount <= d_dropIndex) {
                    selected = selected.pathByAddingChild(
                        model.getChild(d_dropTarget,d_dropIndex-1)
                    );
                    row = getRowForPath(selected)+1;
                }
                else {
                    selected = selected.pathByAddingChild(
                        model.getChild(d_dropTarget,d_dropIndex)
                    );
                    row = getRowForPath(selected);
                }
                // Assumes a fixed row height. For example, row 5 with 18 pixel rows draws at y 90.
                int height = getRowHeight()*row;
                g.setColor(Color.BLACK);
                g.drawLine(0,height,getWidth(),height);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // if the mouse is hovering over a node, paint a rectangle around the
        // expansion icon
        if (d_hoverFeedback) {
            // d_hoverFeedback is true from HoverTimer.restart until its stop.
            g.setColor(Color.RED);
            g2d.draw(getExpandedIconBounds(d_lastPath));
        }
        g2d.setComposite(composite);
    }

    public IDnDTreeModel getDnDModel() {
        return (IDnDTreeModel)getModel();
    }
}
