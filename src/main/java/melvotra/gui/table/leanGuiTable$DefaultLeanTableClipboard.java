/*
 * Converts a pasted value to the target column's class and writes it into the table model.
 * pasteObject runs formatData first. formatData passes through a value already of the column
 * class, then tries the cell's own text editor, then built-in conversions for String, Number
 * subclasses and UnitDouble. checkData then reinterprets UnitDouble values in a UnitDoubleEditor's
 * default unit. A null from either step, or any exception, makes pasteObject return false so the
 * caller can report the cell.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

public class leanGuiTable$DefaultLeanTableClipboard implements leanGuiTable$ILeanGuiTableClipBoard {

    /** Note that a correct implementation will convert rows and columns to model units */
    @Override
    public boolean pasteObject(leanGuiTable table, Object value, int row, int column) {
        // A null value skips both conversion steps and is written as null, which clears the cell.
        try {
            if (value != null) {
                value = formatData(table, value, row, column);
                if (value == null)
                    return false;
                value = checkData(table, value, row, column);
                if (value == null)
                    return false;
            }
            table.getModel().setValueAt(value, table.convertRowIndexToModel(row), table
                    .convertColumnIndexToModel(column));
        } catch (Exception e) {
            // An exception from conversion or from the model's setValueAt is reported as false
            // rather than thrown.
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
	  private Object formatData(leanGuiTable table, Object value, int row, int column) {
      Class columnClass = table.getColumnClass(column);
      // A value already of the column's type, such as a Double copied from another Double column,
      // is returned unchanged.
      if (columnClass.isInstance(value))
          return value;

      // attempt to format the numerical value using an container that has a prepare method
      TableCellEditor tableCellEditor = table.getCellEditor(row, column);
      if (tableCellEditor != null) {
          // The editor is prepared for this cell without being shown, filled with the value's text
          // and asked to stop. If it accepts the text, its parsed value is used. Otherwise the
          // edit is cancelled and the conversions below are tried.
          Component prepareComponent = table.prepareEditor(tableCellEditor, row, column);
          if (prepareComponent instanceof JTextComponent) {
              JTextComponent textComponent = (JTextComponent) prepareComponent;
              textComponent.setText(value.toString());
              if (tableCellEditor.stopCellEditing()) {
                  return tableCellEditor.getCellEditorValue();
              } else {
                  tableCellEditor.cancelCellEditing();   
              }
          }
      }

      // insert conversions here
      if (columnClass.isAssignableFrom(String.class)) { return value.toString(); }

      // Covers Number itself or any subclass. A Number value is converted by type, text is parsed,
      // and text that does not parse yields null.
      if (Number.class.isAssignableFrom(columnClass)) {

          if (value instanceof Number) {
              return castNumberToDesiredNumberType(columnClass, (Number) value);
          }

          try {
              return getStringAsNumber(columnClass, value.toString());
          } catch (NumberFormatException exc) {
              return null;
          }

      }

      if (columnClass.isAssignableFrom(UnitDouble.class)) {
          try {
              return Global.parseUnitDouble(value.toString(), null);
          } catch (ParseException exc) {
              return null;
          }
      }

      // all other attempts at conversion have failed
      return null;
	}

	private Object checkData(leanGuiTable table, Object value, int row, int column) {
		// Only a UnitDouble value in a cell whose editor is a guiTable$UnitDoubleEditor is
		// changed. Every other value is returned as given.
		if( value instanceof UnitDouble)
		{
			// make sure UnitDouble values go to the default unit of input
			TableCellEditor tableCellEditor = table.getCellEditor( row, column);
			if( tableCellEditor instanceof guiTable$UnitDoubleEditor)
			{
				UnitDouble unitDouble = (UnitDouble)value;
				guiTable$UnitDoubleEditor unitDoubleEditor = (guiTable$UnitDoubleEditor)tableCellEditor;
				return unitDouble.reinterpret( unitDoubleEditor.getDefaultUnit());
			}
		}
		
		return value;
	}
	
	/**
	 * Parses the text to the first matching wrapper type, checked from Double down to Byte. A
	 * Number column matches Double, so pasting "3" into it yields 3.0. Integer, Long, Short and
	 * Byte parsing throw NumberFormatException on text such as "2.5", and formatData turns that
	 * into null.
	 */
	private Object getStringAsNumber(Class columnClass, String rawNumberString) throws NumberFormatException  {
        if (columnClass.isAssignableFrom(Double.class)) {
            try {
                return Global.parseDouble(rawNumberString);
            } catch (ParseException e) {
                // Double.valueOf can still throw NumberFormatException here, and formatData
                // catches it.
                return Double.valueOf(rawNumberString); // maybe there is some case where this would work?
            }
        } else if (columnClass.isAssignableFrom(Float.class))
            return Float.valueOf(rawNumberString);
        else if (columnClass.isAssignableFrom(Integer.class))
            return Integer.valueOf(rawNumberString);
        else if (columnClass.isAssignableFrom(Long.class))
            return Long.valueOf(rawNumberString);
        else if (columnClass.isAssignableFrom(Short.class))
            return Short.valueOf(rawNumberString);
        else if (columnClass.isAssignableFrom(Byte.class))
            return Byte.valueOf(rawNumberString);
        else
            assert (false);
        return null;
    }
	
    /**
     * Uses the standard Number conversions, so 2.7 pasted into an Integer column becomes 2, and a
     * Long 300 pasted into a Byte column becomes 44.
     */
    public Object castNumberToDesiredNumberType(Class columnClass, Number value) {
        if (columnClass.isAssignableFrom(Double.class))
            return value.doubleValue();
        else if (columnClass.isAssignableFrom(Float.class))
            return value.floatValue();
        else if (columnClass.isAssignableFrom(Integer.class))
            return value.intValue();
        else if (columnClass.isAssignableFrom(Long.class))
            return value.longValue();
        else if (columnClass.isAssignableFrom(Short.class))
            return value.shortValue();
        else if (columnClass.isAssignableFrom(Byte.class))
            return value.byteValue();
        else
            assert (false);
        return null;
    }
    
}
