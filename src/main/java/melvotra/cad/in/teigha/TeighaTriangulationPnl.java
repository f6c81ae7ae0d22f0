/*
 * Swing panel that edits two tessellation settings kept in an IPropertySet: a normal angle
 * tolerance in degrees and a count of extra NURB gridlines between knots. The constructor lays out
 * two labelled rows, init copies stored values into the fields, and commit (also used by preview)
 * writes the field values back into the caller's property set.
 */
package melvotra.cad.in.teigha;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.NonSI;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IntVR;

public class TeighaTriangulationPnl extends guiPanel implements IEditor<IPropertySet>
{
   private static final long serialVersionUID = -3380112842058603916L;

   /**
    * Default of 15 degrees; the field below starts from this default.
    */
   public static final IPropertySet.Prop<UnitDouble> NORMAL_TOLERANCE = new IPropertySet.Prop<>(
      "TeighaTriangulationPnl.NORMAL_TOLERANCE", new UnitDouble(15, NonSI.DEGREE_ANGLE));

   /**
    * Default of 5 extra gridlines between knots.
    */
   public static final IPropertySet.Prop<Integer> BETWEEN_KNOTS = new IPropertySet.Prop<>(
      "TeighaTriangulationPnl.BETWEEN_KNOTS", 5);

   /**
    * Both keys this panel reads and writes, in the order the rows are shown.
    */
   public static final List<? extends IPropertySet.Prop<?>> PROPS = Arrays.asList(NORMAL_TOLERANCE, BETWEEN_KNOTS);

   /**
    * Accepts values from 0 to 90 degrees; the unit is fixed to degrees by ConstantUnitSrc.
    */
   private final ValueField<UnitDouble>  d_normTol     = ValueFields.udFld(NORMAL_TOLERANCE.defVal,
                                                                           UnitDoubleVR.between(0.0, 90.0, NonSI.DEGREE_ANGLE, false, true),
                                                                           new ConstantUnitSrc(NonSI.DEGREE_ANGLE));

   /**
    * Accepts integers from 0 to 100.
    */
   private final ValueField<Integer>  d_betweenKnots = ValueFields.intFld(BETWEEN_KNOTS.defVal,
                                                                           IntVR.between(0, 100, true, true));

   public TeighaTriangulationPnl()
   {
      setLayout(new GridBagLayout());

      GridBagHelper gbh = new GridBagHelper(this);

      // The rows must be added before finalizeRows is called on the same helper.
      add(gbh);

      gbh.finalizeRows();
   }

   /**
    * Public so the same two labelled rows can be placed into any GridBagHelper, not only this
    * panel's own.
    */
   public void add(GridBagHelper gbh)
   {
      guiLabel normTolLbl = new guiLabel(Intl.intl("Normal Tolerance:"));
      normTolLbl.setToolTipText(Intl.intl("Controls sphere, cone, torus, and cylinder detail. Decreasing tolerance increases quality."));
      guiLabel knotsLbl = new guiLabel(Intl.intl("NURB Gridlines:"));
      knotsLbl.setToolTipText(Intl.intl("Improve NURB tesselation quality by adding additional breaks between knots."));
      gbh.addRow(normTolLbl, d_normTol);
      gbh.addRow(knotsLbl, d_betweenKnots);
   }

   @Override
   public void init(IPropertySet props)
   {
      // Overwrites whatever the user typed with the values held in props.
      d_normTol.setValue(props.get(NORMAL_TOLERANCE));
      d_betweenKnots.setValue(props.get(BETWEEN_KNOTS));
   }

   @Override
   public IPropertySet preview(IPropertySet result)
   {
      // Preview writes into result exactly as commit does, so the passed set is modified either
      // way.
      return commit(result);
   }

   @Override
   public IPropertySet commit(IPropertySet result)
   {
      // Both settings go through setIfNotDefault, and the same set passed in is returned.
      result.setIfNotDefault(NORMAL_TOLERANCE,d_normTol.getValue());
      result.setIfNotDefault(BETWEEN_KNOTS,d_betweenKnots.getValue());
      return result;
   }

   @Override
   public guiPanel getEditorPanel()
   {
      return this;
   }
}
