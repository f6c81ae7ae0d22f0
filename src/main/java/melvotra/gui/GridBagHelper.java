/*
 * Places Swing components on a GridBagLayout panel row by row, keeping a current row and column
 * and building one GridBagConstraints for each cell. Callers pass mixed argument lists in which
 * each item (a component, a string that becomes a label, or null for an empty cell) is followed by
 * its own options. add and addCol read these lists, place each item and move the column on, and
 * nextRow starts the next line. Spacing, indent level and a stack of open groups are shared state
 * that every placement reads, so pushSpacing/popSpacing and beginGroup/endGroup calls must be
 * paired.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

import melvotra.util.Pair;

public class GridBagHelper
{
	/**
	 * Passed as a cell count, this sets gridwidth to 0, which GridBagConstraints treats as
	 * REMAINDER, so the cell spans to the end of its row; addFilledRow relies on this.
	 */
	public static int REMAINING = 0;
	public static final int DEF_COL_SPACE = 6;
	public static final int DEF_ROW_SPACE = 6;
	public static final int DEF_INDENT = 18;
	public static final Anchor DEF_ANCHOR = Anchor.LEFT;
	public static final double DEF_FILL = 0.;

	private final Container d_panel;
	public int colSpace, rowSpace, indent;
	public melvotra.gui.GridBagHelper.Anchor anchor;
	public double hfill, vfill;
	public Fill fill;
	/**
	 * True until the first nextRow, and while it is true cells get no top inset, so the first row
	 * sits flush with the panel's top edge.
	 */
	private boolean d_firstRowAdded = true;

	private int d_currRow;
	private int d_currCol;
	private int d_indentLevel;
	/**
	 * Holds saved colSpace/rowSpace pairs, which popSpacing restores in last-in, first-out order.
	 */
	private final Deque<int[]> d_spacingStack;
	/**
	 * Holds the open groups, innermost first; each placed component is recorded only in the
	 * innermost group.
	 */
	private final Deque<Pair<Object, List<Component>>> d_groupStack = new ArrayDeque<Pair<Object, List<Component>>>();
	
	public GridBagHelper(final Container panel, final boolean addedPadding)
	{
		this(panel, addedPadding, DEF_COL_SPACE, DEF_ROW_SPACE);
	}

	public GridBagHelper(final Container panel)
	{
		this(panel, false, DEF_COL_SPACE, DEF_ROW_SPACE);
	}

	public GridBagHelper(final Container panel, final boolean addedPadding, final int colSpace, final int rowSpace)
	{
		d_panel = panel;

		// Any other layout is replaced, because every add passes GridBagConstraints.
		if (!(d_panel.getLayout() instanceof GridBagLayout))
		{
			d_panel.setLayout(new GridBagLayout());
		}

		this.colSpace = colSpace;
		this.rowSpace = rowSpace;
		indent = DEF_INDENT;
		anchor = DEF_ANCHOR;
		vfill = DEF_FILL;
		hfill = DEF_FILL;
		fill = null;
		d_currCol = 0;
		d_currRow = 0;
		d_indentLevel = 0;
		d_spacingStack = new ArrayDeque<int[]>();
		
		if (addedPadding)
		{
			addBorder();
		}
	}
	
	public void beginGroup(final Object groupId)
	{
		d_groupStack.addFirst(new Pair<Object, List<Component>>(groupId, new ArrayList<Component>()));
	}
	
	public ComponentGroup2<Component> endGroup()
	{
		// Closes the innermost group and throws NoSuchElementException if none is open. A guiPanel
		// with a non-null id groups the components by that id; otherwise they are grouped without
		// one.
		final Pair<Object, List<Component>> data = d_groupStack.removeFirst();
		if (d_panel instanceof guiPanel && data.v1 != null)
		{
			return ((guiPanel) d_panel).group(data.v1, data.v2);
		}
		else
		{
			return guiUtil.group(data.v2);
		}
	}

	public void setCurrentRow(final int row)
	{
		// Moves only the row; the column and the first-row flag are left unchanged.
		d_currRow = row;
	}

	public int getCurrentRow()
	{
		return d_currRow;
	}

	public int getCurrentCol()
	{
		return d_currCol;
	}

	public Container getPanel()
	{
		return d_panel;
	}

	public void pushSpacing(final int colSpace, final int rowSpace)
	{
		// The old pair is saved even when a negative argument keeps that value unchanged, so a
		// single popSpacing restores both values.
		d_spacingStack.push(new int[] { this.colSpace, this.rowSpace });
		
		if (colSpace >= 0) this.colSpace = colSpace;
		if (rowSpace >= 0) this.rowSpace = rowSpace;
	}
	
	public void popSpacing()
	{
		// Throws NoSuchElementException when there is no outstanding pushSpacing.
		final int[] data = d_spacingStack.pop();
		colSpace = data[0];
		rowSpace = data[1];
	}

	public void indent(final boolean increase)
	{
		if (increase)
		{
			indent();
		}
		else
		{
			unindent();
		}
	}

	public void indent()
	{
		d_indentLevel++;
	}

	public void unindent()
	{
		d_indentLevel--;
	}
	
	public TitleSeparator addTitle(final String txt)
	{
		final TitleSeparator labeledSep = new TitleSeparator(txt);
		addFilledRow(labeledSep);
		return labeledSep;
	}
	
	public void addSeparator()
	{
		addFilledRow(new JSeparator());
	}

	public void addFilledRow(final Object item)
	{
		// Example: the options 1.0 and REMAINING give hfill 1 and gridwidth 0, so the fill
		// resolves to HORIZONTAL and the item stretches across the rest of the row.
		addRow(item, 1., REMAINING);
	}

	public void addIdentRow(final Object... fields)
	{
		// The extra level changes only the first column's left inset, and only for this row.
		indent(true);
		addRow(fields);
		indent(false);
	}

	public void addRowSpace(final int pxSize)
	{
		// The strut is the only component in its row, so the gap equals its height plus the normal
		// row spacing.
		addRow(Box.createVerticalStrut(pxSize));
	}

	public void addRow(final Object... fields)
	{
		add(fields);
		nextRow();
	}

	public void add(final Object... fields)
	{
		// Strings are replaced by labels in the caller's array first, so the scan below sees only
		// components, nulls and options. Options that come before the first item are skipped.
		// Example: add("Name:", field, 1.0) puts a label in the current column and then field with
		// hfill 1.
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] instanceof String)
			{
				fields[i] = new guiLabel((String) fields[i]);
			}
		}

		for (int i = 0; i < fields.length;)
		{
			if (fields[i] == null || fields[i] instanceof Component)
			{
				// addCol consumes the options that follow this item and returns the index of the
				// next component or null, which becomes the next item.
				i = addCol((Component) fields[i], fields, i + 1);
			}
			else
			{
				i++;
			}
		}
	}

	public void nextRow()
	{
		d_currRow++;
		d_firstRowAdded = false;
		d_currCol = 0;
	}

	public void addCol(final Component item, final Object... opts)
	{
		addCol(item, opts, 0);
	}

	public void addCol(final String str, final Object... opts)
	{
		addCol(new guiLabel(str), opts);
	}

	public int addCol(final Component item, final Object[] opts, final int iter)
	{
		int indentSize = d_indentLevel * indent;
		// Local copies let options for one cell override the helper's defaults without changing
		// them.
		int rowSpace = d_firstRowAdded ? 0 : this.rowSpace;

		melvotra.gui.GridBagHelper.Fill fill = this.fill;
		double hfill = this.hfill, vfill = this.vfill;
		int hcells = 1, vcells = 1;
		melvotra.gui.GridBagHelper.Anchor anchor = this.anchor;

		int j = iter;
		// A later option of the same kind overrides an earlier one, and option types that are not
		// recognised are ignored.
		for (; j < opts.length; j++)
		{
			final Object opt = opts[j];

			if (opt instanceof Component)
			{
				break;
			}
			else if (opt == null)
			{
				break;
			}
			else if (opt instanceof Anchor)
			{
				anchor = (melvotra.gui.GridBagHelper.Anchor) opt;
			}
			else if (opt instanceof Double)
			{
				hfill = (Double) opt;
			}
			else if (opt instanceof double[])
			{
				hfill = ((double[]) opt)[0];
				vfill = ((double[]) opt)[1];
			}
			else if (opt instanceof Integer)
			{
				hcells = (Integer) opt;
			}
			else if (opt instanceof int[])
			{
				hcells = ((int[]) opt)[0];
				vcells = ((int[]) opt)[1];
			}
			else if (opt instanceof melvotra.gui.GridBagHelper.Fill)
			{
				fill = (melvotra.gui.GridBagHelper.Fill) opt;
			}
		}

		// The first column gets the indent instead of the column spacing; for example, indent
		// level 2 with indent 18 gives a 36 px left inset.
		final int leftSpace = (d_currCol == 0) ? indentSize : colSpace;

		// A null item only reserves hcells columns and adds nothing to the panel or to any group.
		if (item == null)
		{
			d_currCol += hcells;
			return j;
		}

		final GridBagConstraints gbc = new GridBagConstraints();

		// Without an explicit Fill, the weights choose one: hfill 1 with vfill 0 gives HORIZONTAL,
		// and two zero weights give NONE.
		if (fill == null)
		{
			if (hfill == 0. && vfill == 0.)
			{
				fill = melvotra.gui.GridBagHelper.Fill.NONE;
			}
			else if (hfill == 0.)
			{
				fill = melvotra.gui.GridBagHelper.Fill.VERTICAL;
			}
			else if (vfill == 0.)
			{
				fill = melvotra.gui.GridBagHelper.Fill.HORIZONTAL;
			}
			else
			{
				fill = melvotra.gui.GridBagHelper.Fill.BOTH;
			}
		}

		switch (fill)
		{
		case NONE:
			gbc.fill = GridBagConstraints.NONE;
			break;
		case VERTICAL:
			gbc.fill = GridBagConstraints.VERTICAL;
			break;
		case BOTH:
			gbc.fill = GridBagConstraints.BOTH;
			break;
		case HORIZONTAL:
		default:
			gbc.fill = GridBagConstraints.HORIZONTAL;
			break;
		}

		gbc.weightx = hfill;
		gbc.weighty = vfill;

		switch (anchor)
		{
		case TOP_LEFT:
			gbc.anchor = GridBagConstraints.NORTHWEST;
			break;
		case TOP:
			gbc.anchor = GridBagConstraints.NORTH;
			break;
		case TOP_RIGHT:
			gbc.anchor = GridBagConstraints.NORTHEAST;
			break;
		case LEFT:
			gbc.anchor = GridBagConstraints.WEST;
			break;
		case CENTER:
			gbc.anchor = GridBagConstraints.CENTER;
			break;
		case RIGHT:
			gbc.anchor = GridBagConstraints.EAST;
			break;
		case BOTTOM_LEFT:
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			break;
		case BOTTOM:
			gbc.anchor = GridBagConstraints.SOUTH;
			break;
		case BOTTOM_RIGHT:
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			break;
		}

		gbc.gridx = d_currCol;
		gbc.gridy = d_currRow;
		gbc.gridwidth = hcells;
		gbc.gridheight = vcells;

		// Spacing is added only above and to the left of a cell, so nothing is added after the
		// last row or column.
		gbc.insets = new Insets(rowSpace, leftSpace, 0, 0);
		d_panel.add(item, gbc);
		
		if (!d_groupStack.isEmpty())
		{
			d_groupStack.peekFirst().v2.add(item);
		}

		d_currCol += hcells;
		return j;
	}

	public void finalizeRows()
	{
		GridBagUtil.addGlue(d_panel);
	}

	
	public static final int DEFAULT_BORDER_SIZE_HORIZONTAL = 12;
	public static final int DEFAULT_BORDER_SIZE_VERTICAL = 12;
	
	public void addBorder()
	{
		addBorder(-1, -1, -1, -1);
	}
	
	public void addBorder(int top, int left, int bottom, int right)
	{
		// Negative sides fall back to 12 px, and a panel that is not a JComponent gets no border.
		if (d_panel instanceof JComponent)
		{
			if (top < 0)
				top = DEFAULT_BORDER_SIZE_VERTICAL;
			
			if (bottom < 0)
				bottom = DEFAULT_BORDER_SIZE_VERTICAL;
			
			if (left < 0)
				left = DEFAULT_BORDER_SIZE_HORIZONTAL;
			
			if (right < 0)
				right = DEFAULT_BORDER_SIZE_HORIZONTAL;
			
			((JComponent) d_panel).setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		}
	}

	public enum Anchor
	{
		TOP_LEFT,
		TOP,
		TOP_RIGHT,
		LEFT,
		CENTER,
		RIGHT,
		BOTTOM_LEFT,
		BOTTOM,
		BOTTOM_RIGHT;
	}

	public enum Fill
	{
		NONE,
		HORIZONTAL,
		VERTICAL,
		BOTH;
	}
}
