package melvotra.gui.value;

import melvotra.gui.ValueField;
import melvotra.units.UnitDouble;

/** Editor for {@link UnitDouble} values using {@link ValueField}. */
public class UDValEditor extends ValueFieldEditor<UnitDouble> {
  private static final long serialVersionUID = 945224356118077032L;

  public UDValEditor(ValueField<UnitDouble> field) {
    // The type is fixed to UnitDouble. All behavior comes from ValueFieldEditor.
    super(UnitDouble.class, field);
  }
}
