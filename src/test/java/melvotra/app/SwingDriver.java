/*
 * Lets tests drive Swing from a thread other than the event thread. onEdt runs code on the event
 * thread and returns its value or rethrows its exception. later queues actions that may block in
 * modal dialogs, and waitUntil polls a condition on the event thread until a timeout. The window,
 * component, menu and message-box helpers build on these three. Callers first wait for a window,
 * then find components in it by type and predicate, then click later and wait for the effect.
 */
package melvotra.app;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Drives the program's windows from a test thread: runs code on the event thread, waits for
 * showing windows, finds components, clicks buttons and answers message boxes.
 */
public final class SwingDriver {
    /**
     * Every waitUntil, and so every window lookup and answer, fails after this many milliseconds.
     */
    private static final long TIMEOUT_MS = 30000;

    private SwingDriver() {}

    public static <T> T onEdt(Callable<T> c) throws Exception {
        // Already on the event thread, c runs directly, because invokeAndWait called from there
        // throws.
        if (EventQueue.isDispatchThread()) return c.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Blocks until c has run. Any Exception it throws, unchecked ones included, is kept and
        // rethrown on the calling thread.
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Runs r later on the event thread, e.g. something that opens a modal dialog. */
    public static void later(Runnable r) {
        EventQueue.invokeLater(r);
    }

    public static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Polls every 50 ms. A condition that throws ends the wait with that exception. On
        // timeout, the failure lists the titles of all showing windows, showing what is open
        // instead.
        while (!onEdt(cond)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; showing: " + onEdt(() -> {
                List<String> titles = new ArrayList<>();
                for (Window w : Window.getWindows()) if (w.isShowing()) titles.add(title(w));
                return titles;
            }));
            Thread.sleep(50);
        }
    }

    static String title(Window w) {
        // Only dialogs and frames have titles; any other window gives "", which contains a title
        // argument only if that argument is empty.
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
    }

    /** Waits for a showing window whose title contains the text. */
    public static Window window(String title) throws Exception {
        return window(title, w -> true);
    }

    /**
     * Returns the first showing window, in the order of Window.getWindows, whose title contains
     * title and which passes p.
     */
    static Window window(String title, Predicate<Window> p) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitUntil("window \"" + title + "\"", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && title(w) != null && title(w).contains(title) && p.test(w)) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    public static boolean isShowing(String title) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && title(w) != null && title(w).contains(title)) return true;
            }
            return false;
        });
    }

    /**
     * A depth-first search from root, root itself included, visiting children in component order,
     * all run on the event thread.
     */
    public static <C extends Component> List<C> findAll(Container root, Class<C> type, Predicate<C> p) throws Exception {
        return onEdt(() -> {
            List<C> found = new ArrayList<>();
            collect(root, type, p, found);
            return found;
        });
    }

    private static <C extends Component> void collect(Component c, Class<C> type, Predicate<C> p, List<C> found) {
        // type.isInstance is checked before the cast, so p only ever sees components of the
        // requested type.
        if (type.isInstance(c) && p.test(type.cast(c))) found.add(type.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) collect(child, type, p, found);
        }
    }

    public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> p) throws Exception {
        List<C> found = findAll(root, type, p);
        // Fails the test rather than returning null, and returns the first match in depth-first
        // order.
        if (found.isEmpty()) fail("no " + type.getSimpleName() + " found in " + root);
        return found.get(0);
    }

    public static AbstractButton button(Container root, String text) throws Exception {
        // Matches by text prefix, so a short text can also match a longer label; the first match
        // found wins.
        return find(root, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith(text));
    }

    /** Clicks the button whose text starts with text; later, as it may open a modal dialog. */
    public static void click(Container root, String text) throws Exception {
        AbstractButton b = button(root, text);
        later(b::doClick);
    }

    /**
     * Waits for a message box with the title, answers it with the value (e.g.
     * JOptionPane.OK_OPTION) and returns its message.
     */
    public static String answer(String title, int value) throws Exception {
        // The window must contain a JOptionPane, so a window with a matching title but no message
        // pane is passed over.
        Window w = window(title, x -> {
            List<JOptionPane> panes = new ArrayList<>();
            collect(x, JOptionPane.class, p -> true, panes);
            return !panes.isEmpty();
        });
        JOptionPane pane = find(w, JOptionPane.class, p -> true);
        // The message is read as text through String.valueOf, so a message that is not a String
        // gives its toString.
        String message = onEdt(() -> String.valueOf(pane.getMessage()));
        // Setting the pane's value is what closes its dialog; the wait below fails on timeout if
        // the dialog stays open.
        later(() -> pane.setValue(value));
        waitUntil("\"" + title + "\" to close", () -> !w.isShowing());
        return message;
    }

    /** Chooses the menu item at the path of item texts (their starts) in the frame's menu bar. */
    public static void menu(JFrame frame, String... path) throws Exception {
        // Walks down from the menu bar, searching a JMenu's popup elements at each level. If
        // several items start with the name, the last one wins.
        JMenuItem item = onEdt(() -> {
            MenuElement e = frame.getJMenuBar();
            for (String name : path) {
                MenuElement next = null;
                for (MenuElement c : e instanceof JMenu ? ((JMenu) e).getPopupMenu().getSubElements() : e.getSubElements()) {
                    if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(name)) next = c;
                }
                if (next == null) fail("no menu item " + name);
                e = next;
            }
            return (JMenuItem) e;
        });
        // A disabled item fails the test instead of being clicked to no effect.
        assertTrue(onEdt(item::isEnabled), "menu item enabled: " + String.join(" > ", path));
        later(item::doClick);
    }

    /** Closes the window as its title bar's close button does. */
    public static void close(Window w) {
        // Queued, because window-closing handlers may open modal dialogs.
        later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    /** Follows the link of href in a showing HTML label, as a click on it does. */
    public static void link(Container root, String href) throws Exception {
        JEditorPane pane = find(root, JEditorPane.class, p -> p.getText().contains(href));
        // An ACTIVATED event with a null URL and href as its description is delivered to the
        // pane's hyperlink listeners.
        later(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href)));
    }

    public static String answer(String title) throws Exception {
        // Answers with OK_OPTION and returns the message, as most message boxes in the tests need.
        return answer(title, JOptionPane.OK_OPTION);
    }
}
