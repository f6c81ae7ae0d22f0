/*
 * Edits a material property that holds only a number, using a label and a unit-aware value field
 * bound to a MatProp<Double>. load shows the property's value, or the default when there is no
 * material. save converts the field's value to the native unit and applies it. add places them as
 * one indented row.
 */
package melvotra.scene3d.gui.materialdlg;

import org.jscience.physics.units.Unit;

import melvotra.gui.Comm;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiLabel;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;

public class AMaterialDialog$EditorPnl$ValueOnlyChannelProps
	implements
		AMaterialDialog$EditorPnl$IChannelProps {
	public final IMatAttrs.MatProp<Double> prop;
	public final String name;
	public final boolean extend;
	public final guiLabel label;
	public final ValueField<UnitDouble> valueFld;
	private final UnitDouble d_defValue;
	private final Unit d_nativeUnit;

	@SuppressWarnings("boxing")
	public AMaterialDialog$EditorPnl$ValueOnlyChannelProps(
		Comm comm,
		IMatAttrs.MatProp<Double> prop,
		String name,
		boolean extend,
		IUnitSrc uSrc,
		double defValue,
		Unit nativeUnit
	) {
		this.prop = prop;
		this.name = name;
		this.extend = extend;
		label = new guiLabel(name);
		valueFld = AMaterialDialog.cinit(
			ValueFields.udFld(
				defValue, (DoubleVR) prop.range, nativeUnit, uSrc
			)
		);
		this.d_nativeUnit = nativeUnit;
		this.d_defValue = new UnitDouble(defValue, nativeUnit);
		valueFld.addValueCommitListener(comm);
	}

	@Override
	@SuppressWarnings("boxing")
	public void load(final IAdvancedMaterial material) {
		if (material == null) {
			// With no material the field shows the default, given in the native unit.
			valueFld.setValue(d_defValue);
			return;
		}
		if (prop != null) {
			double value = material.getAttributes().get(prop);
			valueFld.setValue(new UnitDouble(value, d_nativeUnit));
		}
	}

	@Override
	public void save(IAdvancedMaterial material) {
		// The cast requires the material's attributes to be MatAttrs.
		MatAttrs attrs = (MatAttrs) material.getAttributes();
		final UnitDouble value = valueFld.getValue();
		if (prop != null) {
			// apply returns new attributes, which are reassigned and then stored on the material
			// even when prop is null.
			attrs = attrs.apply(
				prop,
				value.getValue(d_nativeUnit)
			);
		}
		material.setAttributes(attrs);
	}

	@Override
	public void add(GridBagHelper gbh) {
		gbh.indent();
		if (extend) {
			gbh.addRow(label, valueFld, 0, 1.0);
		}
		else {
			gbh.addRow(label, valueFld, 0);
		}
		gbh.unindent();
	}
}
