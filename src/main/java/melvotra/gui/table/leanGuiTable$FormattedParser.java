/*
 * Single-method parser from cell text to a T, so a lambda can supply it.
 */
package melvotra.gui.table;

public interface leanGuiTable$FormattedParser<T> {
    T apply(String s);
}
