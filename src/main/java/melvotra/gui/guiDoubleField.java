/*
 * Edits a Double in a guiValueField, with the text formatted and parsed by Global's number
 * routines and an optional DoubleVR range.
 */
package melvotra.gui;

import java.text.ParseException;

import melvotra.util.DoubleVR;
import melvotra.util.Global;

public class guiDoubleField extends guiValueField<Double> {

  private static final long serialVersionUID = 8884119074230090211L;

  public guiDoubleField() {
    this(0.0);
  }

  public guiDoubleField(DoubleVR range) {
    // A range that checks a minimum sets the start value to that minimum, clamped into the range.
    // Otherwise, including a null range, the start value is 0.0.
    this(range != null && range.checksMin() ? range.clampValue(range.getMinValue()).doubleValue() : 0.0, range);
  }

  public guiDoubleField(double value) {
    this(value, null);
  }

  public guiDoubleField(double value, DoubleVR range) {
    super(Double.valueOf(value), range);
  }

  @Override protected String format(Double value) {
    return Global.format(value.doubleValue());
  }

  @Override public Double parse(String text) throws ParseException {
    return Global.parseDouble(text);
  }

  public void setValue(double value) {
    super.setValue(value);
  }

  /**
   * Returns an unbounded range, whatever the value.
   */
  @Override protected DoubleVR getUncheckedRange(Double val) {
    return DoubleVR.unbounded();
  }
}
