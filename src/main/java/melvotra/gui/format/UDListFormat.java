package melvotra.gui.format;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jscience.physics.units.Unit;

import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;

/**
 * Parses and formats lists of unit-carrying values against a display unit taken from an observed
 * unit source. It forwards that source's changes to its own observers.
 */
public class UDListFormat extends AFormat<UnitDouble[]> implements IObservable, IObserver {

	private static final long serialVersionUID = -7438611506139575298L;
	
	private final IUnitSrc d_displayUnit;
	private final int d_minLen;
	private final int d_maxLen;
	private final ObservableProxy d_observable;

	public UDListFormat(IUnitSrc displayUnit) {
		this(displayUnit, 0, Integer.MAX_VALUE);
	}
	public UDListFormat(IUnitSrc displayUnit, int minLen, int maxLen) {
		d_minLen = minLen;
		d_maxLen = maxLen;
		d_displayUnit = displayUnit;
		// Registering on the unit source makes update run whenever the display unit changes, which
		// then flags this format as changed.
		d_displayUnit.addObserver(this, true);
		d_observable = new ObservableProxy(this);
	}
	public void addObserver(IObserver o, boolean addIfSame) {
		d_observable.addObserver(o, addIfSame);
	}
	public void deleteObserver(IObserver o) {
		d_observable.deleteObserver(o);
	}
	public void update(IObservable o, Object arg) {
		d_observable.setChanged(true);
	}
	@Override
	protected UnitDouble[] parse(String str) throws ParseException {
		final Unit displayUnit = d_displayUnit.getUnit();
		List<UnitDouble> values = new ArrayList<UnitDouble>();
		final char coordSep = getCoordSeparator();
		// Spaces split tokens too, so a number and its unit written as "5 mm" arrive as two
		// separate tokens.
		StringTokenizer toker = new StringTokenizer(str, " " + coordSep);
		List<String> valueStrs = new ArrayList<String>(toker.countTokens());
		while(toker.hasMoreTokens())
			valueStrs.add(toker.nextToken().trim());
		// Each step first tries the current and next token joined by a space as one value with a
		// unit. If Global.parseUnitDouble rejects that, it parses the current token alone with the
		// display unit. For "1 mm, 2", the tokens are 1, mm and 2; if "1 mm" parses, i jumps to 2
		// and "2" is read alone. A single token that fails propagates its ParseException.
		for(int i = 0; i < valueStrs.size(); ) {
			String value1Str = valueStrs.get(i);
			if(i < valueStrs.size() - 1) {
				String value2Str = value1Str + " " + valueStrs.get(i + 1);
				try {
					UnitDouble value = Global.parseUnitDouble(value2Str, displayUnit);
					values.add(value);
					i += 2;
					continue;
				} catch(ParseException ex) {
					//fall back to parsing the single token
				}
			}
			UnitDouble value1 = Global.parseUnitDouble(value1Str, displayUnit);
			values.add(value1);
			i += 1;
		}
		if(values.size() < d_minLen || values.size() > d_maxLen){
			throw new ParseException(FormatUtil.formatLengthMessage(d_minLen, d_maxLen), 0);
		}
		return values.toArray(new UnitDouble[values.size()]);
	}

	@Override
	protected String toString(UnitDouble[] values) {
		final Unit displayUnit = d_displayUnit.getUnit();
		StringBuffer buf = new StringBuffer();
		final char coordSep = getCoordSeparator();
		for(int i = 0; i < values.length; ++i){
			if(i != 0)
				buf.append(coordSep + " ");
			UnitDouble value = values[i];
			// Without a display unit, each value is written in its own unit.
			Unit unit = displayUnit != null ? displayUnit : value.getUnit();
			String valueStr = Global.format(value.getValue(unit), unit);
			buf.append(valueStr);
		}
		return buf.toString();
	}

	private static char getCoordSeparator() {
		return FormatUtil.getDecimalSeparator() == ',' ? ';' : ',';
	}
}
