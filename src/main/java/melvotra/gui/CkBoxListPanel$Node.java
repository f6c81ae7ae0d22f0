/*
 * Tree node type for the check box list; its three constructors only forward to the matching
 * DefaultMutableTreeNode constructors and add nothing.
 */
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

   public CkBoxListPanel$Node(Object userObject, boolean allowsChildren) {
      super(userObject, allowsChildren);
   }

   public CkBoxListPanel$Node(Object userObject) {
      super(userObject);
   }
}
