package melvotra.gui.value;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.Mediator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiUtil;
import melvotra.util.Pair;

/** An editor for values out of a discrete set.
 * 
 *  @param <T> Edited value type.
 */
public class DiscreteValEditor<T> extends AValEditor<T> {
 private static final long serialVersionUID = 1L;

 private final guiComboBox<T> d_combo;
  
 public DiscreteValEditor(Class<T> cls, 
                          Function<T, Pair<String,String>> formatter,
                          @SuppressWarnings("unchecked") T... vals) {
  // The varargs are wrapped as a list.
  this(cls, formatter, Arrays.asList(vals));
 }
  
 public DiscreteValEditor(Class<T> cls, 
                          Function<T, Pair<String, String>> formatter,
                          Collection<T> vals) {
  this(cls, prepareCombo(formatter, vals));
 }
 
 private static <T> guiComboBox<T> prepareCombo(Function<T, Pair<String,String>> formatter,
                                                Collection<T> vals) {
  // The +1 leaves room for the null sizing entry.
  List<T> vals2 = new ArrayList<>(vals.size() + 1);
  vals2.addAll(vals);
  vals2.add(null);
  guiComboBox<T> combo = guiUtil.newCombo(val -> {
   //Intercept the null value and render '<mixed>'.
   return (val == null ? new Pair<>(Intl.intl("<mixed>"), null) : formatter.apply(val));
  }, vals2);
  //Force the combo to be as wide as needed to fit any of the possible values.
  combo.setPreferredSize(combo.getPreferredSize());
  //The null entry was only needed for sizing; remove it from the choices.
  combo.removeItem(null);
  return combo;
 }
   
 public DiscreteValEditor(Class<T> cls, 
                          guiComboBox<T> combo) {
  super(cls);
  d_combo = combo;
  // The initial value is null, so nothing is selected. This runs before the item listener exists,
  // so no update fires.
  loadValue(getValue());
            
  GridBagHelper helper = new GridBagHelper(this);
  helper.addFilledRow(d_combo);
  helper.finalizeRows();
   
  d_combo.addItemListener(evt -> {
   //Only update when a value has just been selected.
   if (evt.getStateChange() != ItemEvent.SELECTED)
    return;
   updateValue();
  });
 }
 
 @Override
 public boolean isLive() {
  //GUI is always live.
  return true;
 }
 
 @Override
 public String formatNonLiveValue() {
  //Since the GUI is live, never needed.
  return "";
 }
 
 public guiComboBox<T> getCombo() {
  return d_combo;
 }

 @Override
 public void add(GridBagHelper helper) {
  // A Swing component has one parent, so adding the combo here moves it out of this panel.
  helper.add(d_combo);
 }

 @Override
 protected void loadValue(T value) {
  // The null item has been removed, so null is shown as no selection.
  if (value == null)
   d_combo.setSelectedIndex(-1);
  else
   d_combo.setSelectedItem(value);
 }

 @Override
 protected T saveValue(Mediator domainDirty) {
  // null when nothing is selected.
  return d_combo.getSelectedItem();
 }
}
