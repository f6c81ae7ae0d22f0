/*
 * Captures a snapshot image of a cell renderer component together with the tree bounds it
 * occupied, used to draw the translucent drag image.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

class RenderNode {
    public final Image nodeImg;
    public final Rectangle bounds;

    public RenderNode(Component comp, Rectangle nBounds) {
        int width = comp.getPreferredSize().width,
            height = comp.getPreferredSize().height;
        // Sized to the renderer's preferred size; the ARGB type leaves unpainted pixels
        // transparent.
        nodeImg = new BufferedImage(width, height,
                                    BufferedImage.TYPE_INT_ARGB);
        Graphics g = nodeImg.getGraphics();
        SwingUtilities.paintComponent(g, comp, AbstractDnDTree.CONTAINER, 0,
                                      0, width, height);
        comp.paint(g);
        g.dispose();
        bounds = nBounds;
    }

}
