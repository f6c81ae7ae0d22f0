package melvotra.gui;

import java.text.ParseException;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.ValueRange;

/**
 * Allows the user to enter numbers in different units with the desired
 * representation.
 * <p>
 * An example :<br>
 *
 * guiUnitDoubleField duf = new guiUnitDoubleField(newValue, DEGREE_ANGLE);
 * command.assignNode(duf, "angles");
 * duf.setDisplayUnit(UnitFormat.getStandardUnitFormat().parse("rad"));
 */
public class guiUnitDoubleField extends guiValueField<UnitDouble>
{
  private static final long serialVersionUID = 3164738802986407556L;
  private Unit d_displayUnit;


  /**
   * Creates a new instance of guiUnitDoubleField with the specified
   * unit and an initial value of zero.
   * 
   * @param unit the unit of the value.
   */
  public guiUnitDoubleField(Unit unit)
  {
    this(new UnitDouble(0.0, unit));
  }

  /**
   * Creates a new instance of guiUnitDoubleField having the specified unit
   * and initial value.
   * 
   * @param val the initial value of the field expressed in the specified unit.
   * @param unit the unit of the value.
   */
  public guiUnitDoubleField(double val, Unit unit)
  {
    this(new UnitDouble(val, unit));
  }

  /**
   * Creates a new instance of guiUnitDoubleField having the specified
   * initial value and unit.
   * 
   * @param val the initial value.
   */
  public guiUnitDoubleField(UnitDouble val)
  {
    this(val, UnitDoubleVR.unbounded());
  }

  /**
   * Creates a new instance of guiUnitDoubleField having the specified unit
   * and range.
   * 
   * @param valueRange the valid range of values
   * @param unit the unit of the value.
   */
  public guiUnitDoubleField(Unit unit, DoubleVR valueRange)
  {
    this(unit, UnitDoubleVR.from(valueRange, unit));
  }

  /**
   * Creates a new instance of guiUnitDoubleField having the specified unit
   * and range.
   * 
   * @param valueRange the valid range of values
   * @param unit the unit of the value.
   */
  public guiUnitDoubleField(Unit unit, UnitDoubleVR valueRange)
  {
    // Zero is clamped into the range, so a range of 5 to 10 starts the field at 5.
    this(valueRange.clampValue(new UnitDouble(0.0, unit)), valueRange);
  }

  public guiUnitDoubleField(double val, DoubleVR vr, Unit unit)
  {
    this(new UnitDouble(val, unit), UnitDoubleVR.from(vr, unit));
  }

  /**
   * Creates a new instance of guiUnitDoubleField having the specified
   * initial value, unit, and range.
   * 
   * @param val the initial value.
   * @param valueRange the valid range of values.
   */
  public guiUnitDoubleField(UnitDouble val, UnitDoubleVR valueRange)
  {
    super(val, valueRange);
    // The display unit starts as the initial value's unit.
    d_displayUnit = val.getUnit();
  }
  
  /**
   * Retrieves the display unit.
   */
  public Unit getDisplayUnit()
  {
    return d_displayUnit;
  }
  
  /**
   * Sets the display unit.
   * 
   * @param newUnit the unit to set.
   */
  public void setDisplayUnit(Unit newUnit)
  {
    // Nothing is revalidated or reformatted when the unit does not change.
    if (newUnit.equals(d_displayUnit)) return;
    
    // Checks the text without a message or an update. Valid text is redrawn in the new unit, and
    // invalid text is left as typed.
    if (validateData(false, false))
    {
      // if all is well, update the field with the new display unit
      UnitDouble val = getValue();
      // An incompatible unit goes through reinterpret instead of being passed to setValue
      // unchanged.
      if ((val != null) && !val.isCompatible(newUnit))
      {
        val = val.reinterpret(newUnit);
      }
      // Set before setValue so the value is formatted in the new unit.
      d_displayUnit = newUnit;
      setValue(val);
    }
    else
    {          
      // switch over to the new units but don't try and reformat the value 
      d_displayUnit = newUnit;
    }
  }

  /*===========================================================================
   * Overridden GUI field definitions
   *==========================================================================*/
  private static String format(double value, Unit displayUnit)
  {
    return Global.format(value, displayUnit);
  }

  private String format(UnitDouble v, Unit displayUnit)
  {
    return format(v.getValue(displayUnit), displayUnit);
  }

  @Override
  protected String format(UnitDouble v)
  {
    // Falls back to the value's own unit when no display unit is set.
    return format(v, d_displayUnit == null ? v.getUnit() : d_displayUnit);
  }

  @Override
  public UnitDouble parse(String text) throws ParseException,
    IllegalArgumentException
  {
    // Text is read in the current display unit.
    UnitDouble val = Global.parseUnitDouble(text, d_displayUnit);
    if (val == null)
    {
      // A null parse result becomes zero in the display unit, clamped into the field's range.
      return getValueRange().clampValue(new UnitDouble(0.0, d_displayUnit));
    }
    return val;
  }

  /**
   * @see guiValueField#getUncheckedRange(Object)
   */
  @Override
  protected ValueRange<UnitDouble> getUncheckedRange(UnitDouble v)
  {
    // Always unbounded, whatever the value.
    return UnitDoubleVR.unbounded();
  }
}
