package melvotra.gui.tool;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Combines the AWT key, mouse, motion and wheel listener interfaces into one type, so a single
 * object can take every kind of input event.
 */
public interface IDeviceListener extends KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {


}
