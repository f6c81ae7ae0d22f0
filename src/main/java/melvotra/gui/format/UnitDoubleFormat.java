package melvotra.gui.format;

import java.text.ParseException;
import java.util.Collections;
import java.util.Map;

import org.jscience.physics.units.Unit;

import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;

/**
 * Parses and formats a single unit-carrying value against a unit source it observes, passing that
 * source's changes on to its own observers. Clones and newFormat copies get their own observer
 * proxy and their own registration on their unit source.
 */
public class UnitDoubleFormat extends AFormat<UnitDouble> implements IObservable, IObserver {

	private static final long serialVersionUID = 575338686218662506L;
	
	private IUnitSrc d_unit;
	private final boolean d_formatWithUnit;
	private final int d_maxPrecision;
	private ObservableProxy d_observableHelper;

	public UnitDoubleFormat(IUnitSrc unit) {
		this(unit, true);
	}
	public UnitDoubleFormat(IUnitSrc unit, boolean formatWithUnit) {
		d_unit = unit;
		d_unit.addObserver(this, true);
		d_formatWithUnit = formatWithUnit;
		d_observableHelper = new ObservableProxy(this);
		// A default precision of 6 is passed to Global.format.
		d_maxPrecision = 6;
	}
	/**
	 * see Global.format(double, Unit, int)
	 */
	public UnitDoubleFormat(IUnitSrc unit, boolean formatWithUnit, int maxPrecision) {
		d_unit = unit;
		d_unit.addObserver(this, true);
		d_formatWithUnit = formatWithUnit;
		d_observableHelper = new ObservableProxy(this);
		d_maxPrecision = maxPrecision;
	}

	/**
	 * Returns a new clone of this object, while copying any aliases
	 */
	@Override
	public UnitDoubleFormat clone() {
		UnitDoubleFormat clone = (UnitDoubleFormat)super.clone();
		// super.clone copies the proxy reference, so the clone needs its own proxy; otherwise its
		// changes would reach the original's observers.
		clone.resetObeservableHelper();
		clone.d_unit.addObserver(clone, true);
		return clone;
	}
	public UnitDoubleFormat newFormat(IUnitSrc newUnit) {
		return newFormat(newUnit, Collections.<String,UnitDouble>emptyMap());
	}
	public UnitDoubleFormat newFormat(IUnitSrc newUnit, Map<String,UnitDouble> elementMap) {
		UnitDoubleFormat newFmt = clone();
		// Aliases copied by clone are dropped, leaving only those from elementMap.
		newFmt.clearAliases();
		for(Map.Entry<String,UnitDouble> e : elementMap.entrySet())
			newFmt.alias(e.getValue(), e.getKey());
		// Registration is moved from the old unit source to the new one, so only changes to
		// newUnit reach the new format.
		newFmt.d_unit.deleteObserver(newFmt);
		newFmt.d_unit = newUnit;
		newFmt.d_unit.addObserver(newFmt, true);
		return newFmt;
	}

	@Override
	protected UnitDouble parse(String str) throws ParseException {
		return Global.parseUnitDouble(str, d_unit.getUnit());
	}

	@Override
	protected String toString(UnitDouble value) {
		// When unit formatting is off or there is no unit source, the value is written in its own
		// unit.
		boolean formatWithUnit = d_formatWithUnit && d_unit != null;
		Unit unit = formatWithUnit ? d_unit.getUnit() : value.getUnit();
		return Global.format(value.getValue(unit), unit, d_maxPrecision);
	}
	
	public void update(IObservable o, Object arg) {
		d_observableHelper.setChanged(true);
	}
	public void addObserver(IObserver o, boolean addIfSame) {
		d_observableHelper.addObserver(o, addIfSame);
	}
	public void deleteObserver(IObserver o) {
		d_observableHelper.deleteObserver(o);
	}
	public void resetObeservableHelper() {
		d_observableHelper = new ObservableProxy(this);
	}
	
	public IUnitSrc getUnitType() { return d_unit; }
	public boolean getFormatWithUnit() { return d_formatWithUnit; }
}
