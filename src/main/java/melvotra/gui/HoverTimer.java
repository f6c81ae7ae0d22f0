package melvotra.gui;

import javax.swing.Timer;

/*******************************************************************************
 * TIMERS & TIMER LISTENERS
 ******************************************************************************/

// this timer drives the delayed expand/collapse of a node while the drag
// cursor hovers over its expansion icon
class HoverTimer extends Timer {
    
    private static final long serialVersionUID = -8349697454277756118L;
    final AbstractDnDTree outer;

    /**
     * Fires once, 1000 ms after restart.
     */
    public HoverTimer(AbstractDnDTree nThis) {
        super(1000, new HoverTimerListener(nThis));
        outer = nThis;
        setRepeats(false);
    }

    /**
     * Overwritten to make it so that turning this timer on does
     * not cause the hover feedback to be turned on if it has
     * been turned off.
     */
    @Override
    public void restart() {
        // d_canHover stays false after the timer fires, so holding the cursor on the icon toggles
        // the node only once. stop, called from every other dragOverNonLeaf case and from drop,
        // re-arms it.
        if (outer.d_canHover) {
            super.restart();
            outer.d_hoverFeedback = true;
            outer.d_canHover = false;
        }
    }

    /**
     * Overwritten to make it so that turning off this timer turns
     * the hover feedback off and allows hovering to work again.
     */
    @Override
    public void stop() {
        super.stop();
        outer.d_hoverFeedback = false;
        outer.d_canHover = true;
    }
}
