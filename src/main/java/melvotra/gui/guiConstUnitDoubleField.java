/*
 * Value field holding a UnitDouble in a single unit kept by the field. Text is formatted from the
 * value expressed in that unit, and parsed numbers are wrapped in it. Every constructor ends in
 * the three-argument form, which stores the unit before init runs. Without an explicit value, the
 * field starts from zero passed through the range's clampValue.
 */
package melvotra.gui;

import java.text.ParseException;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.ValueRange;

public class guiConstUnitDoubleField extends guiValueField<UnitDouble>{
    private static final long serialVersionUID = -4308525104610064884L;
    private Unit d_unit;

    public guiConstUnitDoubleField(Unit unit){
        this(unit, UnitDoubleVR.unbounded());
    }

    public guiConstUnitDoubleField(Unit unit, DoubleVR range){
        this(unit, UnitDoubleVR.from(range, unit));
    }

    public guiConstUnitDoubleField(Unit unit, UnitDoubleVR range){
        this(unit, range.clampValue(new UnitDouble(0.0, unit)), range);
    }

    public guiConstUnitDoubleField(Unit unit, double value){
        this(unit, new UnitDouble(value, unit));
    }

    public guiConstUnitDoubleField(Unit unit, double value, DoubleVR range){
        this(unit, new UnitDouble(value, unit), UnitDoubleVR.from(range, unit));
    }

    public guiConstUnitDoubleField(Unit unit, UnitDouble value){
        this(unit, value, UnitDoubleVR.UNBOUNDED);
    }

    public guiConstUnitDoubleField(Unit unit, UnitDouble value, ValueRange<UnitDouble> range){
        super();
        d_unit = unit;
        init(value, range);
    }

    /**
     * Formats the number that getValue(d_unit) returns, so the text is in the field's current
     * unit.
     */
    @Override
    protected String format(UnitDouble value){
        return Global.format(value.getValue(d_unit));
    }

    @Override
    public UnitDouble parse(String text) throws ParseException{
        final double parsedDouble = Global.parseDouble(text);
        return new UnitDouble(parsedDouble, d_unit);
    }

    @Override
    protected ValueRange<UnitDouble> getUncheckedRange(UnitDouble value){
        return UnitDoubleVR.unbounded();
    }

    public Unit getUnit(){
        return d_unit;
    }

    /**
     * Later format and parse calls use the new unit, and the change counts as a modification.
     */
    public void setUnit(Unit unit){
        d_unit = unit;
        setModified(true);
    }
}
