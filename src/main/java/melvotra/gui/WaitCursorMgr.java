/*
 * Blocks user input and shows a wait cursor over a fixed set of components while work is
 * outstanding. It counts nested begin and end calls so that only the first begin and the last end
 * do any work. Both public entry points run their work on the event dispatch thread. For each
 * RootPaneContainer the first begin makes the glass pane visible with do-nothing listeners, then
 * shows the cursor either at once or after a delay. Each beginWaitCursor call needs one matching
 * endWaitCursor call.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

public class WaitCursorMgr {
    /**
     * Delay in milliseconds used by beginWaitCursor(true). Input is trapped straight away, but the
     * cursor only changes if the wait lasts longer than this.
     */
    public static final int DEFAULT_DELAY = 250;

    /**
     * The trap listeners do nothing: having mouse listeners on a visible glass pane is what makes
     * Swing deliver clicks to it instead of the components beneath. They are static, so removal in
     * endEventTrap finds the same instances that were added.
     */
    private static final MouseListener MOUSE_TRAP = new MouseAdapter(){};
    private static final MouseMotionAdapter MOUSE_MOTION_TRAP = new MouseMotionAdapter(){};

    private static final KeyAdapter KEY_TRAP = new KeyAdapter(){};

    /**
     * Pulls keyboard focus onto the glass pane when it is shown, so that the key trap receives the
     * keystrokes.
     */
    private static final ComponentListener FOCUS_TRAP = new ComponentAdapter(){
        public void componentShown(ComponentEvent event){
            event.getComponent().requestFocusInWindow();
        }
    };

    private final List<Component> d_components;

    /**
     * Number of begin calls not yet matched by an end, guarded by this object's lock. Zero means
     * idle.
     */
    int d_waitCursorCount = 0;

    /**
     * Set by a delayed first begin and cleared by the last end.
     */
    private Timer d_waitTimer = null;

    /**
     * Makes showWaitCursor and hideWaitCursor idempotent, so a late delayed show and an early end
     * do not double-apply.
     */
    private boolean d_showing = false;

    public WaitCursorMgr(Component... components){
        this(Arrays.asList(components));
    }
    public WaitCursorMgr(List<? extends Component> components){
        d_components = new ArrayList<Component>(components);
    }

    public void beginWaitCursor(){
        beginWaitCursor(0);
    }

    public void beginWaitCursor(boolean withDelay){
        beginWaitCursor(withDelay ? DEFAULT_DELAY : 0);
    }

    /**
     * A delay of zero or less shows the cursor at once. Off the dispatch thread the count only
     * rises when the queued runnable runs, so isInputBlocked can still read false right after this
     * returns.
     */
    public void beginWaitCursor(int delay){
        if (!EventQueue.isDispatchThread()){
            EventQueue.invokeLater(new Runnable(){
                @Override
                public void run(){
                    forceBeginWaitCursor(delay);
                }
            });
        }else{
            forceBeginWaitCursor(delay);
        }
    }

    /**
     * Only the step from zero to one acts. Example: begin, begin, end leaves the count at 1, with
     * the trap and cursor still in place.
     */
    final void forceBeginWaitCursor(final int delay){
        synchronized (this){
            ++d_waitCursorCount;
            if (d_waitCursorCount == 1){
                beginEventTrap();
                if (delay <= 0){
                    showWaitCursor();
                }else{
                    // java.util.Timer runs the task on its own thread, so the task hands the show
                    // over to the event dispatch thread. The count check under the lock skips
                    // showing if the count has already fallen back to zero.
                    d_waitTimer = new Timer();
                    d_waitTimer.schedule(new TimerTask(){
                        @Override
                        public void run(){
                            EventQueue.invokeLater(new Runnable(){
                                @Override
                                public void run(){
                                    synchronized (WaitCursorMgr.this){
                                        if (d_waitCursorCount > 0){
                                            showWaitCursor();
                                        }
                                    }
                                }
                            });
                        }
                    }, delay);
                }
            }
        }
    }

    /**
     * Only RootPaneContainer components are trapped. Disabling focus traversal keys lets Tab reach
     * the key trap instead of moving focus away.
     */
    private void beginEventTrap(){
        for (Component component : d_components){
            if (component instanceof RootPaneContainer){
                JRootPane rootPane = ((RootPaneContainer) component).getRootPane();
                Component glassPane = rootPane.getGlassPane();
                glassPane.addMouseListener(MOUSE_TRAP);
                glassPane.addMouseMotionListener(MOUSE_MOTION_TRAP);
                glassPane.addKeyListener(KEY_TRAP);
                glassPane.addComponentListener(FOCUS_TRAP);
                glassPane.setFocusTraversalKeysEnabled(false);
                glassPane.setVisible(true);
            }
        }
    }

    /**
     * Sets the cursor on the glass pane as well as the root pane, because the glass pane is what
     * lies under the mouse while the trap is up.
     */
    final void showWaitCursor(){
        if (d_showing) return;
        d_showing = true;
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        for (Component component : d_components){
            if (component instanceof RootPaneContainer){
                JRootPane rootPane = ((RootPaneContainer) component).getRootPane();
                rootPane.setCursor(waitCursor);
                rootPane.getGlassPane().setCursor(waitCursor);
            }else{
                component.setCursor(waitCursor);  // Unknown if this will really affect the non-glass pane
            }
        }
    }

    public void endWaitCursor(){
        if (!EventQueue.isDispatchThread()){
            EventQueue.invokeLater(new Runnable(){
                @Override
                public void run(){
                    forceEndWaitCursor();
                }
            });
        }else{
            forceEndWaitCursor();
        }
    }

    /**
     * Cancelling the timer stops a delayed show that has not fired yet. A show already queued on
     * the event thread is skipped by its own count check.
     */
    final void forceEndWaitCursor(){
        synchronized (this){
            --d_waitCursorCount;
            if (d_waitCursorCount == 0){
                if (d_waitTimer != null){
                    d_waitTimer.cancel();
                    d_waitTimer = null;
                }
                // Does nothing if the delay had not elapsed, since d_showing is still false.
                hideWaitCursor();
                endEventTrap();
            }
        }
    }

    private void hideWaitCursor(){
        if (!d_showing) return;
        d_showing = false;
        Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        for (Component component : d_components){
            if (component instanceof RootPaneContainer){
                JRootPane rootPane = ((RootPaneContainer) component).getRootPane();
                rootPane.setCursor(defaultCursor);
                rootPane.getGlassPane().setCursor(defaultCursor);
            }else{
                component.setCursor(defaultCursor); // Unknown if this will really affect the non-glass pane
            }
        }
    }

    private void endEventTrap(){
        for (Component component : d_components){
            if (component instanceof RootPaneContainer){
                JRootPane rootPane = ((RootPaneContainer) component).getRootPane();
                Component glassPane = rootPane.getGlassPane();
                glassPane.removeMouseListener(MOUSE_TRAP);
                glassPane.removeMouseMotionListener(MOUSE_MOTION_TRAP);
                glassPane.removeKeyListener(KEY_TRAP);
                glassPane.removeComponentListener(FOCUS_TRAP);
                glassPane.setFocusTraversalKeysEnabled(true);
                glassPane.setVisible(false);
            }
        }
    }

    /**
     * True from the first begin onward, including the delay before the cursor appears.
     */
    public boolean isInputBlocked(){
        synchronized (this){
            return d_waitCursorCount > 0;
        }
    }

    /**
     * True only once the cursor has actually been applied, so during a pending delay this is false
     * while isInputBlocked is true.
     */
    public boolean isWaitCursorShowing(Component window){
        synchronized (this){
            return d_waitCursorCount > 0 && d_showing;
        }
    }
}
