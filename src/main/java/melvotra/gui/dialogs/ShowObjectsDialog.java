/*
 * Lists a given collection of objects in a resizable dialog. When linkSelection is true, it keeps
 * the list's selection in step with a selection held elsewhere through an ICallback. User
 * selections and Select All are pushed out through setSelection, while update, called as an event
 * observer, removes deleted objects and reselects the list from isSelected. A one-permit semaphore
 * taken with tryAcquire keeps these two directions from triggering each other: whichever holds it,
 * the other returns without acting. The callback also supplies the context menu and decorates each
 * rendered cell.
 */
package melvotra.gui.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.IntStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import melvotra.Intl;
import melvotra.gui.ContextMenuListener;
import melvotra.gui.ContextMenuModel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;
import melvotra.util.theUtil;

public class ShowObjectsDialog<T> extends guiDialog implements ContextMenuModel,
        IEventObserver { //NOSONAR
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the events, the selection state, the context menu and the cell decoration.
     */
    final ICallback<T> d_callback;
    DefaultListModel<T> d_objectsListModel;
    final JList<T> d_objectsList;

    /**
     * Fixed at construction; it decides whether the observer, selection listener, context menu and
     * Select All button are set up.
     */
    private final boolean d_linkSelection;
    /**
     * One permit, so at most one of the selection listener and update acts at a time; lock never
     * blocks.
     */
    private final Semaphore d_sema;

    public ShowObjectsDialog(Window owner, String title,
            boolean linkSelection, ICallback<T> callback,
            Collection<? extends T> objects) {
        // 1: dialog button flags
        super(owner, title, OK);
        setResizable(true);

        d_linkSelection = linkSelection;
        d_callback = callback;
        d_sema = new Semaphore(1);

        JButton selectAll = new JButton(Intl.intl("Select All"));
        d_objectsListModel = new DefaultListModel<>();
        // The list holds its own copy of the given objects; later removals come only from update.
        d_objectsListModel.addAll(objects);
        d_objectsList = new JList<>(d_objectsListModel);
        JScrollPane scpane = new JScrollPane(d_objectsList);
        scpane.setPreferredSize(new Dimension(200, 300));

        guiPanel pane = getDialogPane();
        // The list row grows, and the optional Select All row does not.
        pane.setLayout(new MigLayout("fill, insets 0",
                "", "[][grow 0]"));
        pane.add(scpane, "grow, wrap");
        if (linkSelection)
            pane.add(selectAll, "center, wrap");

        ObjectRenderer renderer = new ObjectRenderer();
        d_objectsList.setCellRenderer(renderer);
        d_objectsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Select the cell under the pointer on right click, similar
                // to the default left click behavior
                int index = d_objectsList.locationToIndex(e.getPoint());
                if (index != -1
                        && d_objectsList.getCellBounds(index, index)
                        .contains(e.getPoint())) {
                    // A right press on a cell that is already in the selection keeps the whole
                    // selection; otherwise it selects just that cell.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // keep the current selection if it already contains
                        // the clicked element
                        if (d_objectsList.getSelectedValuesList().isEmpty() ||
                                !d_objectsList.getSelectedValuesList().contains(
                                        d_objectsListModel.get(index))) {
                            d_objectsList.setSelectedIndex(index);
                        }
                    }
                } else {
                    //no cell is at the point clicked on
                    d_objectsList.clearSelection();
                }
            }
        });

        // Registering as an observer here pairs with the removal in setVisible(false).
        if (d_linkSelection) {
            d_callback.getEvents().addObserver(this);
            d_objectsList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Intermediate drag events are skipped, so the callback sees only the final
                    // selection.
                    if (e.getValueIsAdjusting())
                        return;
                    // Fails while update holds the lock, so the reselection that update performs
                    // is not echoed back through setSelection.
                    if (!lock()) {
                        return;
                    }
                    List<T> objects = d_objectsList.getSelectedValuesList();
                    d_callback.setSelection(ShowObjectsDialog.this, objects);
                    unlock();
                }
            });
            d_objectsList.addMouseListener(new ContextMenuListener(this));
            // Select All sends every list element to the callback rather than selecting the list
            // directly.
            selectAll.addActionListener(e -> {
                List<T> list = IntStream
                        .range(0, d_objectsList.getModel().getSize())
                        .mapToObj(d_objectsList.getModel()::getElementAt)
                        .toList();
                d_callback.setSelection(this, list);
            });
        } else if (!objects.isEmpty()) {
            selectAll.addActionListener(e -> {
                d_objectsList.setSelectionInterval(0, d_objectsList
                        .getModel().getSize() - 1);
            });
        }
    }

    @Override
    public void setVisible(boolean b) {
        // A linked dialog can be shown only once: hiding it removes the observer, and the
        // assertion, when assertions are enabled, fails if the dialog is shown again.
        if (d_linkSelection && b) {
            assert d_callback.getEvents().isObserver(this) : "ShowObjectsDialog must only be shown once";
        }
        super.setVisible(b);
        if (d_linkSelection && !b) {
            d_callback.getEvents().removeObserver(this);
        }
    }

    /**
     * Returns false at once if the permit is taken; callers must call unlock only after a true
     * result.
     */
    public boolean lock() {
        return d_sema.tryAcquire();
    }

    public void unlock() {
        d_sema.release();
    }

    @Override
    public JPopupMenu getContextMenu(MouseEvent e) {
        if (!isEnabled()) //do not process when disabled
            return null;
        return d_callback.getContextMenu(e);
    }

    // EventObserver =================================================
    @Override
    public void update(Events events) {
        // Removals are applied before the lock check, so deleted objects leave the list even while
        // the lock is held.
        for (Object obj : events.getEvents(Object.class).getRemovedObjs()) {
            @SuppressWarnings("unchecked")
            T ad_obj = (T) obj;
            d_objectsListModel.removeElement(ad_obj);
        }
        if (!lock())
            return;

        IEventRecord<Object> events1 = events.getEvents(Object.class);
        // On a selection change, or on any added or removed object, the whole selection is rebuilt
        // from isSelected, e.g. with the objects at 0 and 2 selected elsewhere, indices becomes
        // [0, 2]. The list's listener ignores the selection events this fires because the lock is
        // held.
        if (d_callback.isSelectionEvent(events1) || events1.hasRemovedObjs()
                || events1.hasAddedObjs()) {
            d_objectsList.clearSelection();
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < d_objectsListModel.getSize(); i++) {
                Object obj = d_objectsListModel.get(i);
                @SuppressWarnings("unchecked")
                T ad_obj = (T) obj;
                if (d_callback.isSelected(ad_obj))
                    indices.add(i);
            }
            d_objectsList.setSelectedIndices(theUtil.toIntArray(indices));
        }

        // Repaints so that the renderer calls decorateCells again.
        if (events1.containsChange(Events.EVT_GENERAL)
                || d_callback.isDecorationEvent(events1))
            repaint();

        unlock();
    }

    /**
     * Implemented by the owner of the selection; getEvents must return the same Events on every
     * call, because the observer is added and removed through it.
     */
    public interface ICallback<T> {

        /**
         * Return events.
         */
        public abstract Events getEvents();

        public abstract boolean isSelectionEvent(IEventRecord<?> events1);

        public abstract boolean isDecorationEvent(IEventRecord<?> events1);

        public abstract boolean isSelected(T ad_obj);

        /**
         * Receives this dialog and either the list's selected objects or every object on Select
         * All.
         */
        public abstract void setSelection(ShowObjectsDialog<T> ad_objectDialog,
                Collection<? extends T> objects);

        /**
         * Called after default rendering on the same renderer, so it can change the text, icon or
         * colors already set for the cell.
         */
        public abstract void decorateCells(DefaultListCellRenderer oRender, JList list, Object value, int index, boolean isSelected, boolean cellHasFocus);

        public abstract JPopupMenu getContextMenu(MouseEvent e);

    }

    /**
     * Default renderer of cell text elements.
     */
    public class ObjectRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -4728473626474637628L;

        /**
         * Returns this renderer itself, so the decoration applied by the callback is what gets
         * painted.
         */
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // paint default list entry
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            // decorate cell
            d_callback.decorateCells(this, list, value, index, isSelected,
                    cellHasFocus);

            return this;
        }

    }

}
