/*
 * PlainDocument that holds the current status text. setMessage replaces the whole text under the
 * write lock, then passes the old and new text to each registered listener.
 */
package melvotra.gui;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import melvotra.util.WeakHashSet;

/** Status bar messages */
public class guiStatusMessage extends PlainDocument {
  /** Serialization version */
  private static final long serialVersionUID = -2058945326985722379L;

  /** List of all listeners */
  private final WeakHashSet<guiStatusMessageListener> d_listeners = new WeakHashSet<>();

  /** Set text message and notify listeners */
  public void setMessage(String message) {
    try {
      String oldMessage;
      writeLock();
      // The old text is read before removal so listeners can be given it.
      oldMessage = getText(0, getLength());
      remove(0, getLength());
      insertString(0, message, null);
      writeUnlock();

      // notify listeners
      for (guiStatusMessageListener listener : d_listeners) {
        listener.statusMessageChanged(oldMessage, message);
      }
    } catch (BadLocationException e) {
      // On a bad offset, prints the requested offset and the trace and notifies no listeners. The
      // assert fails only when assertions are enabled.
      System.out.println(e.offsetRequested());
      e.printStackTrace();
      assert (false);
    }
  }

  public void addStatusListener(guiStatusMessageListener listener) {
    d_listeners.add(listener);
  }

  public void removeStatusListener(guiStatusMessageListener listener) {
    d_listeners.remove(listener);
  }
}
