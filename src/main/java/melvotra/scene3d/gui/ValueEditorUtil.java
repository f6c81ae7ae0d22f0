/*
 * Helpers that register value choices on a ValueEditor and move values between the editor and
 * geometry types. There are two value types. LOCATION holds one x,y,z list field, and OFFSET holds
 * up to three choices whose ids are the OFFSET_* constants. The get methods read the editor's
 * current type and choice id and turn its UnitDouble value into a Point3d or an IOffset. They
 * return null when the type does not match or the field is empty. The set methods fill the editor
 * in the opposite direction.
 */
package melvotra.scene3d.gui;

import java.util.Objects;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.ValueEditor;
import melvotra.gui.ValueEditor.Choice;
import melvotra.gui.ValueFields;
import melvotra.gui.format.UDListFormat;
import melvotra.gui.guiFormattedFld;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class ValueEditorUtil {

	public static final String LOCATION = "LOCATION";
	
	public static final String OFFSET = "OFFSET";
	/**
	 * These ids are numbered within the OFFSET type, and getOffset and setOffset use them to
	 * choose between a distance and a relative or absolute direction.
	 */
	public static final int OFFSET_DISTANCE = 0;
	public static final int OFFSET_RELATIVE = 1; 
	public static final int OFFSET_ABSOLUTE = 2;
	
	public static void configureLocation(ValueEditor val, IUnitSrc policy, String label) {
		val.addChoice(LOCATION, new Choice(0, label, new guiFormattedFld(
				new UDListFormat(policy, 3, 3), null)));
	}
	/**
	 * A null label leaves that choice out, so a caller can offer any subset of the three offset
	 * forms.
	 */
	public static void configureOffset(ValueEditor val, IUnitSrc policy, String distanceLbl, String relativeLbl, String absoluteLbl) {
		if (distanceLbl != null)
			val.addChoice(OFFSET, new Choice(OFFSET_DISTANCE, distanceLbl, ValueFields.udFld(policy)));
		if (relativeLbl != null)
			val.addChoice(OFFSET, new Choice(OFFSET_RELATIVE, relativeLbl, new guiFormattedFld(
					new UDListFormat(policy, 3, 3), null)));
		if (absoluteLbl != null)
			val.addChoice(OFFSET, new Choice(OFFSET_ABSOLUTE, absoluteLbl, new guiFormattedFld(
					new UDListFormat(policy, 3, 3), null)));
	}
	/**
	 * Type strings that match neither constant are ignored, and each of the two types is
	 * configured at most once however often it is listed.
	 */
	public static void configure(ValueEditor val, IUnitSrc policy, String... types) {
		if (contains(types, LOCATION))
			configureLocation(val, policy, Intl.intl("First Point (x,y,z)"));
		if (contains(types, OFFSET))
			configureOffset(val, policy, Intl.intl("Distance"), Intl.intl("Relative Offset (x,y,z)"), 
					Intl.intl("Absolute Position (x,y,z)"));
	}
	
	/**
	 * Objects.equals lets a null entry in the array be compared without an exception.
	 */
	private static boolean contains(Object[] objects, Object value) {
		for (Object o : objects)
			if (Objects.equals(o, value))
				return true;
		
		return false;
	}
		
	public static Point3d getLocation(ValueEditor val, Unit distUnit) {
		// When the editor is showing a different type, this returns null even if a location was
		// entered earlier.
		if (LOCATION.equals(val.getCurrentValueType())) {
			UnitDouble[] d = ((UnitDouble[])val.getValue());
			
			if (d == null)
				return null;
			
			return new UnitPoint3D(d).getPoint3dValue(distUnit);							
		}
				
		return null;
	}
	public static void setLocation(ValueEditor val, Point3d loc, Unit distUnit) {
		// All three components are tagged with distUnit, so reading the value back with the same
		// unit gives the same coordinates.
		val.setValue(new UnitDouble[]{
				new UnitDouble(loc.x, distUnit),
				new UnitDouble(loc.y, distUnit),
				new UnitDouble(loc.z, distUnit)
		});
	}

	public static IOffset getOffset(ValueEditor val) {
		if (OFFSET.equals(val.getCurrentValueType())) {
			if (val.getCurrentChoiceId() == OFFSET_DISTANCE) {				
				UnitDouble d = (UnitDouble)val.getValue();
				if (d == null)
					return null;
				
				return new IOffset.Distance(d);
			} else {
				// Any id other than OFFSET_RELATIVE is treated as absolute, so id 2 gives a
				// DirOffset with relative set to false.
				boolean relative = val.getCurrentChoiceId() == OFFSET_RELATIVE;										
				
				UnitDouble[] arr = (UnitDouble[])val.getValue();
				// A list shorter than three entries gives null instead of an index error.
				if (arr == null || arr.length < 3)
					return null;
				
				UnitPoint3D offsetPt = new UnitPoint3D(arr[0], arr[1], arr[2]);
				
				return new IOffset.DirOffset(offsetPt, relative);
			}
		}
		
		return null;			
	}
	public static void setOffset(ValueEditor ed, IOffset offset, boolean notify) {											
		// The type is switched first so that the choice id passed to setValue refers to the offset
		// choices. A null offset, or one that is neither kind, leaves only this type change.
		ed.setValueType(OFFSET);
		
		if (offset instanceof IOffset.Distance)
			ed.setValue(((IOffset.Distance)offset).dist, OFFSET_DISTANCE, notify);
		else if (offset instanceof IOffset.DirOffset) {
			IOffset.DirOffset dir = ((IOffset.DirOffset)offset);
			
			int id = dir.relative ? OFFSET_RELATIVE : OFFSET_ABSOLUTE;
			
			ed.setValue(new UnitDouble[]{dir.offset.xu(), dir.offset.yu(), dir.offset.zu()}, id, notify);
		}
	}

}
