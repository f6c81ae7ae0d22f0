/*
 * Tree node type used for the root and item rows of the checkbox panel, adding nothing beyond the
 * standard mutable tree node.
 */
package melvotra.gui;

import javax.swing.tree.DefaultMutableTreeNode;

class TypedCkBoxListPanel$Node extends DefaultMutableTreeNode {
	private static final long serialVersionUID = -2667491060802698479L;

	public TypedCkBoxListPanel$Node() {
		super();
	}

	public TypedCkBoxListPanel$Node(Object userObject) {
		super(userObject);
	}

	public TypedCkBoxListPanel$Node(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}
}
