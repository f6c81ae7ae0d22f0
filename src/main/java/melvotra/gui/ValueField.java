package melvotra.gui;

import java.text.Format;
import java.util.Optional;

import javax.swing.JFormattedTextField;

import melvotra.gui.format.IValueFormat;

/**
 * A formatted field whose alias operations work only when its format is an IValueFormat.
 */
public class ValueField<T> extends guiFormattedFld<T> {
    private static final long serialVersionUID = -2376665903116562228L;
    public ValueField(Format format, T currentVal) {
        super(format, currentVal);
    }
    public ValueField(guiFormattedFld.Formatter<T> formatter, T currentVal) {
        super(formatter, currentVal);
    }
    public ValueField(JFormattedTextField.AbstractFormatterFactory formatterFactory, T currentVal) {
        super(formatterFactory, currentVal);
    }
    
    /**
     * If the field is formatted with a IValueFormat, returns it.
     * @return
     */
    public Optional<IValueFormat<T>> getValueFormat() {
        final Format fmt = getFormat();
        if (fmt instanceof IValueFormat<?>) {
            // Unchecked cast: the format's value type is not checked against T.
            return Optional.of((IValueFormat<T>)fmt);
        } else {
            return Optional.empty();
        }
    }
    
    /**
     * Set an alias for the given value (if it has a value format).
     * 
     * @param value
     * @param aliases A list of aliases that will be associated with the given value
     * @return false if there is no valid format, true if success
     */
    public boolean alias(T value, String... aliases) {
        // Without an IValueFormat nothing is aliased and false is returned.
        Optional<IValueFormat<T>> ofmt = getValueFormat();
        if (ofmt.isEmpty()) {
            return false;
        }
        ofmt.get().alias(value, aliases);
        return true;
    }
    
    /**
     * Remove an alias.
     * 
     * @param alias
     * @return false if there is no valid format, true if success
     */
    public boolean removeAlias(String alias) {
        Optional<IValueFormat<T>> ofmt = getValueFormat();
        if (ofmt.isEmpty()) {
            return false;
        }
        ofmt.get().removeAlias(alias);
        return true;
    }
    
    /**
     * Get the aliased value associated with the alias.
     * 
     * @param alias
     * @return
     */
    public Optional<T> getAliasedValue(String alias) {
        Optional<IValueFormat<T>> ofmt = getValueFormat();
        if (ofmt.isEmpty()) {
            return Optional.empty();
        }
        return ofmt.get().getAliasedValue(alias);
    }
}
