/*
 * Supplies property editors that each present a value as a row of Swing components.
 * getNumComponents gives how many components there are, getEditorComponent returns them by index,
 * and getComponentWidth gives each one's width. getValue reads the typed value out of the
 * components, and setValue pushes one in. Editors with a text label put it at index 0 and the
 * editing field or fields after it.
 */
package melvotra.gui;

import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;

public class PropEditors
{
   public static class BoolPropEditor
      implements IPropEditor<Boolean>
   {
      private final guiCheckBox d_check;

      public BoolPropEditor(String label)
      {
         d_check = new guiCheckBox(label);
      }

      /**
       * The check box carries its own label text, so this editor has one component, which reports
       * width 10 for any index.
       */
      @Override
    public int getComponentWidth(int index)
      {
         return 10;
      }

      @Override
     public JComponent getEditorComponent(int index)
      {
         return d_check;
      }

      @Override
     public int getNumComponents()
      {
         return 1;
      }

      @Override
     public Boolean getValue()
      {
         return d_check.isSelected();
      }

      @Override
     public void setValue(Boolean value)
      {
         // The Boolean is unboxed, so a null value throws NullPointerException.
         d_check.setSelected(value);
      }
   }


   /**
    * Holds one field per coordinate, all created for d_naturalUnit.
    */
   public static class Point3dPropEditor
      implements IPropEditor<Point3d>
   {
      private final guiLabel d_lab;
      private final Unit d_naturalUnit;
      private guiUnitDoubleField d_xField;
      private guiUnitDoubleField d_yField;
      private guiUnitDoubleField d_zField;


      /**
       *
       * @param label Label text
       * @param naturalUnit Unit of the point coordinates
       */
      public Point3dPropEditor(String label, Unit naturalUnit)
      {
         // Uses plain guiUnitDoubleField for the three coordinate fields.
         this(label, naturalUnit, guiUnitDoubleField.class);
      }


      /**
       *
       * @param label Label text
       * @param naturalUnit Unit of the point coordinates
       * @param udfClass Field class to instantiate; needs a constructor taking a Unit
       */
      public Point3dPropEditor(String label, Unit naturalUnit, Class<? extends guiUnitDoubleField> udfClass)
      {
         d_lab         = new guiLabel(label);
         d_naturalUnit = naturalUnit;
         try
         {
            // Looks up a public constructor of udfClass that takes exactly one Unit; newInstance
            // then builds three separate fields, one per coordinate.
            Class<?>[] cArgs = new Class<?>[1];
            cArgs[0] = Unit.class;
            Constructor<? extends  guiUnitDoubleField>cons = udfClass.getConstructor(cArgs);

            d_xField = cons.newInstance(naturalUnit);
            d_yField = cons.newInstance(naturalUnit);
            d_zField = cons.newInstance(naturalUnit);
         }
         catch (Exception e)
         {
            // Any failure in the lookup or in a constructor prints the trace and falls back to
            // plain guiUnitDoubleField instances, so all three fields are set once the constructor
            // returns.
            e.printStackTrace();
            d_xField = new guiUnitDoubleField(naturalUnit);
            d_yField = new guiUnitDoubleField(naturalUnit);
            d_zField = new guiUnitDoubleField(naturalUnit);
         }
      }


      /**
       *
       * @see melvotra.gui.IPropEditor#getComponentWidth(int)
       */
      @Override
    public int getComponentWidth(int compIdx)
      {
         return 1;
      }


      /**
       *
       * @see melvotra.gui.IPropEditor#getEditorComponent(int)
       */
      @Override
    public JComponent getEditorComponent(int compIdx)
      {
         // Index 0 is the label and 1 to 3 are the x, y and z fields; any other index gives null.
         if (     compIdx == 0)
            return d_lab;
         else if (compIdx == 1)
            return d_xField;
         else if (compIdx == 2)
            return d_yField;
         else if (compIdx == 3)
            return d_zField;

         return null;
      }


      /**
       *
       * @see melvotra.gui.IPropEditor#getNumComponents()
       */
      @Override
    public int getNumComponents()
      {
         return 4;
      }


      /**
       *
       * @see melvotra.gui.IPropEditor#getValue()
       */
      @Override
    public Point3d getValue()
      {
         Unit workingUnit = d_naturalUnit;

         // Each field's UnitDouble is read through getValue(d_naturalUnit), so the point's
         // coordinates come out in the unit given to the constructor.
         double x = d_xField.getValue().getValue(workingUnit);
         double y = d_yField.getValue().getValue(workingUnit);
         double z = d_zField.getValue().getValue(workingUnit);

         return new Point3d(x,y,z);
      }


      /**
       *
       * @see melvotra.gui.IPropEditor#setValue(java.lang.Object)
       */
      @Override
    public void setValue(Point3d value)
      {
         Unit workingUnit = d_naturalUnit;
         // Each coordinate is wrapped as a UnitDouble in d_naturalUnit, the same unit getValue
         // reads back with. A null point throws NullPointerException.
         d_xField.setValue( new UnitDouble( value.getX(), workingUnit ) );
         d_yField.setValue( new UnitDouble( value.getY(), workingUnit ) );
         d_zField.setValue( new UnitDouble( value.getZ(), workingUnit ) );
      }

   }


   public static class StringPropEditor implements IPropEditor<String>
   {
      private final guiLabel d_lab;
      private final guiTextField d_textField;

      public StringPropEditor(String label)
      {
         d_lab = new guiLabel(label);
         d_textField = new guiTextField();
      }


      @Override
    public int getComponentWidth(int compIdx)
      {
         return 1;
      }


      @Override
    public JComponent getEditorComponent(int compIdx)
      {
         // Index 0 is the label and 1 is the text field; anything else gives null.
         if (compIdx == 0)
            return d_lab;
         else if (compIdx == 1)
            return d_textField;

         return null;
      }


      @Override
    public int getNumComponents()
      {
         return 2;
      }


      @Override
    public String getValue()
      {
         return d_textField.getValue();
      }


      @Override
    public void setValue(String value)
      {
         d_textField.setValue(value);
      }
   }


   public static class UnitDoublePropEditor
      implements IPropEditor<UnitDouble>
   {
      private final guiLabel d_lab;
      private final guiUnitDoubleField d_udField;

      /**
       * Builds the field from the unit and udVR, then delegates to the constructor that takes a
       * ready-made field.
       */
      public UnitDoublePropEditor(String label, Unit physicalUnit, UnitDoubleVR udVR)
      {
         this(label, new guiUnitDoubleField(physicalUnit, udVR) );
      }


      /**
       * Accepts a field built elsewhere, such as a guiUnitDoubleField subclass, and uses it as is.
       */
      public UnitDoublePropEditor(String label, guiUnitDoubleField udField)
      {
         d_lab = new guiLabel(label);
         d_udField = udField;
      }


      @Override
    public int getComponentWidth(int compIdx)
      {
         return 1;
      }


      @Override
    public JComponent getEditorComponent(int compIdx)
      {
         if (compIdx == 0)
            return d_lab;
         else if (compIdx == 1)
            return d_udField;

         return null;
      }


      @Override
    public int getNumComponents()
      {
         return 2;
      }


      @Override
    public UnitDouble getValue()
      {
         // Values pass straight through to and from the field with no unit conversion, unlike
         // Point3dPropEditor.
         return d_udField.getValue();
      }


      @Override
    public void setValue(UnitDouble value)
      {
         d_udField.setValue(value);
      }

   }

}
