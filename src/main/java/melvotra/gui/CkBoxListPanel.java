/*
 * Shows a list of items as check box rows in a scrolling JTree whose root is hidden, so row i is
 * item i. The checked state lives in a boolean array beside the tree, not in the tree's selection.
 * The mouse handler writes the hover, press and release rows into package-visible fields that the
 * renderer reads. Each toggle, by mouse or by setSelected, flips one flag and posts an event
 * message through d_comm.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;

/**
 * A check box list UI component.
 */
public class CkBoxListPanel extends guiPanel {
   private static final long serialVersionUID = 3629565284712328956L;

//------------------
// Private attributes

   /**
    * subcomponent
    */
   private final JTree d_tree = new JTree();

   /**
    * internal
    */
   int d_overRow;
   /**
    * Row under the last left press, or -1 when none is pressed.
    */
   int d_mouseDown;
   /**
    * Row under the last left release, or -1.
    */
   int d_mouseUp;

   /**
    * One flag per item from setItems, indexed by row.
    */
   private boolean[] d_selected;

//--------------
// Constructors

   public CkBoxListPanel() {

      // disable the tree's Ctrl+A and Ctrl+C key bindings
      d_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), new Object());
      // Each key is bound to a fresh key that has no action behind it, so the keystroke does
      // nothing.
      d_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), new Object());

      d_overRow = -1;
      d_mouseDown = d_mouseUp = -1;
      // An empty array lets isSelected and setSelectedAll work before setItems is called.
      d_selected = new boolean[0];

      // hide the 'root' node
      d_tree.setRootVisible(false);

      // set custom renderers
      d_tree.setCellRenderer(new CkBoxListPanel$LayerCkRenderer(this, d_tree.getBackground()));

      // Mouse callback
      CkBoxListPanel$MouseHandler mh = new CkBoxListPanel$MouseHandler(this, d_tree);
      d_tree.addMouseListener(mh);
      d_tree.addMouseMotionListener(mh);

      // Make a list
      JScrollPane scrollPane = new JScrollPane(d_tree);

      // Fixes the preferred width at 115 pixels and leaves the height to the layout.
      scrollPane.setPreferredSize(new Dimension(115, 0));

      // Layout the components.
      setLayout(new GridBagLayout());
      GridBagUtil.add(this, scrollPane, 0, 0, 1, 1, 0, 0, 0, 0,
            GridBagConstraints.BOTH, 1.0, 1.0);
   }

//---------
// Methods

   public void setItems(Object[] elements) {
      // A fresh array clears every check without sending any events.
      d_selected = new boolean[elements.length];
      Arrays.fill(d_selected, false);

      CkBoxListPanel$Node top = new CkBoxListPanel$Node("root");
      // Each item is shown by its toString; a null element throws here.
      for (Object o : elements)
         top.add(new CkBoxListPanel$Node(o.toString()));
      d_tree.setModel(new DefaultTreeModel(top));
   }

   public JTree getTree() {
      return d_tree;
   }

   public void setSelectedAll(boolean flag) {
      // Only flags that differ from flag are toggled, so one event is sent per row that actually
      // changes.
      for (int i = 0; i < d_selected.length; ++i)
         setSelected(i, flag);
   }

   public void setSelected(int i, boolean flag) {
      // No range check here, so an index outside the array throws.
      if (d_selected[i] != flag)
         toggleSelected(i);
   }

   final void toggleSelected(int i) {
      // Indexes out of range, such as -1 from a release on no row, are ignored without an event.
      if (0 <= i && i < d_selected.length) {
         d_selected[i] = !d_selected[i];

         int type =
               d_selected[i] ? CkBoxListPanel$EvtMessage.TYPE_SELECTED : CkBoxListPanel$EvtMessage.TYPE_DESELECTED;

         d_comm.touch(new CkBoxListPanel$EvtMessage(type, i));
      }
   }

   public boolean isSelected(int i) {
      // Out-of-range indexes read as unchecked.
      return i >= 0 && d_selected.length > i ? d_selected[i] : false;
   }
}
