package melvotra.gui;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;

import melvotra.Intl;
import melvotra.util.Pair;
import melvotra.util.ValueRange;

/**
 * Field for typed values. On top of regular TextField, this class does range checking to make sure the user doesn't enter
 *  an out-of-range value. When a null value is passed in for the allowable range, an unchecked range is used instead.
 */
public abstract class guiValueField<T> extends guiField {

	private static final long serialVersionUID = 1L;

	private T d_value;
	private ValueRange<T> d_range;
	boolean d_modified; // package access for ModifyListener
	private DocumentListener d_modListener;
	private final Map<String, T> d_specialValMap = new LinkedHashMap<>(1);
	private final Semaphore d_writeLock = new Semaphore(1);

	/** Formats a value to text to be displayed on this component. */
	protected abstract String format(T value);

	/** Parses text and converts it to a value of the appropriate type. Throws exception if parse fails. */
	public abstract T parse(String text) throws ParseException;

	/** Returns a range that accepts any value, used when no range is given. */
	protected abstract ValueRange<T> getUncheckedRange(T value);

	/** protected, no-args constructor to set up the component but not initialize field values. */
	protected guiValueField() {
	}

	public guiValueField(T value, ValueRange<T> allowedRange) {
		init(value, allowedRange);
	}

	public void aliasValue(T value, String... aliases) {
		for (String str : aliases) {
			addSpecialValue(str, value);
		}
	}
	
	public T addSpecialValue(String str, T value) {
		// This returns the previous mapping, or null if there was none or the label mapped to
		// null.
		return d_specialValMap.put(str, value);
	}

	public T removeSpecialValue(String str) {
		return d_specialValMap.remove(str);
	}

	public T getSpecialValue(String str) {
		return d_specialValMap.get(str);
	}

	/** Allows sub-classes to use their own/new constructors */
	protected void init(T value, ValueRange<T> allowedRange) {
		d_modified = false;

		// Align fields to the left.
		setHorizontalAlignment(SwingConstants.LEFT);
		d_range = allowedRange;
		// The unchecked range is built from the initial value.
		if (d_range == null)
			d_range = getUncheckedRange(value);;
		setValue(value);

		// Add listener so we know if the field has been modified
		d_modListener = new ModifyListener(this);
		getDocument().addDocumentListener(d_modListener);
	}

	public boolean getConvertDecimalToLocaleSeparator() {
		return true;
	}

	@Override
	public String getText() {
		// The text is trimmed, so whitespace-only input matches the "" special value and counts as
		// empty.
		return super.getText().trim();
	}
	
	/**
	 * Changes the value of the field, and resets the "modified" flag to false.
	 */
	public void setValue(T value) {
		// The single permit acts as a reentrancy guard. tryAcquire never blocks, so a nested call
		// from the same thread returns at once and leaves text and value as they are.
		if (!d_writeLock.tryAcquire())
			return; // we are recursively in setValue(). a sub-class did setText or documentModified, which called us
		
		try {
			// try to find a special label for our value.
			boolean found = false;
			String valueStr = "";
			// Iteration follows insertion order. When several labels share one value, the first
			// one added is shown: aliasValue(v, "a", "b") displays "a".
			for (Map.Entry<String, T> pair: d_specialValMap.entrySet()) {
				if (Objects.equals(pair.getValue(), value)) {
					found = true;
					valueStr = pair.getKey();
					break;
				}
			}

			if (!found) {
				// a normal value. run the value through the formatter.
				assert value != null && d_range.checkValue(value) : "Value cannot be null and must lie in range.";
				valueStr = format(value);
			}
			
			try {
				// This calls super.setText to bypass the parsing override below. The document
				// events it fires set d_modified through ModifyListener, which is why the flag is
				// cleared afterwards.
				super.setText(valueStr);
			} catch (IllegalStateException e) {
				// Silently swallow an exception that occurs when this function gets called during a write action
				return;
			}
			// The value and flag change only after the text was set, so a swallowed exception
			// leaves the old value in place.
			d_value = value; 
			d_modified = false;

			setCaretPosition(0);
		} finally {
			d_writeLock.release();
		}
	}

	/**
	 * Parses the given text and, if it parses, sets the result as the value via setValue().
	 * Text that cannot be parsed is ignored.
	 */
	@Override
	public void setText(String text) {
		Pair<T, Exception> valuePair = getValue(text);
		if (valuePair.v2 == null)
			setValue(valuePair.v1); // pass null or non-null value on to setValue().
	}
	
	/**
	 * Parses the given string, checking the special values first.
	 * On success returns the value (which may be null for a special value) and a null exception;
	 * on failure returns a null value and the exception.
	 */
	protected Pair<T, Exception> getValue(String str) {
		// Special labels take priority over parse(). containsKey is used because a label may map
		// to null.
		if (d_specialValMap.containsKey(str)) {
			T retVal = d_specialValMap.get(str);
			return new Pair<>(retVal, null);
		} else {
			try {
				T value = parse(str);
				return new Pair<>(value, null);
			} catch (Exception e) {
				// parse failed. note failure.
				return new Pair<>(null, e);
			}
		}
	}
	
	public T getValue() {
		return d_value;
	}

	public ValueRange<T> getValueRange() {
		return d_range;
	}

	public void setValueRange(ValueRange<T> range) {
		d_range = range;
		if (d_range == null)
			d_range = getUncheckedRange(d_value);;
		// The current value is clamped into the new range and the modified flag is reset.
		setValue(d_range.clampValue(d_value));
	}

	/**
	 * Default parse exception message. 
	 */
	protected ParseException getDefaultNumParseException() {
		String msg = String.format(Intl.intl("The entry \"%1$s\" is invalid. \n%2$s."), getText(), d_range.describeRange());
		return new ParseException(msg, 0);
	}
	
	/**
	 * Returns whether or not the contents of this component are valid: the text must parse
	 * and the resulting value must lie in range.
	 */
	@Override
	public boolean validateData(boolean showMessage, boolean useForReal) {
		final Pair<T, Exception> valuePair = getValue(getText());
		final T newVal;
		
		if (valuePair.v2 != null) {
			if (showMessage) {
				showMessageBox(valuePair.v2.getLocalizedMessage(), true);
				requestFocusHack();
			}
			return false;
		}
		
		newVal = valuePair.v1;
		// A null value from a special label skips the range check.
		if (newVal != null && !d_range.checkValue(newVal)) {
			if (showMessage) {
				showMessageBox(String.format(Intl.intl("The entry \"%1$s\" is out of range. \n%2$s."), getText(), d_range.describeRange()), true);
				requestFocusHack();
			}
			return false;
		}

		if (useForReal) { // at this point, we know the text is a valid value string. set it if the field was modified.
			// Unmodified text keeps the stored value, so it is not reformatted.
			if (isModified()) {
				setValue(newVal);
				setModified(true); // set modified to true because the actual value might be different
			}
		} else {
			// A trial validation caches the parsed value without touching the text or the modified
			// flag.
			d_value = newVal;
		}
		
		return true;
	}

	@Override
	public boolean isModified() {
		return d_modified;
	}
	
	@Override
	public void setModified(boolean value) {
		d_modified = value;
	}
	
	/** 
	 * Adds/removes the empty text value option to a value field.
	 */
	public void setEmptyAllowed(boolean allowed) {
		if (allowed) {
			// special value must parse to null
			addSpecialValue("", null);
		} else {
			removeSpecialValue("");
		}
	}
	
	public boolean getEmptyAllowed() {
		return d_specialValMap.containsKey("");
	}
	
	public boolean isEmpty() {
		return getText().equals("");
	}
	
}
