package melvotra.scene3d.manip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;

/**
 * {@link ManipMgr} - A class to help manage geometry handles for manipulation.
 */
public class ManipMgr implements IEventObserver {
    public static final Class<?> FILTER_TYPE = HandleGroup.class;
    private static final Logger LOGGER = Logger.getLogger(ManipMgr.class.getSimpleName());

    /**
     * Maximum total handles in the view while manipulating.
     */
    public static final TypedProp<Integer> PREF_MAX_HANDLES =
            TypedProps.newProp("manip.maxHandles", 50_000);
    /**
     * Random seed used when choosing which handles to show if there are too many.
     */
    public static final TypedProp<Long> PREF_MAX_HANDLES_SEED =
            TypedProps.newProp("manip.maxHandlesSeed", 0L);

    /**
     * Maximum handles per group.
     */
    private static final TypedProp<Integer> PREF_MAX_HANDLES_PER_GROUP =
            TypedProps.newProp("manip.maxGroupHandles", 1000);

    /**
     * Local preferences.
     */
    private final TeciProps d_prefs;

    /**
     * Display manager for display regular geometry.
     */
    private final IDisplayMgr<Object> d_dispMgr;

    /**
     * Display manager for handle display.
     */
    private final IDisplayMgr<HandleGroup> d_handleDispMgr;

    /**
     * The geometry being manipulated.
     */
    private IMutableGeomSrc d_source;

    /**
     * Display clone of source being manipulated.
     */
    private IMutableGeomSrc d_sourceClone;

    /**
     * The handles for the current geometry being manipulated.
     */
    private Set<IHandle> d_handles;

    /**
     * The current intersected handle.
     */
    private IHandle d_currHandle;

    /**
     * Information about the current manipulation.  Only exists while manipulating.
     */
    private ManipInfo d_manipInfo;

    /**
     * Flag for whether any manipulations have been performed.
     */
    private boolean d_modified;

    /**
     * The collection of all handle groups for this manipulator.  Each group may be displayed and/or searched
     * separately for efficiency.  Only exists when there is an active manipulator object.
     */
    private final List<HandleGroup> d_allGroups = new ArrayList<>();

    /**
     * Map from particular handle to its corresponding group and index within the group.
     */
    private final Map<IHandle, Pair<HandleGroup, Integer>> d_handleGroupMap = new IdentityHashMap<>();

    /**
     * Listeners for events on the manip manager.
     */
    private final List<WeakReference<IManipListener>> d_listeners;

    /**
     * Application hook.
     */
    private final IAppHook d_hook;

    /**
     * Create a new handle manager.
     *
     * @param events      {@link Events} collection to observe.
     * @param prefs       Local preferences.
     * @param dispMgr     Main display manager.
     * @param handleMgr   Manager for handles.
     * @param hook        Application hook.
     */
    public ManipMgr(Events events, TeciProps prefs, IDisplayMgr<Object> dispMgr,
                    IDisplayMgr<HandleGroup> handleMgr, IAppHook hook) {
        d_hook = hook;
        d_prefs = prefs;
        d_dispMgr = dispMgr;
        d_handleDispMgr = handleMgr;
        d_source = null;
        d_handles = Collections.emptySet();
        d_currHandle = null;
        d_manipInfo = null;
        d_modified = false;
        d_listeners = new ArrayList<>();

        // Registered last so that every field is set before the first update can arrive.
        events.addObserver(this);
    }

    /**
     * Runs once per event batch. A new selection, a reset, or added or removed geometry re-chooses
     * the source. Otherwise, a change to the current source regenerates its handles.
     */
    @Override
    public void update(Events events) {
        // Get the geometry change events.
        boolean sourceUpdated = false;
        IEventRecord<? extends IMutableGeomSrc> changed = events.getEvents(IMutableGeomSrc.class);

        // Check if the currently manipulated object needs to be updated.
        if (d_hook.isResetEvent(events) || changed.hasAddedObjs() || changed.hasRemovedObjs()
                || d_hook.isSelectionEvent(changed)) {

            // Verifies if the one selected object can be manipulated.
            IMutableGeomSrc newSrc = null;

            // Can only manipulate a single object.
            final Set<? extends IMutableGeomSrc> newSel = d_hook.getSelected(IMutableGeomSrc.class);
            // Anything other than exactly one selected mutable object clears the source to null.
            // That ends handle display.
            if (newSel.size() == 1) {
                final IMutableGeomSrc src = newSel.iterator().next();
                if (canManipulate(src)) {
                    newSrc = src;
                }
            }
            // A true result means setSource already ran updateSource, so the change check below is
            // skipped to avoid regenerating the handles twice.
            sourceUpdated = setSource(newSrc);
        }

        // Handle display visibility changes.
        d_hook.updateVisibilityIfNeeded(events, d_handleDispMgr);

        // Update the current geometry from changes to it.
        if (!sourceUpdated && getCurrentManipObj() != null) {
            final IMutableGeomSrc src = getCurrentManipObj();
            // Events are looked up by the source's runtime class, not by IMutableGeomSrc.
            if (events.getEvents(src.getClass()).isChanged(src)) {
                updateSource(src);
            }
        }
    }

    /**
     * Add a handle manager listener.
     *
     * @param listener Add listener.
     */
    public void addListener(IManipListener listener) {
        // Go through the list, remove empty references and check whether the listener is already present.
        for (Iterator<WeakReference<IManipListener>> itr = d_listeners.iterator(); itr.hasNext(); ) {
            // Listeners are held weakly, so registering does not keep them alive. Cleared
            // references are pruned here as a side effect.
            final IManipListener ml = itr.next().get();
            if (ml == null) {
                itr.remove();
            } else if (ml == listener) {
                // Listener is already registered.
                return;
            }
        }
        d_listeners.add(new WeakReference<>(listener));
    }

    /**
     * Remove a handle manager listener.
     *
     * @param listener Listener to remove.
     */
    public void removeListener(IManipListener listener) {
        // Go through the list and remove the requested listener.
        for (Iterator<WeakReference<IManipListener>> itr = d_listeners.iterator(); itr.hasNext(); ) {
            final IManipListener ml = itr.next().get();
            if (ml == null) {
                itr.remove();
            } else if (ml == listener) {
                // Listener is found: break out.
                itr.remove();
                // addListener never stores duplicates, so stopping at the first match removes
                // every reference to the listener.
                break;
            }
        }
    }

    /**
     * Return all listeners that have been added to this manager.
     *
     * @return All listeners.
     */
    public IManipListener[] getListeners() {
        final List<IManipListener> list = new ArrayList<>(d_listeners.size());
        for (WeakReference<IManipListener> l : d_listeners) {
            final IManipListener lis = l.get();
            if (lis != null) {
                list.add(lis);
            }
        }
        // Returns a snapshot array so listeners can add or remove listeners while fireEvent
        // iterates.
        return list.toArray(new IManipListener[list.size()]);
    }

    /**
     * Fire a manip listener event.
     *
     * @param event Event to fire.
     */
    protected void fireEvent(ManipEvent event) {
        IManipListener[] listeners = getListeners();
        for (IManipListener l : listeners) {
            l.manipChanged(event);
        }
    }

    /**
     * The display manager in use.
     *
     * @return Display manager.
     */
    public IDisplayMgr<Object> getDisplayMgr() {
        return d_dispMgr;
    }

    /**
     * Get the geometry source that is being manipulated.
     *
     * @return Manipulator geometry source.
     */
    public IMutableGeomSrc getCurrentManipObj() {
        return d_source;
    }

    /**
     * Return the currently selected handle.
     *
     * @return Current handle.  May be null.
     */
    public IHandle getSelectedHandle() {
        return d_currHandle;
    }

    /**
     * Set the new manipulation source.
     *
     * @return True if was updated.
     */
    public boolean setSource(IMutableGeomSrc newSrc) {
        // Compared by identity. Setting the same source again fires no event and does not
        // regenerate handles.
        if (d_source == newSrc) {
            return false;
        }
        // An active drag is ended first so the original object is returned to the scene.
        if (isManipulating()) {
            end(false);
        }
        final IMutableGeomSrc oldSrc = d_source;
        d_source = newSrc;
        // Handles are rebuilt before the event so listeners already see the new handle set.
        updateSource(newSrc);
        fireEvent(ManipEvent.sourceChanged(this, oldSrc));
        return true;
    }

    /**
     * Update the source object.
     *
     * @param src Object being manipulated.
     */
    public void updateSource(IMutableGeomSrc src) {
        // Update all handles.
        final boolean isManip = isManipulating();

        // Remove current handles.
        d_handles = Collections.emptySet();

        // Process and update any handles
        final IHandle[] newHandle = new IHandle[]{null};
        if (src != null) {
            // Single-element arrays let the lambda below write back results.
            final IHandle[] currHandle = new IHandle[]{d_currHandle};
            final List<IHandle> tempHandles = new ArrayList<>();

            // Generate the manipulation handles.
            src.getGeom().generateManipHandles(h -> {
                // Handles are regenerated as new objects, so the current one is found by equals.
                // Nulling it afterwards lets only the first equal handle match.
                if (h.equals(currHandle[0])) {
                    // Update the required handle and remove the current.
                    newHandle[0] = isManip ? currHandle[0] : h;
                    currHandle[0] = null;
                } else {
                    tempHandles.add(h);
                }
            });

            // Shuffle and sublist the handles if needed.
            List<IHandle> shuffled = tempHandles;
            // The cap is clamped to zero or more. The current handle is appended after capping, so
            // it is never dropped and the set can hold maxCount + 1.
            final int maxCount = Math.max(0, d_prefs.getSystemOverLocal(PREF_MAX_HANDLES).intValue());
            if (maxCount < tempHandles.size()) {
                if (maxCount == 0) {
                    shuffled = new ArrayList<>();
                } else {
                    // A fixed seed picks the same subset each time the same handles are
                    // regenerated. For example, with 60,000 handles and a cap of 50,000, the same
                    // 50,000 are shown on every rebuild.
                    Collections.shuffle(tempHandles, new Random(
                            d_prefs.getSystemOverLocal(PREF_MAX_HANDLES_SEED).longValue()));
                    // Copied out of the subList so that appending the current handle below yields
                    // a separate list.
                    shuffled = new ArrayList<>(tempHandles.subList(0, maxCount));
                }
            }
            if (newHandle[0] != null) {
                shuffled.add(newHandle[0]);
            }

            // An identity set, matching the identity-keyed group map.
            d_handles = new LinkedIdentityHashSet<>(shuffled);
        }

        // Update handle display objects from new set of handles.
        updateHandles();

        // Handles can become modified without their main geometry being changed.
        fireEvent(ManipEvent.handlesModified(this));

        // Update the current handle.
        if (d_currHandle != newHandle[0]) {
            // Current handle was lost.
            if (isManip && newHandle[0] == null) {
                // The handle being dragged vanished from the regenerated geometry. end() calls
                // d_currHandle.end(), so it must run before the selected handle changes below.
                LOGGER.log(Level.WARNING, "Lost current manip handle");
                end(false);
            }

            setSelectedHandle(newHandle[0]);
        }
    }

    /**
     * Update and create new groups for handles.
     */
    protected void updateHandles() {
        // Remove all previous handles.
        if (!d_allGroups.isEmpty()) {
            // Old groups are taken out of display and search before the lists are cleared. After
            // that they cannot be reached to remove.
            d_handleDispMgr.removeDisplays(d_allGroups);
            for (HandleGroup g : d_allGroups) {
                d_hook.removeSearch(g);
            }
            d_allGroups.clear();
            d_handleGroupMap.clear();
        }

        // Create handle groups.
        final List<IHandle> handles = new ArrayList<>(getCurrentHandles());
        if (!handles.isEmpty()) {
            // Clamped to at least 1 so the group count never divides by zero.
            final int perGroup = Math.max(1, d_prefs.getSystemOverLocal(PREF_MAX_HANDLES_PER_GROUP));
            // For example, 2,500 handles at 1,000 per group give 3 groups of 1,000, 1,000 and 500.
            final int totalGroups = (int) Math.ceil(handles.size() / (double) perGroup);
            int remaining = handles.size();
            int startIndex = 0;
            for (int i = 0; i < totalGroups; i++) {
                // Find handles for group.
                final int groupTotal = Math.min(perGroup, remaining);
                // Each group receives a subList view of this local copy. The copy is not changed
                // afterwards.
                final HandleGroup group = new HandleGroup(handles.subList(startIndex, startIndex + groupTotal));
                d_allGroups.add(group);

                // Add handle to map.
                for (int j = 0; j < groupTotal; j++) {
                    // Records the group and index so a handle's selected state can be updated
                    // without searching every group.
                    d_handleGroupMap.put(group.handles.get(j), new Pair<>(group, j));
                }

                startIndex += groupTotal;
                remaining -= groupTotal;

                d_hook.addSearch(group);
            }

            // Add all handle groups to display manager.
            d_handleDispMgr.addDisplays(d_allGroups);

            // Update the selected state from the new groups.
            updateActiveHandle(null);
        }
    }

    /**
     * Update the selection of the handles from the current handle and provided previous handle.
     *
     * @param oldHandle Previous selected handle.
     */
    protected void updateActiveHandle(IHandle oldHandle) {
        IHandle newHandle = getSelectedHandle();

        // Unselect old handle.
        if (oldHandle != null) {
            // A handle missing from the map is skipped. This happens when the cap dropped it or
            // the groups were rebuilt.
            Pair<HandleGroup, Integer> entry = d_handleGroupMap.get(oldHandle);
            if (entry != null) {
                updateSelected(entry.v1, entry.v2, false);
            }
        }

        // Select the current handle.
        if (newHandle != null) {
            Pair<HandleGroup, Integer> entry = d_handleGroupMap.get(newHandle);
            if (entry != null) {
                updateSelected(entry.v1, entry.v2, true);
            }
        }
    }

    /**
     * Update the selected state for a particular handle group and index.
     *
     * @param group    Group to update.
     * @param index    Index of handle.
     * @param selected Selected state.
     */
    protected void updateSelected(HandleGroup group, int index, boolean selected) {
        group.setSelected(index, selected);
        // Only the group holding the handle is redisplayed, not every group.
        d_handleDispMgr.updateDisplays(Collections.singleton(group));
    }

    /**
     * Return the current handles.
     *
     * @return Current geometry handles.
     */
    public Set<IHandle> getCurrentHandles() {
        return d_handles;
    }

    /**
     * Can a manipulation be performed?
     *
     * @return True if manipulation is allowed.
     */
    public boolean canManipulate() {
        return (d_source != null);
    }

    /**
     * Is a manipulation active?
     *
     * @return True if manipulation is active.
     */
    public boolean isManipulating() {
        return (d_manipInfo != null);
    }

    /**
     * Is the provided object being actively manipulated.
     *
     * @param obj Object to check.
     * @return True if obj is being actively manipulated.
     */
    public boolean isManipulating(Object obj) {
        return isManipulating() && (d_source == obj || d_sourceClone == obj);
    }

    /**
     * Get the starting location of the manipulation.
     *
     * @return Starting location.  May be null.
     */
    public Point3d getManipBegin() {
        return (d_manipInfo != null) ? d_manipInfo.origLoc : null;
    }

    /**
     * Get the last location of the manipulation.
     *
     * @return Last location.  May be null.
     */
    public Point3d getManipLast() {
        return (d_manipInfo != null) ? d_manipInfo.lastLoc : null;
    }

    /**
     * Get the constraint information for the manipulation.
     *
     * @return Snap constraint.  May be null.
     */
    public ISnapConstraint getManipConstraint() {
        return (d_manipInfo != null) ? d_manipInfo.constraint : null;
    }

    /**
     * Has the active manipulation been modified yet?
     *
     * @return True if the manipulation has been modified in anyway.
     */
    public boolean isModified() {
        return d_modified;
    }

    /**
     * Set the new active handle.
     *
     * @param handle New active handle.  Must exist in current handle set.
     */
    public void setSelectedHandle(IHandle handle) {
        // The handle must belong to the current set. Otherwise its group lookup finds nothing and
        // it is never shown as selected.
        assert (handle == null) || (d_source != null && d_handles.contains(handle));

        // Nothing changed?  Bail.
        if (d_currHandle == handle) {
            return;
        }

        // Update
        final IHandle oldHandle = d_currHandle;
        d_currHandle = handle;

        // Update displays.
        updateActiveHandle(oldHandle);

        fireEvent(ManipEvent.activeHandleChanged(this, oldHandle));
    }

    /**
     * Begin a manipulation with the current handle.
     *
     * @param origLoc Original start location.
     */
    public void begin(Point3d origLoc) {
        // Requires a source and a current handle. Use setSelectedHandle first.
        assert (d_source != null && d_currHandle != null);

        // Create a clone of the original and display it, then remove the original from the scene.
        d_sourceClone = (IMutableGeomSrc) d_source.clone();
        d_dispMgr.addDisplays(Arrays.asList(d_sourceClone));
        d_dispMgr.removeFromScene(Arrays.asList(d_source));

        // Store the manipinfo.
        Point3d initLoc = origLoc;
        IGeomNode oldGeom = d_sourceClone.getGeom();
        // The constraint is computed from the start point before the handle begins, and the handle
        // begins with that same constraint.
        ISnapConstraint con = d_currHandle.getConstraint(initLoc);
        d_currHandle.begin(initLoc, con);
        d_manipInfo = new ManipInfo(oldGeom, initLoc, con);

        fireEvent(ManipEvent.manipStarted(this));
    }

    /**
     * Modify the current location of the manipulation.
     *
     * @param lastLoc Last location of the manipulation.
     * @throws ManipException If cannot perform the modification.
     */
    public void modify(Point3d lastLoc) throws ManipException {
        assert (isManipulating());
        d_manipInfo.lastLoc = lastLoc;

        // Results that are not IGeomNode leave the geometry, the modified flag and the handles
        // unchanged.
        Object result = d_currHandle.modify(lastLoc);

        // Geometry result?
        if (result instanceof IGeomNode) {
            d_modified = true;

            // Get the updated geometry.
            IGeomNode newGeom = (IGeomNode) result;

            // Update the geometry.
            d_sourceClone.setGeom(newGeom);

            // Update the manipulation obj to show that the geometry has changed.
            d_dispMgr.updateDisplays(Arrays.asList(d_sourceClone));

            // Update handles for this new geometry.
            updateSource(d_sourceClone);
        }
    }

    /**
     * Finish the current manipulation.
     *
     * @param commit True to commit the manipulation.
     */
    public void end(boolean commit) {
        assert (isManipulating());
        // Both operands are booleans, so & gives the same result as &&. Success needs at least one
        // geometry change and a commit request.
        boolean success = d_modified & commit;

        // Manipulation has ended.
        d_modified = false;
        // Cleared before any handle rebuild so updateSource treats the handles as idle.
        d_manipInfo = null;

        // Commit geometry change.
        IGeomNode geom = null;
        // The handle is always ended, even without a commit. A result that is not geometry turns
        // the outcome into a failure.
        Object result = d_currHandle.end();
        if (result instanceof IGeomNode) {
            geom = (IGeomNode) result;
        } else {
            success = false;
        }

        // Remove the manipulation object.
        d_dispMgr.removeDisplays(Arrays.asList(d_sourceClone));
        d_sourceClone = null;

        // Add original object back into the scene.
        d_dispMgr.addToScene(Arrays.asList(d_source));

        // Notify listeners that the manipulation has ended.
        fireEvent(ManipEvent.manipEnded(this, success, geom));

        // Force non manipulated object to be updated.
        if (!success) {
            // Current handles came from the clone, so on failure they are rebuilt from the
            // untouched original.
            updateSource(d_source);
        }
    }

    /**
     * Can the given object be manipulated?
     *
     * @param src Geometry source to check.
     * @return True if can manipulate.
     */
    public static boolean canManipulate(IMutableGeomSrc src) {
        // src must be non-null. Only update passes a value, always a selected object.
        return src.getGeom().canManipulate();
    }

    /**
     * Interface for checking various application level concepts.
     */
    public interface IAppHook {
        /**
         * Add an object that can be searched.
         *
         * @param search Object to search.
         */
        void addSearch(IDisplayableGeomSrc search);

        /**
         * Remove an object that was searched.
         *
         * @param search Object to remove.
         */
        void removeSearch(IDisplayableGeomSrc search);

        /**
         * Is an event a reset event?
         *
         * @param events All events from the time period.
         * @return True if a reset event occurred.  This may make it easier to reset current state.
         */
        boolean isResetEvent(Events events);

        /**
         * Is an event a selection change event?
         *
         * @param events Selection events to test.
         * @return True if selection changed event.
         */
        <T> boolean isSelectionEvent(IEventRecord<T> events);

        /**
         * Update any display objects if needed.
         *
         * @param events        The set of events to process.
         * @param handleDispMgr Manager that displays handles.  Any objects that were displayed should have their display removed.
         */
        void updateVisibilityIfNeeded(Events events, IDisplayMgr<HandleGroup> handleDispMgr);

        /**
         * Return a set of objects matching the provided type that are currently selected.
         *
         * @param type Type of objects to return.  Cannot be null.
         * @return A set of objects currently selected for the given type.
         */
        <T> Set<T> getSelected(Class<T> type);
    }

    /**
     * {@link ManipInfo} - Information about the current manipulation.
     */
    public static class ManipInfo {
        /**
         * Old geometry.
         */
        public final IGeomNode oldGeom;

        /**
         * Original starting location.
         */
        public final Point3d origLoc;

        /**
         * Constraint function for manipulation.
         */
        public final ISnapConstraint constraint;

        /**
         * Last manipulated location.
         */
        public Point3d lastLoc;

        /**
         * Create a new manip info.
         *
         * @param oldGeom    Geometry at the start of the manipulation.
         * @param origLoc    Starting Location.
         * @param constraint Constraint function for the manipulation.
         */
        public ManipInfo(IGeomNode oldGeom, Point3d origLoc, ISnapConstraint constraint) {
            this.oldGeom = oldGeom;
            this.origLoc = origLoc;
            this.constraint = constraint;
            // Starts equal to origLoc, so getManipLast returns the start point before any modify.
            this.lastLoc = origLoc;
        }
    }
}
