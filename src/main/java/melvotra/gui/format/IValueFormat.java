package melvotra.gui.format;

import java.text.Format;
import java.util.Optional;
import java.util.function.BiConsumer;

import melvotra.io.TeciLogging;

public interface IValueFormat<T> {
	public void alias(T value, String... aliases);
	public void removeAlias(String alias);
	public Optional<T> getAliasedValue(String str);
	public void getAliasedValues(BiConsumer<T,String> consumer);
	/**
	 * Throwing from the consumer stops iteration at the first entry. The array lets the lambda
	 * record the hit. AFormat always keeps a "" entry, so it returns true there.
	 */
	public default boolean hasAliasedValues() {
		Boolean[] rtrn = new Boolean[] { false };
		try {
			//stop at the first aliased value by throwing out of the consumer
			getAliasedValues((value,str) -> { rtrn[0] = true; throw new RuntimeException(); });
		} catch (RuntimeException ex) {
			TeciLogging.logFlowControlException(ex);
		}
		return rtrn[0];
	}
	/**
	 * Returns the underlying Format.
	 */
	public Format get();
}
