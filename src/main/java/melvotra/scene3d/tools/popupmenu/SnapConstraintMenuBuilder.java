package melvotra.scene3d.tools.popupmenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import melvotra.gui.BooleanAction;
import melvotra.gui.MenuBuilder;
import melvotra.scene3d.tools.IAdvancedTool;
import melvotra.scene3d.tools.constraint.IConstraintGen;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * Simple menu that lets the user change the active drawing constraint
 *
 */
public class SnapConstraintMenuBuilder implements IPopupMenuBuilder
{
	/**
	 * constraints (key is some user-facing object - its toString() will be
	 * used - and value is the actual constraint)
	 */
	public final List<Pair<Object, IConstraintGen>> d_constraints;

	public SnapConstraintMenuBuilder(Pair<Object, IConstraintGen>... constraints)
	{
		// Arrays.asList is fixed-size and backed by the varargs array, so writes to that array
		// show up here.
		d_constraints = Arrays.asList(constraints);
	}

	public SnapConstraintMenuBuilder(
			Collection<Pair<Object, IConstraintGen>> constraints)
	{
		// This copies the collection, so later changes to the caller's collection do not affect
		// the menu.
		d_constraints = new ArrayList<>(constraints);
	}

	@Override
	public void buildMenu(IAdvancedTool tool, MenuBuilder builder)
	{
		List items = new ArrayList<>(d_constraints.size());

		for(Pair<Object, IConstraintGen> c : d_constraints)
		{
			// The key's toString() becomes the label, so a null key throws NullPointerException.
			items.add(
					new ConstraintAction(tool, c.v1.toString(), c.v2));
		}

		// Mutually exclusive items mean that at most one constraint shows as selected.
		builder.addMutuallyExclusive(items);
	}

	/**
	 * Helper method that will toggle the current snap constraint if the current
	 * one is known by this menu; if not, nothing is done and <code>false</code>
	 * will be returned.
	 *
	 * @param tool
	 *            tool to mutate
	 * @return success/failure
	 */
	public boolean toggleCurrentConstraint(IAdvancedTool tool)
	{
		IConstraintGen gen = tool.getConstraintGen();

		// find the current one and replace it with the next one
		for(int i = 0; i < d_constraints.size(); i++)
		{
			// A null current generator throws NullPointerException here. If the same generator is
			// listed twice, the first match wins.
			if(gen.equals(d_constraints.get(i).v2))
			{
				// replace it and quit now
				tool.setConstraintGen(
						d_constraints.get((i + 1) % d_constraints.size()).v2);
				tool.repaintSurface();
				return true;
			}
		}

		return false;
	}

	/**
	 * Selects a constraint for a snap tool.
	 *
	 *
	 */
	public static class ConstraintAction extends BooleanAction
	{
		private static final long serialVersionUID = -7014485830040692107L;

		/**
		 * tool
		 */
		private final IAdvancedTool d_tool;

		/**
		 * constraint
		 */
		private final IConstraintGen d_constraint;

		/**
		 * Creates an instance with an explicit name.
		 *
		 * @param tool
		 *            tool to toggle constraint
		 * @param name
		 *            name
		 * @param constraint
		 *            constraint to use when user selects this
		 */
		public ConstraintAction(IAdvancedTool tool, String name,
				IConstraintGen constraint)
		{
			// The initial selection reflects whether this constraint equals the tool's current
			// generator.
			super(name, theUtil.equal(tool.getConstraintGen(), constraint));
			d_tool = tool;
			d_constraint = constraint;
		}

		@Override
		protected void stateChanged()
		{
			// Deselection does nothing, because the newly selected action sets its own constraint.
			if(isSelected())
			{
				d_tool.setConstraintGen(d_constraint);
				d_tool.repaintSurface();
			}
		}
	}
}
