package melvotra.gui.table;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * Converts a pasted object to the column's class and writes it to the model. View indices r and c
 * are mapped to model indices first.
 */
public class DefaultTableClipboard implements guiTableClipboard
{
    @Override
    public boolean pasteObject (guiTable table, Object object, int r, int c)
    {
        // Returns false when conversion, validation or the model's setValueAt throws. Nothing is
        // written if conversion or validation throws.
        try 
        {
            // check the class of the object we have here, possibly make it the right class
            if(object != null)
            {
                // A null object skips conversion and goes straight to validation.
                object = formatData(table,object, r, c);
                // Null here means no conversion applied. It is rejected unless the table allows
                // null values.
                if(object == null && !table.getNullValuesAllowed())
                    return false;
            }
            
            // ok then lets set it - upper level handles triggering listeners
            TableCellEditor editor = table.getCellEditor(r, c);
            // Validation runs before the write, and an exception from it aborts the paste.
            if(editor instanceof guiTable$ValidatedEditor)
                ((guiTable$ValidatedEditor)editor).validate(object);
            
            table.getModel().setValueAt(object,
                                        table.convertRowIndexToModel(r),
                                        table.convertColumnIndexToModel(c));
            return true;            
        }
        catch(Exception e)
        {
            return false;
        }

    }

    private Object formatData(guiTable table,Object object,int r,int c) throws ParseException,NumberFormatException
    {        
        // An object already of the column class is used unchanged.
        Class clz = table.getColumnClass(c);
        if(clz.isInstance(object))
            return object;

        // use CustomEditor if there is one, otherwise treat it like a text string
        TableCellEditor editor = table.getCellEditor(r, c);

        // A text field, we can probably handle this bypassing normal editing via stop and cancel
        // we don't use setValueAt because we would bypass validation
        if(editor != null)
        {
            // bit of a hack, get text editor, than has been initialized with the default current value
            Component comp = table.prepareEditor(editor, r, c);
            // A text editor parses and checks the text itself. If it refuses to stop, editing is
            // cancelled and the basic conversions below are tried instead.
            if(comp instanceof JTextComponent)
            {
                ((JTextComponent)comp).setText(object.toString());
                if(editor.stopCellEditing())
                    return editor.getCellEditorValue();
                else
                    editor.cancelCellEditing();
            }
        }

            // ok back to basic data types, key off of object type, the column class, or the editor that was returned
        if(clz.isAssignableFrom(String.class))
            return object.toString();

        // A Number is cast to the column's number type. Anything else is parsed from its text, and
        // a parse error fails the paste.
        if(Number.class.isAssignableFrom(clz))
        {                
            if(object instanceof Number)
                return castNumberToDesiredNumberType (clz, (Number) object);
            else
            {
                try
                {
                    return getStringAsNumber(clz,object.toString());               
                }
                catch(NumberFormatException nfe)
                {
                    throw nfe;
                }                    
            }
        }

        // Unit text is parsed. With a UnitDoubleEditor the result is reinterpreted in that
        // editor's default unit.
        if(clz.isAssignableFrom(UnitDouble.class))
        {
            try
            {
                UnitDouble value = Global.parseUnitDouble(object.toString(),null);
                if(editor instanceof guiTable$UnitDoubleEditor && value != null)
                   value = value.reinterpret(((guiTable$UnitDoubleEditor)editor).getDefaultUnit());
                return value;
            }
            catch(ParseException pe)
            {
                throw pe;
            }
        }

        // No conversion applies, so null is returned.
        return null;
    }        
    
    /**
     * A column class of Number itself passes the first test and gets a Double. Global.parseDouble
     * is tried first, then Double.valueOf.
     */
    private Object getStringAsNumber(Class clz,String text) throws NumberFormatException
    {
        if(clz.isAssignableFrom(Double.class))
        {
            try
            {
                return Global.parseDouble(text);
            }
            catch(java.text.ParseException pe)
            {
                return Double.valueOf(text);
            }
        }            

        if(clz.isAssignableFrom(Float.class))
            return Float.valueOf(text);

        if(clz.isAssignableFrom(Integer.class))
            return Integer.valueOf(text);

        if(clz.isAssignableFrom(Long.class))
            return Long.valueOf(text);

        if(clz.isAssignableFrom(Short.class))
            return Short.valueOf(text);

        if(clz.isAssignableFrom(Byte.class))
            return Byte.valueOf(text);
                
        // A Number subclass not listed here ends up here and yields null.
        assert false;
        return null;
    }
    
    /*
     * We have an object which is a number, but we need a different class,
     * re-create class based on shell class type
     */
    public Object castNumberToDesiredNumberType (Class clz, Number val)
    {
        // Narrowing truncates or wraps. 3.7 gives Integer 3, and 300 gives Byte 44.
        if(clz.isAssignableFrom(Double.class))
            return val.doubleValue();
        
        if(clz.isAssignableFrom(Float.class))
            return val.floatValue();            
        
        if(clz.isAssignableFrom(Integer.class))
            return val.intValue();
        
        if(clz.isAssignableFrom(Long.class))
            return val.longValue();
        
        if(clz.isAssignableFrom(Short.class))
            return val.shortValue();
        
        if(clz.isAssignableFrom(Byte.class))
            return val.byteValue();

        assert false;
        return null;        
    }    
}
