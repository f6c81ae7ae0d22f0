/*
 * Edits the lighting import options of an IPropertySet: import of normals and creases,
 * auto-correction of inverted polygons, and crease angle. init copies each of the four PROPS into
 * its widget, and commit writes them back and returns the same set.
 */
package melvotra.cad.in;

import static melvotra.Intl.intl;
import static melvotra.cad.in.IGeomImportSession.AUTO_CORRECT_NORMALS;
import static melvotra.cad.in.IGeomImportSession.CREASE_ANGLE;
import static melvotra.cad.in.IGeomImportSession.IMPORT_CREASES;
import static melvotra.cad.in.IGeomImportSession.IMPORT_NORMALS;
import static melvotra.gui.LinkStatus.link;
import static melvotra.gui.ValueFields.udFld;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.NonSI;

import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.ValueField;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;

public class OptionsPnl extends guiPanel implements IEditor<IPropertySet>
{
	private static final long serialVersionUID = 6648087269058502176L;
	/**
	 * Lists the properties this panel reads in init and writes in commit.
	 */
	public static final List<Prop<?>> PROPS = Arrays.asList(AUTO_CORRECT_NORMALS, IMPORT_NORMALS, IMPORT_CREASES, CREASE_ANGLE);

	private final guiCheckBox d_importCreases, d_importNormals;
	private final ValueField<UnitDouble> d_creaseAngle;
	private final guiCheckBox d_autoCorrectNormals;

	public OptionsPnl()
	{
		d_importCreases = new guiCheckBox(intl("Import creases"));

		d_importNormals = new guiCheckBox(intl("Import normals"));
		d_autoCorrectNormals = new guiCheckBox(intl("Auto-correct inverted polygons"));
		d_autoCorrectNormals.setToolTipText("<html>" +
				intl("Automatically corrects the winding of polygon vertices. Toggle this<br>" //
						+ "checkbox if some objects are too dark."));

		link(d_importNormals, d_autoCorrectNormals);

		// Crease angle in degrees, bounded below by zero.
		d_creaseAngle = udFld(DoubleVR.above(0.,true), NonSI.DEGREE_ANGLE);
		guiLabel lCreaseAngle = new guiLabel(intl("Crease Angle:"));
		lCreaseAngle.setToolTipText(intl("If no normals are present, this defines the angle between triangles at which a crease appears."));

		GridBagHelper h = new GridBagHelper(this);
		h.addTitle(intl("Lighting"));
		h.indent();
		// Only auto-correction and the crease angle are placed in the layout, while the two import
		// checkboxes still take part in init and commit.
		h.addRow(d_autoCorrectNormals, 0);
		h.addRow(lCreaseAngle, d_creaseAngle, 0);
		h.finalizeRows();
	}

	@Override
	public void init(IPropertySet v)
	{
		d_autoCorrectNormals.setSelected(v.get(AUTO_CORRECT_NORMALS));
		d_importCreases.setSelected(v.get(IMPORT_CREASES));
		d_importNormals.setSelected(v.get(IMPORT_NORMALS));
		// CREASE_ANGLE goes straight into the field as a UnitDouble and is read back in commit
		// through getValue.
		d_creaseAngle.setValue(v.get(CREASE_ANGLE));
	}
	@Override
	public IPropertySet commit(IPropertySet v)
	{
		v.set(IMPORT_CREASES, d_importCreases.isSelected());
		v.set(IMPORT_NORMALS, d_importNormals.isSelected());
		v.set(AUTO_CORRECT_NORMALS, d_autoCorrectNormals.isSelected());
		v.set(CREASE_ANGLE, d_creaseAngle.getValue());
		return v;
	}

	@Override
	public guiPanel getEditorPanel()
	{
		return this;
	}

}
