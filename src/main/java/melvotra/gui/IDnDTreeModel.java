package melvotra.gui;

import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model that can take dragged tree paths and drop them under a parent node.
 */
public interface IDnDTreeModel extends TreeModel
{
	/**
	 * Keeps the caller's list itself, so later changes to that list show through getSelectedPaths.
	 */
	public static class DefaultDragPacket implements IDragPacket
	{
		private final List<? extends TreePath> d_paths;

		public DefaultDragPacket(final List<? extends TreePath> paths)
		{
			d_paths = paths;
		}

		@Override
		public List<? extends TreePath> getSelectedPaths()
		{
			return d_paths;
		}
	}

	public static interface IDragPacket
	{
		public List<? extends TreePath> getSelectedPaths();
	}

	public boolean canDrop(IDragPacket selection, Object parent);
	
	/**
	 * This overload takes an explicit insert position under parent; the other overload takes none.
	 */
	public void drop(IDragPacket selection, Object parent, int insertIndex);
	
	public void drop(IDragPacket selection, Object parent);
	
	/**
	 * Informs this model that a drag action involving this model has begun. When
	 * true, this model should NOT attempt to fire any events.
	 * 
	 * @param isDragging true if in process of performing a drag action
	 * @see isDragging
	 */
	public void setDragging(boolean isDragging);

	/**
	 * Checks if this model is in the middle of a drag action and should NOT be
	 * firing events
	 * 
	 * @see setDragging
	 * @return true if in process of a drag action
	 */
	public boolean isDragging();
	
	/**
	 * Checks whether given node is a leaf that can still accept drops
	 */
	public boolean isLeafDroppable(final Object node);
	
	/**
	 * Creates and wraps necessary drag properties to setup a drag and drop operation.
	 */
	public IDragPacket preparePacket(final List<? extends TreePath> sel);
}
