package melvotra.util;

/**
 * A warning shown in a {@link WarningReport}, one column per kind of information.
 */
public interface IWarning {

	/** @return The information of kind {@code type} (a column of the report), or null. */
	public Comparable getWarningInfo(int type);
}
