/*
 * Paints a fixed-height banner strip with a horizontal gradient background, an optional icon at
 * the right edge, and a bold title above an indented subtitle. The text positions are scaled from
 * the font's "M" bounds, so spacing follows the panel's font size.
 */
package melvotra.license3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;

import melvotra.gui.guiPanel;

public class TopBanner extends guiPanel{
  private static final long serialVersionUID = -6696244371779433758L;

  private final Color d_bannerColor;
  private final String d_title, d_subTitle;
  private final Icon d_icon;
  /**
   * Built lazily on first paint and not serialized, so it is rebuilt after deserialization. Once
   * built it keeps the List.background colour it read at that time.
   */
  private transient Paint d_gradient;

  public TopBanner(String title, String subtitle, Color bannerColor, Icon icon){
    d_bannerColor = bannerColor;
    // The preferred and minimum size are both 500x59, which matches the 500-pixel gradient span.
    setPreferredSize(new Dimension(500, 59));
    setMinimumSize(getPreferredSize());
    setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,
                                              UIManager.getColor("Separator.foreground")));
    d_title = title;
    d_subTitle = subtitle;
    d_icon = icon;
  }

  @Override
  public void paintComponent(Graphics g1){
    super.paintComponent(g1);
    Graphics2D g2 = (Graphics2D)g1;

    if(d_gradient == null){
      // The gradient runs from x=0 to x=500. On a wider panel, GradientPaint fills the area beyond
      // x=500 with the banner colour.
      d_gradient = new GradientPaint(0, 0, UIManager.getColor("List.background"),
                                     500, 0, d_bannerColor);
    }

    // draw background gradient
    g2.setPaint(d_gradient);
    g2.fillRect(0, 0, getWidth(), getHeight());

    if(d_icon != null){
      int iW = d_icon.getIconWidth();
      int iH = d_icon.getIconHeight();
      // The icon's right margin equals its vertical margin, falling back to 8 when the icon is as
      // tall as the banner or taller. With a 59-pixel height and a 32-pixel icon, offset is 13 and
      // the icon's x is width-45.
      int offset = (getHeight() - iH)/2;
      int bW = getWidth();
      d_icon.paintIcon(this, g2, bW - (offset > 0 ? offset : 8) - iW, offset);
    }
    g2.setFont(getFont());
    Rectangle2D bounds = g2.getFontMetrics().getStringBounds("M", g2);

    // draw title/subtitle
    g2.setColor(UIManager.getColor("Label.foreground"));
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
    int x = (int)bounds.getWidth()*2;
    int y = (int)bounds.getHeight()*3/2;
    g2.setFont(getFont().deriveFont(Font.BOLD));
    g2.drawString(d_title, x, y);

    x += (int)bounds.getWidth()*2;
    y += (int)bounds.getHeight()*5/4;
    g2.setFont(getFont());
    g2.drawString(d_subTitle, x, y);
  }
}
