/*
 * Icon that fills a fixed-size rectangle with one color, which can be made opaque and outlined in
 * black. Options are bit flags ORed together. Nothing is drawn for a null color. When the host
 * component is disabled, both fill and border colors go through guiUtil.DISABLED_FILTER.
 */
package melvotra.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class ColorIcon implements Icon {
   public static final int OPT_BORDER = 1;
   public static final int OPT_NO_TRANSPARENCY = 2;
//------------------
// Private attributes

   final private Color d_color;
   final private Dimension d_dim;
   final private int d_options;

   public ColorIcon(Color color, int size_x, int size_y, int options) {
      d_dim = new Dimension(size_x, size_y);
      d_color = color;
      d_options = options;
   }
//---------
// Methods

   @Override
   public int getIconHeight() {
      return d_dim.height;
   }

   @Override
   public int getIconWidth() {
      return d_dim.width;
   }

   private boolean test(int flags) {
      // Every bit asked for must be set: options 3 passes test(1) and test(2), while options 1
      // fails test(2).
      return (d_options & flags) == flags;
   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y) {
      if(d_color == null)
         return;

      Color cc;
      if(test(OPT_NO_TRANSPARENCY)) {
         // force no transparency
         if(d_color.getAlpha() != 255) {
            // Keeps red, green and blue and sets alpha to 255.
            cc =
                  new Color(d_color.getRed(), d_color.getGreen(), d_color.getBlue(), 255);
         } else {
            cc = d_color;
         }
      } else {
         cc = d_color;
      }

      cc = choose(c, cc);

      Graphics2D g2d = (Graphics2D) g;
      g2d.setColor(cc);
      g2d.fill(new Rectangle2D.Double(x, y, d_dim.width, d_dim.height));

      if(test(OPT_BORDER)) {
         g2d.setColor(choose(c, Color.BLACK));
         g2d.setStroke(new BasicStroke(0.01F));
         g2d.draw(new Rectangle2D.Float(x, y, d_dim.width, d_dim.height));
      }
   }

   private static Color choose(Component c, Color cc) {
      // The component is read here, so painting with a null component throws.
      if(c.isEnabled()) {
         return cc;
      } else {
         // Color(int) ignores the alpha bits of the filtered value, so the disabled color is
         // always opaque.
         return new Color(guiUtil.DISABLED_FILTER.filterRGB(0, 0, cc.getRGB()));
      }
   }
}
