package melvotra.gui.value;

import melvotra.Intl;
import melvotra.gui.Mediator;
import melvotra.util.Pair;

/** An editor for boolean values.  Allows the user to choose from yes/no, true/
 *  false, etc.
 */
public class BooleanValEditor extends DiscreteValEditor<Boolean> {
 private static final long serialVersionUID = 1L;

 private final boolean d_inverted;

 /** Defaults to yes as first value & no as second.  Non-inverted. */
 public BooleanValEditor() {
  this(false);
 }

 /** Defaults to yes as first value & no as second.
  * @param inverted Whether first value is no & and second value is yes.
  */
 public BooleanValEditor(boolean inverted) {
  this(inverted, Intl.intl("Yes"), Intl.intl("No"));
 }

 /** Constructor.
  * @param inverted See {@link #BooleanValEditor(boolean)}.
  * @param trueStr Text for true.
  * @param falseStr Text for false.
  */
 public BooleanValEditor(boolean inverted, String trueStr, String falseStr) {
  // The combo lists true then false. Shown as trueStr then falseStr, or falseStr then trueStr when
  // inverted, and the second element of each pair is null.
  super(Boolean.class, 
        val -> new Pair<>((val ^ inverted) ? trueStr : falseStr, null),
        true, false);
  d_inverted = inverted;
 }

 @Override
 protected void loadValue(Boolean value) {
  // null means no selection. It is passed through unchanged, since XOR would unbox it and throw.
  if (value == null) {
   super.loadValue(value);
  } else {
   // Inverted: true selects the false item (labelled trueStr) and false selects the true item.
   super.loadValue(value ^ d_inverted);
  }
 }

 @Override
 protected Boolean saveValue(Mediator domainDirty) {
  Boolean baseVal = super.saveValue(domainDirty);
  if (baseVal == null)
   return null;
  // XOR undoes the inversion from loadValue, so a value round-trips unchanged.
  return baseVal ^ d_inverted;
 }
}
