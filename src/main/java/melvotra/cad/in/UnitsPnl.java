/*
 * Adapts a UnitPanel into a property-set editor for the source length unit of an import. initProps
 * fills the set from the importer: whether the bounds preview waits for the user, a supplier that
 * times and computes the model bounds, and the importer's unit looked up in
 * ImportConst.UNITS_VALUE. init reads those properties into the panel, and commit writes the
 * chosen unit back.
 */
package melvotra.cad.in;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.units.IUnitSrc;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.theTimer;
import melvotra.util.theUtil;

public class UnitsPnl extends guiPanel implements IEditor<IPropertySet> {
	private static final long serialVersionUID = -234581501091933761L;

	/** Supplies the bounds of the model; defaults to an empty box. */
	public final static IPropertySet.Prop<Supplier<AABox>> BOUNDS = new Prop<>("BoundsPnl.BOUNDS", 
			(Supplier<AABox>) () -> new AABox());
	/** If true, the bbox is only calculated when the user asks for it; otherwise, it is calculated on load.*/
	public final static IPropertySet.Prop<Boolean> DEFER_BOUNDS = new Prop<>("BoundsPnl.DEFER_BOUNDS", true);
	/**
	 * The properties this editor reads or writes.
	 */
	public static final List<Prop<?>> PROPS = Arrays.asList(BOUNDS, DEFER_BOUNDS, IGeomImportSession.SRC_LENGTH_UNIT);

	private final UnitPanel d_unitPnl;
	
	public UnitsPnl(IUnitSrc displayLengthUnit, boolean modelFile) {
		d_unitPnl = new UnitPanel(modelFile, displayLengthUnit, ImportConst.UNITS_VALUE.values());
		
		GridBagHelper helper = new GridBagHelper(this);
		helper.addRow(d_unitPnl, new double[]{1,1}, 
				new int[]{0, 0});
		helper.finalizeRows();
	}
	
	public static void initProps(IPropertySet props, String cadFile, CadImporter importer) {
		final boolean deferUnit;
		// Only importers that report slow bounds can defer; others compute bounds as soon as the
		// panel loads.
		if (importer.isBoundsSlow()) {
			// Default, decide based on size of file
			final long fileSize = new File(cadFile).length();
			// 5 × 1024 × 1024 = 5,242,880 bytes, so a 6 MB file defers and a 4 MB file does not.
			final long threshold = 5 * 1024 * 1024;
			deferUnit = (fileSize > threshold);
		} else {
			deferUnit = false;
		}
		
		Supplier<AABox> operation = theUtil.cached(() -> {
			System.out.println("Calculating bounding box...");
			theTimer timer = new theTimer();
			AABox bbox = importer.getModelBounds();
			System.out.printf("Done (%g s)%n", timer.curr());
			return bbox;
		});
		
		props.setIfNotDefault(DEFER_BOUNDS, deferUnit);
		props.set(BOUNDS, operation);
		
		Unit unit = ImportConst.UNITS_VALUE.get(importer.getLengthUnit());
		props.setIfNotDefault(IGeomImportSession.SRC_LENGTH_UNIT, unit);
	}
	
	@Override
	public guiPanel getEditorPanel() {
		return this;
	}
	
	@Override
	public void init(IPropertySet props) {
		// Bounds load first, so the label refresh in setUnit uses the loaded bounds and the
		// selected unit together.
		d_unitPnl.load(props.get(DEFER_BOUNDS), props.get(BOUNDS));
		d_unitPnl.setUnit(props.get(IGeomImportSession.SRC_LENGTH_UNIT));
	}
	
	@Override
	public IPropertySet commit(IPropertySet props) {
		// getUnit gives null when the custom value is invalid, and a scaled unit aliased "Custom"
		// when it is valid.
		props.setIfNotDefault(IGeomImportSession.SRC_LENGTH_UNIT, d_unitPnl.getUnit());
		return props;
	}
}
