/*
 * Prompts the user for one value in a modal dialog. The static helpers pick a value field matching
 * the requested class and range, and show it below a prompt label. They run the dialog modally and
 * hand back the field's value on OK. The typed helpers for Double, UnitDouble and Integer supply
 * an unbounded range when none is given.
 */
package melvotra.gui;

import java.awt.GridBagLayout;
import java.awt.Window;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**
 * A simple input dialog which allows prompting for a value based on a ValueRange
 */
public class guiInputDlg<T> extends guiDialog
{
   private static final long serialVersionUID = -2202600288061788504L;

   /**
    * Field shown under the prompt; it holds the default when the dialog opens and supplies the
    * result read by getValue.
    */
   private final ValueField<T> d_field;

   public guiInputDlg(Window parent, String title, String prompt, T defVal, ValueRange<T> range, Class<T> clazz)
   {
      // The field is built from the default and range inside the argument list, because this()
      // must be the first statement.
      this(parent, title, prompt, getFieldFor(defVal, range, clazz), defVal, clazz);
   }

   public guiInputDlg(Window parent, String title, String prompt, ValueField<T> field, T defVal, Class<T> clazz)
   {
      super(parent, title, OK | CANCEL);
      d_field = field;
      // Sets the default even when the field was already built from it, so a caller-supplied field
      // also starts at defVal.
      d_field.setValue(defVal);
      guiPanel fp = getDialogPane();
      fp.setLayout(new GridBagLayout());
      guiPanel panel2 = new guiPanel(new GridBagLayout());
      GridBagUtil.add(panel2, new guiLabel(prompt), 0, 0, 1, 1, 0, 0, 6, 0, 2, 0.0, 0.0, 10);
      GridBagUtil.add(panel2, d_field, 0, 1, 1, 1, 0, 0, 0, 0, 2, 0.0, 0.0, 10);
      GridBagUtil.add(fp, panel2, 1, 0, 1, 1, 0, 0, 0, 0, 2, 0.0, 0.0, 10);
   }

   /**
    * Takes the range before the default, the reverse of the constructor's parameter order.
    */
   @SuppressWarnings("unchecked")
   public static <T> T getValue(Window parent, String title, String prompt, ValueRange<T> range, T defVal, Class<T> clazz)
   {
      guiInputDlg dlg = new guiInputDlg<T>(parent, title, prompt, defVal, range, clazz);
      // Only a doModal result of OK returns the entered value. Any other result returns null.
      if( dlg.doModal() == OK )
         return (T) dlg.getValue();
      return null;
   }

   public static <T> T getValue(Window parent, String title, String prompt, T value, Class<T> clazz)
   {
      // Passes a null range; null survives the range casts in getFieldFor, since null can be cast
      // to any reference type.
      return getValue(parent, title, prompt, null, value, clazz);
   }

   public static Double getDouble(Window parent, String title, String prompt, DoubleVR dv, double value)
   {
      return getValue(parent, title, prompt, dv, value, Double.class);
   }

   public static Double getDouble(Window parent, String title, String prompt, double value)
   {
      return getValue(parent, title, prompt, DoubleVR.UNBOUNDED, value, Double.class);
   }

   public static UnitDouble getUnitDouble(Window parent, String title, String prompt, UnitDoubleVR udv, UnitDouble value)
   {
      return getValue(parent, title, prompt, udv, value, UnitDouble.class);
   }

   public static UnitDouble getUnitDouble(Window parent, String title, String prompt, UnitDouble value)
   {
      return getValue(parent, title, prompt, UnitDoubleVR.UNBOUNDED, value, UnitDouble.class);
   }

   public static Integer getInteger(Window parent, String title, String prompt, IntVR iv, int value)
   {
      return getValue(parent, title, prompt, iv, value, Integer.class);
   }

   public static Integer getInteger(Window parent, String title, String prompt, int value)
   {
      return getValue(parent, title, prompt, IntVR.UNBOUNDED, value, Integer.class);
   }

   public T getValue()
   {
      return d_field.getValue();
   }

   private static <T> ValueField<T> getFieldFor(T defVal, ValueRange<T> vr, Class<T> clazz)
   {
      ValueField field = null;
      // isAssignableFrom also accepts subclasses of these types, and a class matching none of the
      // three leaves the field null. The range is cast to the matching range subtype.
      if( Double.class.isAssignableFrom(clazz) )
      {
         field = ValueFields.doubleFld((Double) defVal, (DoubleVR) vr);
      }
      else if( UnitDouble.class.isAssignableFrom(clazz) )
      {
         field = ValueFields.udFld((UnitDouble) defVal, (UnitDoubleVR) vr);
      }
      else if( Integer.class.isAssignableFrom(clazz) )
      {
         field = ValueFields.intFld((Integer) defVal, (IntVR) vr);
      }
      // Twenty-five columns sets the field's preferred width.
      if( field != null )
         field.setColumns(25);
      return field;
   }
}
