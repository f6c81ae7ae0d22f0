package melvotra.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node for tree model.
 *
 */
class CkBoxListPanel$Node extends DefaultMutableTreeNode {
   private static final long serialVersionUID = -2667491060802698479L;

   public CkBoxListPanel$Node() {
      super();
   }

   public CkBoxListPanel$Node(Object arg0, boolean arg1) {
      super(arg0, arg1);
   }

   /**
    * setItems uses this form, with the item's toString text as the user object.
    */
   public CkBoxListPanel$Node(Object arg0) {
      super(arg0);
   }
}
