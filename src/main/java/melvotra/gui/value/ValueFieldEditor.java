package melvotra.gui.value;

import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagHelper.Fill;
import melvotra.gui.Mediator;
import melvotra.gui.ValueField;

/** Editor for an arbitrary value using {@link ValueField}.
 * 
 *  @param <ValT> Type of edited values.
 */
public class ValueFieldEditor<ValT> extends AValEditor<ValT> {
 private static final long serialVersionUID = -7510989654827293348L;

 private final ValueField<ValT> d_field;

 public ValueFieldEditor(Class<ValT> type, ValueField<ValT> field) {
  super(type);
  d_field = field;
  
  GridBagHelper helper = new GridBagHelper(this);
  // The same add method used for external layout places the field in this panel.
  add(helper);
  helper.finalizeRows();
  
  // Every field change goes through setValue, so equal values are dropped and changes are
  // announced as live edits.
  d_field.addValueListener(ValueField.VAL_CHANGE, 
                           evt -> setValue(d_field.getValue()));
  // Copies the field's starting value into the cache. loadValue then writes it back to the field.
  setValue(field.getValue());
 }

 @Override
 public boolean isLive() {
  //Wraps a value box -> live output.
  return true;
 }
 
 @Override
 public String formatNonLiveValue() {
  //Live -> never needed.
  return "";
 }
 
 @Override
 public void add(GridBagHelper helper) {
  // The field fills the cell horizontally only.
  helper.add(d_field, Fill.HORIZONTAL);
 }

 @Override
 protected void loadValue(ValT value) {
  d_field.setValue(value);
 }

 @Override
 protected ValT saveValue(Mediator domainDirty) {
  return d_field.getValue();
 }
}
