package melvotra.cad.in;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.geometry.AABox;
import melvotra.gui.GridBagHelper;
import melvotra.gui.HTMLLabel;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

/** A GUI panel prompting the user to select a unit for the file.  This prompt includes 
 * an (optional) preview of the model size and dimensions in the selected DISPLAY units.
 * 
 */
public class UnitPanel extends guiPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Marker entry for the "Custom" choice, matched by identity (==) in the item listener and
	 * getSourceLengthUnit. It is never returned as the source unit; the custom field's value is
	 * used instead.
	 */
	final static Unit CUSTOM_UNIT = Unit.ONE.alternate(Intl.intl("Custom")); 
	
	private final guiComboBox<Unit> d_unitsCB;
	
	final guiLabel d_widthLbl;
	final guiLabel d_heightLbl;
	final guiLabel d_depthLbl;
	final ValueField<UnitDouble> d_customUnitFld;
	
	private final HTMLLabel d_calcBoundsLbl;
	boolean d_boundsCalculated;
	AABox d_modelBounds;
	private final IUnitSrc d_displayLengthUnit;
	Unit d_defUnit;
	
	private final guiPanel d_boundsPnl;

	/**
	 * @param source - whether the prompt asks for the file's length unit
	 * @param displayLengthUnit - for display only
	 * @param units - the units offered in the list
	 */
	public UnitPanel(boolean source, IUnitSrc displayLengthUnit, Collection<? extends Unit> units) {
		super(new GridBagLayout());
		d_displayLengthUnit = displayLengthUnit; 
		
		d_boundsCalculated = false;
		d_modelBounds = new AABox();
		
		// unit list
		List<Unit> choices = new ArrayList<>(units);
		// The input is copied, so the caller's collection is left unchanged, and Custom is always
		// offered as the last choice.
		choices.add(CUSTOM_UNIT);
		
		// Custom length starts at 1 m and must stay above zero; it is shown in the display unit.
		d_customUnitFld = ValueFields.udFld(1.0, DoubleVR.above(0.0, false), SI.METER, displayLengthUnit);

		// Add labels for importer: width, height, depth
		final guiLabel eqnLbl = new guiLabel(Intl.intl("1 model unit = "));
		d_widthLbl = new guiLabel();
		d_heightLbl = new guiLabel();
		d_depthLbl = new guiLabel();

		// calculate bounds for preview: initially hidden if deferred
		d_calcBoundsLbl = new HTMLLabel("<a href='calc'>"+Intl.intl("Calculate")+"</a>");
		d_calcBoundsLbl.setOpenLinksAsWebpages(false);
		d_calcBoundsLbl.setToolTipText(Intl.intl("[May be a long operation] This is useful for determining the length unit if <unknown>."));
		
		// units list
		d_unitsCB = new guiComboBox<>(choices);
		d_unitsCB.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			final Font plain = getFont();
			final Font bold = getFont().deriveFont(Font.BOLD);

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				final Unit unit = (Unit)value;
				final String str;
				Font fnt = plain;
				// A null entry, such as an unset selection, renders as "<unknown>", the same
				// wording the Calculate tooltip uses.
				if (unit != null) {
					str = unit.toString();
					// The unit given to setUnit is drawn bold so the user can tell the default
					// from the other choices.
					if (Objects.equals(d_defUnit, unit)) {
						fnt = bold;
					}
				} else {
					str = Intl.intl("<unknown>");
				}
				
				setText(str);
				setFont(fnt);

				return this;
			}
		});
		d_unitsCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Switching items fires a DESELECTED event and then a SELECTED event. Only
				// selecting Custom shows the field, so moving away from Custom hides it again.
				final boolean useCustom = (e.getStateChange() == ItemEvent.SELECTED) && (e.getItem() == CUSTOM_UNIT);
				eqnLbl.setVisible(useCustom);
				d_customUnitFld.setVisible(useCustom);
				// The selected unit scales the preview, so the dimensions are recomputed on every
				// change.
				updateBoundsLbl(d_boundsCalculated, d_modelBounds);
				
				if (useCustom) {
					repack();
				}
			}
		});
		// The custom value defines the source unit, so editing it also refreshes the preview.
		d_customUnitFld.addValueChangeListener( v -> updateBoundsLbl(d_boundsCalculated, d_modelBounds));
		
		d_boundsPnl = new guiPanel();
		
		GridBagHelper helper = new GridBagHelper(d_boundsPnl);
		helper.addRow(Intl.intl("[Model Bounds Preview]"));
		helper.indent();
		helper.addRow(d_calcBoundsLbl, 0);
		helper.addRow(d_widthLbl, 0);
		helper.addRow(d_depthLbl, 0);
		helper.addRow(d_heightLbl, 0);
		helper.unindent();
		helper.finalizeRows();
		
		helper = new GridBagHelper(this);

		String promptMsg = source ? Intl.intl("What is the file's length unit?") : Intl.intl("Length Unit:");
		helper.addRow(promptMsg, 0);
		helper.addIdentRow(d_unitsCB, eqnLbl, d_customUnitFld, 1.0, 0);
		helper.addFilledRow(d_boundsPnl);
		helper.finalizeRows();

		// The custom-unit row starts hidden until Custom is selected.
		setCustomVisible(false, eqnLbl, d_customUnitFld);
	}
	
	/** Hides the calculate bounds link and shows the given bounds. */
	public void load(AABox modelBounds) {
		load(false, () -> modelBounds);
	}

	/** Loads the model bounds, either right away or when the user clicks the calculate link.
	 * 
	 * @param defer - whether to initially hide the labels and allow user to calculate bounds at will
	 * @param supplier - computes the model bounds
	 */
	public void load(boolean defer, Supplier<AABox> supplier) {
		if (defer) {
			final HTMLLabel lbl = d_calcBoundsLbl;
			lbl.setVisible(true);
			lbl.addHyperlinkListener(new HyperlinkListener() {
				@Override
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
						return;
					}
					
					// The supplier runs on the event thread, so the UI stays blocked for the whole
					// bounds calculation.
					UnitPanel.this.beginWaitCursor();
					d_modelBounds = supplier.get();
					d_boundsCalculated = true;
					UnitPanel.this.endWaitCursor();
					
					updateBoundsLbl(d_boundsCalculated, d_modelBounds);
					lbl.setVisible(false);
					d_widthLbl.setVisible(true);
					d_depthLbl.setVisible(true);
					d_heightLbl.setVisible(true);
					
					repack();
				}
			});
			
			// The dimension rows stay hidden until the Calculate link is used; the link itself
			// remains visible.
			d_widthLbl.setVisible(false);
			d_depthLbl.setVisible(false);
			d_heightLbl.setVisible(false);
		} else {
			// Calculate in UI thread
			d_calcBoundsLbl.setVisible(false);
			d_modelBounds = supplier.get();
			d_boundsCalculated = true;
		}
		
		// When deferred, d_boundsCalculated is still false, so the empty placeholder box does not
		// hide the preview panel.
		updateBoundsLbl(d_boundsCalculated, d_modelBounds);
	}
	
	/** Call after the labels have changed; ask window to adjust size accordingly. */
	final void repack() {
		final Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			window.pack();
		}
	}

	/** Toggle the components that only display when custom units are used. */
	private void setCustomVisible(boolean ifYes, Component... comps) {
		for (Component comp : comps) {
			comp.setVisible(ifYes);
		}
	}

	@Override
	public boolean validateData(boolean showError, boolean checkSoftNulls) {
		if (!super.validateData(showError, checkSoftNulls)) {
			return false;
		}
		
		// A null selection means the unit is still unknown, and the user must pick one before
		// continuing.
		if (d_unitsCB.getSelectedItem() == null) {
			if (showError) {
				guiDialog.showInvalidEntryMessage(SwingUtilities.getWindowAncestor(this), 
						Intl.intl("Select a unit from the list."));
			}
			return false;
		}

		return true;
	}

	/**
	 * Records the default for bold rendering and selects it. The preview is refreshed with the
	 * current bounds.
	 */
	public void setUnit(Unit unit) {
		d_defUnit = unit;
		d_unitsCB.setSelectedItem(unit);
		updateBoundsLbl(d_boundsCalculated, d_modelBounds);
	}
	
	public Unit getUnit() {
		return getSourceLengthUnit();
	}
	
	/** Convert to the DISPLAY unit.*/
	private static String toString(double val, Unit from, Unit to) {
		val = UnitDouble.convert(val, from, to);
		return Global.format(val) + " " + to.toString();
	}
	
	/** Hides the preview for invalid calculated bounds; otherwise shows the dimensions, or "?" if the unit is unknown. */
	final void updateBoundsLbl(boolean yes, AABox modelBounds) {
		if (modelBounds == null) {
			return;
		}
		
		if (yes && !modelBounds.isValid()) {
			d_boundsPnl.setVisible(false);
			return;
		}
		d_boundsPnl.setVisible(true);
		
		Unit source = getSourceLengthUnit();
		Unit display= d_displayLengthUnit.getUnit();
		
		String width, depth, height;
		// With no usable source unit, for example a blank selection or an invalid custom value,
		// each size shows "?" in the display unit.
		if (source == null) {
			String qq = "? " + display.toString();
			width = depth = height = qq;
		} else {
			Point3d min = modelBounds.getMin();
			Point3d max = modelBounds.getMax();
			// x is width, y is depth and z is height. For example, a span of 0..12 in inches shows
			// 1 ft when the display unit is feet.
			width = toString(max.x-min.x, source, display);
			depth = toString(max.y-min.y, source, display);
			height= toString(max.z-min.z, source, display);
		}

		d_widthLbl .setText(String.format(Intl.intl("Model Width:  %s"), width));
		d_depthLbl .setText(String.format(Intl.intl("Model Depth:  %s"), depth));
		d_heightLbl.setText(String.format(Intl.intl("Model Height: %s"), height));

		// label lengths may have changed, readjust size to fit
		repack();
	}
	
	/**
	 * Returns null when nothing is selected or the custom value fails validation.
	 */
	private Unit getSourceLengthUnit() {
		Unit u = d_unitsCB.getSelectedItem();
		if (u != CUSTOM_UNIT) {
			return u;
		}
		// Validated silently, because this runs on every preview refresh.
		if (!d_customUnitFld.validateData(false, false)) {
			return null;
		}
		UnitDouble v = d_customUnitFld.getValue();
		// For example, a custom value of 2.5 cm becomes a unit equal to 2.5 centimeters, labeled
		// "Custom".
		return v.getUnit().multiply(v.getValueNoUnit()).alias(Intl.intl("Custom"));
	}
}
