package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.vecmath.Point2d;

import melvotra.animate.IAnimSession;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;
import melvotra.util.Predicates;

/**
 * Behavior of a cursor tool's interactions
 *
 */
public interface IToolFunction<T extends CursorTool> {

        //--------------------------------------------------------------------
        //	Core Contracts
        //--------------------------------------------------------------------


    /** Returns this Tool's interaction cursor */
    Cursor getCursor(T tool);

    /**Activate the tool. This method will be called when the tool is set as the current tool, after the tool is set in the view. */
    void activate(T tool);

    /** Deactivate the tool. This method will be called before the tool is removed as the current tool */
    void deactivate(T tool);

    /** Called to abort the current tool operation without aborting the tool itself.
     * @return if the current interaction is, or was, able to be emptied */
    boolean cancel(T tool);

    /** return true if the cursor is inside the view */
    boolean isDrawable(T tool);

    /**
     * Indicates if we should draw the guide bands around the cursor drag action
     */
    boolean showDragGuides(T tool);

    /**
     * determine where view zooming should occur: if false, at the view center,
     * if true, about the cursor point
     */
    boolean enableZoomAboutPoint(T tool);

    /**
     * Determine if key press event (ie Alt key) should cause the UI menu bar to
     * appear.
     */
    boolean isAltMenuAccessEnabled();

    /**
     * Snap mode and intersection filter used for picking while this function is current.
     */
    Pair<SnapMode, IIsectFilter> getSnapInfo(T tool);
    ISnapConstraint getSnapConstraint(T tool);
    /**
     * Return the snap constraint to display when no other constraint is active.
     */
    ISnapConstraint getDefaultConstraint(T tool);
    boolean animate(T tool, IAnimSession session);
    
    //--------------------------------------------------------------------
    //	Listener implementation methods.  These methods will not be called
    //  unless the tool is active
    //--------------------------------------------------------------------    

    void keyPressed(T tool, KeyEvent keyEvent);
    void keyReleased(T tool, KeyEvent keyEvent);
    void mouseEntered(T tool, MouseEvent mouseEvent);
    void mouseExited(T tool, MouseEvent mouseEvent);
    void mousePressed(T tool, MouseEvent mouseEvent);
    void mouseReleased(T tool, MouseEvent mouseEvent);
    void mouseDragged(T tool, MouseEvent mouseEvent);
    void mouseMoved(T tool, MouseEvent mouseEvent);

    default void mouseWheelMoved(T tool, MouseWheelEvent event) {
        assert(tool != null);
        assert(event != null);
        // Zoom factor = 2^(-rotation * 100 / surface width). Example: width 800, rotation 1 gives
        // 2^-0.125 ≈ 0.917, and rotation -1 gives ≈ 1.091. A wider surface zooms less per notch.
        double factor = 1.0d/Math.pow(2.0d, ((double)event.getWheelRotation()*100d) / tool.getView().getSurface().getWidth());
        // The choice follows the tool's enableZoomAboutPoint, not this function's.
        if(tool.enableZoomAboutPoint()) {
            // The zoom centre is the cursor, converted from window to view screen coordinates.
            Point2d cursor = tool.getView().windowScreenToViewScreen(event.getPoint());
            tool.getView().zoomAboutPoint(factor, cursor);
        } else {
            tool.getView().zoom((factor - 1.0d) * tool.getView().getCamera().getZoom());
        }
        tool.repaintSurface();
    }

    String getStatusMessage(T tool);

    /**
     * Functions that wrap others return them here so findFunc can search them. Leaf functions
     * return none.
     */
    default Stream<? extends IToolFunction<T>> getWrappedFuncs(T tool) { return Stream.empty(); }
    default <FuncT> Optional<FuncT> findFunc(T tool, Class<FuncT> funcClass) { return findFunc(tool, funcClass, Predicates.alwaysTrue()); }
    /**
     * Searches depth first. This function is checked first, then the wrapped functions in order,
     * and the first instance of funcClass that acceptFunc accepts wins. Returns empty if there is
     * no match.
     */
    default <FuncT> Optional<FuncT> findFunc(T tool, Class<FuncT> funcClass, Predicate<? super FuncT> acceptFunc) {
        if (funcClass.isInstance(this) && acceptFunc.test(funcClass.cast(this)))
            return Optional.of(funcClass.cast(this));
        return getWrappedFuncs(tool).map(f -> f.<FuncT>findFunc(tool, funcClass, acceptFunc)).filter(Optional::isPresent).findFirst().orElse(Optional.empty());
    }

}
