package melvotra.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/** Stylized Status bar */
public class guiStatusBar extends JPanel implements guiStatusMessageListener {
  /** Serialization version */
  private static final long serialVersionUID = -3388582358124712303L;
  /** Shared instance for beveled border */
  public static Border BEVEL_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

  /** Shared instance for empty border */
  public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  /** Percentage of pane height separator height should be */
  public static final double SEPARATOR_HEIGHT_SCALE = 1.1;

  /** List of labels / panesdisplayed by the status bar */
  private ArrayList<JComponent> d_labels;
  /** Height of panes*/
  int d_paneHeight;
  /** Next location for adds when going from one to another.*/
  private int d_nextX;
  /** Embedded border of panes*/
  private Border d_border = EMPTY_BORDER;
  /** Status message to display */
  private guiStatusMessage d_message;

  /** Default with one pane and even ratios */
  public guiStatusBar() {
    super(new GridBagLayout());
    // A single pane that stretches with weight 1.
    init(new double[] { -1 });
  }

  /** One stretching pane per name, each showing its name */
  public guiStatusBar(String[] names) {
    super(new GridBagLayout());
    double[] ratios = new double[names.length];
    Arrays.fill(ratios, -1);
    init(ratios);
    for (int i = 0; i < names.length; i++) {
      setMessage(i, names[i]);
    }
  }

  public guiStatusBar(double[] pref_ratios) {
    super(new GridBagLayout());
    init(pref_ratios);
  }

  /** Initialize the gui*/
  private void init(double[] ratios) {
    d_labels = new ArrayList<>();
    d_nextX = 0;

    // initial pass
    JLabel label = new JLabel(" ");

    // compute desired normal height of panel
    d_paneHeight = label.getPreferredSize().height;

    // add panes with ratios
    for (int i = 0; i < ratios.length; i++) {
      addNextPane(label, ratios[i]);
      label = new JLabel(" ");
    }
  }

  /** Toggle visibility status of a pane 
   * @param index which pane to toggle
   * @param show if true, show the pane if it is hidden; otherwise hide it*/
  public void togglePane(int index, boolean show) {
    if (show) {
      // ensure not already visible
      if (d_labels.get(index).getParent() == this) {
        return;
      }

      // if index 0, offset 0, otherwise, offset by 2x-1 because of separator
      int offset = index == 0 ? 0 : 2 * index - 1;
      // Re-added with ratio 0, so the pane takes automatic width; its border and list entry are
      // kept.
      addPane(d_labels.get(index), 0, offset, false);
    } else {
      removePane(index, true);
    }
  }

  /** add a Pane */
  public int addPane(JComponent pane, double pref_ratio) {
    return addNextPane(pane, pref_ratio);
  }

  /** Add a Pane after current pane added*/
  public int addNextPane(JComponent pane, double pref_ratio) {
    return addPane(pane, pref_ratio, d_nextX);
  }

  /** Add a Pane at a given column 
   * @param pref_ratio negative to stretch with its magnitude as weight, 0 for auto size, positive for a fixed width*/
  public int addPane(JComponent pane, double pref_ratio, int x) {
    return addPane(pane, pref_ratio, x, true);
  }

  /** Add a pane but specify whether it's a new one or it was removed earlier
   * @return the index of the pane in the list*/
  protected int addPane(JComponent pane, double pref_ratio, int x, boolean newPane) {
    // create separator if not first
    int index = newPane ? d_labels.size() : d_labels.indexOf(pane);
    if (index > 0) {
      // The separator takes column x and the pane the next column.
      addSeparator(x++);
    }

    // set border
    if (newPane) {
      d_labels.add(pane);
      Border b = pane.getBorder();
      // d_border is outside and the pane's own border inside.
      pane.setBorder(BorderFactory.createCompoundBorder(d_border, b));
    }

    // set options
    int fill = GridBagConstraints.VERTICAL;
    double eWeight = 0;
    // Ratio -2 fills both ways with weight 2, 0 sizes automatically, and 150 fixes the width at
    // 150 at pane height.
    if (pref_ratio < 0) {
      fill = GridBagConstraints.BOTH;
      eWeight = -pref_ratio;
    } else if (pref_ratio != 0) {
      pane.setPreferredSize(new Dimension((int)pref_ratio, d_paneHeight));
    }

    // add to gui
    GridBagUtil.add(this, pane, //
        x, 0, // pos
        1, 1, // span
        0, 0, 0, 0, // pad
        fill, eWeight, 1);
    // leave space for a separator next time; a pane shown again keeps the later columns free
    d_nextX = Math.max(d_nextX, x + 1);
    return index;
  }

  public JComponent getPane(int index) {
    return d_labels.get(index);
  }

  /** Removes the given pane */
  public boolean removePane(JComponent pane) {
    int index = d_labels.indexOf(pane);
    if (index == -1) {
      return false;
    }

    return removePane(index);
  }

  /** Remove the n-th pane.  Also removes the separator before it.*/
  public boolean removePane(int index) {
    return removePane(index, false);
  }

  /** Removes the n-th pane, but allows controlling whether it is completed or just taken off the display
   * @param index which pane to remove
   * @param keepLabel if true, keep in array of Panes*/
  protected boolean removePane(int index, boolean keepLabel) {
    // A pane that is not a child is not currently shown.
    if ((index < 0) || (index >= d_labels.size()) || (d_labels.get(index).getParent() != this)) {
      return false;
    }

    // remove pane
    JComponent pane;
    if (keepLabel) {
      pane = d_labels.get(index);
    } else {
      // Removing from the list shifts the indices of all later panes down by one.
      pane = d_labels.remove(index);
    }
    // The separator is added just before its pane, also when a pane is shown again at the end.
    int sepIdx = getComponentZOrder(pane) - 1;
    this.remove(pane);

    // remove separator
    if (index != 0) {
      assert getComponent(sepIdx) instanceof JSeparator;
      this.remove(sepIdx);
    }

    return true;
  }

  /** Create a separator */
  protected void addSeparator(int x) {
    GridBagUtil.add(this, new JSeparator(SwingConstants.VERTICAL) {
      /** Serialization version */
      private static final long serialVersionUID = 8748058642870677488L;

      @Override
      public Dimension getPreferredSize() {
        // 1.1 times pane height, e.g. 16 gives 18.
        return new Dimension(super.getPreferredSize().width, (int)Math.round(d_paneHeight * SEPARATOR_HEIGHT_SCALE));
      }
    }, x, 0, 1, 1, 0, 0, 0, 0, // pad
        GridBagConstraints.NONE, 0, 0, GridBagConstraints.SOUTH);
  }

  /** Set the border within each pane */
  public void setLabelBorder(final Border labelBorder) {
    d_border = labelBorder;
    for (JComponent pane : d_labels) {
      // Replaces each border outright rather than compounding it as addPane does.
      pane.setBorder(labelBorder);
    }
  }

  /** Set the status message */
  public void setStatusMessage(guiStatusMessage message) {
    if (d_message != null) {
      // Detaches from the previous message so it no longer updates this bar.
      d_message.removeStatusListener(this);
    }
    d_message = message;
    if (d_message != null) {
      d_message.addStatusListener(this);
    }
  }

  /** Get the status message*/
  public guiStatusMessage getStatusMessage() {
    return d_message;
  }

  /** @see #setMessage(int, String)*/
  public void setMessage(String message) {
    setMessage(0, message);
  }

  /** Set the message for a specific pane*/
  public void setMessage(int index, String message) {
    JComponent label;
    String lmessage = message;
    if ((message == null) || message.equals("")) {
      lmessage = " "; // use space to keep height
    }
    label = d_labels.get(index);
    if (label instanceof JLabel) {
      ((JLabel)label).setText(lmessage);
    } else {
      // Panes that are not labels receive the text as their name.
      label.setName(lmessage);
    }
  }

  /** Get font of a given pane */
  public Font getFont(int index) {
    return d_labels.get(index).getFont();
  }

  /** Clear all message */
  public void clearMessages() {
    for (int i = 0; i < d_labels.size(); i++) {
      setMessage(i, "");
    }
  }

  /** on update of status message, update panes */
  @Override
  public void statusMessageChanged(String oldMessage, String newMessage) {
    // Status messages always go to pane 0.
    setMessage(newMessage);
  }
}
