/*
 * Resolves a typed setting from up to three sources, each with its own key matched without regard
 * to case: an app-preferences property set, the process environment, then system properties. Each
 * later source that has the key overrides the earlier ones, so a system property beats an
 * environment variable, which beats the preferences. If a source lacks the key, or its parser
 * throws, the value so far is kept, and the default applies when no source succeeds.
 */
package melvotra;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import melvotra.util.TeciProps;

public class Option<T> {

    public final String keyEnv, keyAppPrefs, keyArg;
    public final T valDefault;
    public final Function<String, T> valParser;

    public Option(String keyAppPrefs, String keyEnv, String keyArg, T valDefault, Function<String, T> valParser) {
        assert keyEnv != null;
        assert keyAppPrefs != null;
        assert keyArg != null;
        assert valDefault != null;
        assert valParser != null;

        this.keyEnv = keyEnv;
        this.keyAppPrefs = keyAppPrefs;
        this.keyArg = keyArg;
        this.valDefault = valDefault;
        this.valParser = valParser;
    }

    /**
     * Reads the live environment and system properties; the no-argument form passes a null
     * context, which skips the preferences step.
     */
    public T getValue(TeciProps context) {
        return getValue(context, System.getenv(), System.getProperties());
    }

    public T getValue() {
        return getValue(null, System.getenv(), System.getProperties());
    }

    /**
     * Example: preferences giving 5 and the environment giving 7 yield 7. Any Throwable from the
     * parser is caught, printed and ignored for that source.
     */
    public T getValue(TeciProps context, Map<String, String> env, Properties prop) {
        T value = valDefault;
        if (context != null) if (containsKeyIgnoreCase(context, keyAppPrefs)) try {
            value = valParser.apply(getValueIgnoreCase(context, keyAppPrefs));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (env != null) if (containsKeyIgnoreCase(env, keyEnv)) try {
            value = valParser.apply(getValueIgnoreCase(env, keyEnv));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (prop != null) if (containsKeyIgnoreCase(prop, keyArg)) try {
            value = valParser.apply(getValueIgnoreCase(prop, keyArg));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return value;
    }

    //<editor-fold defaultstate="collapsed" desc="Case Insensitive Lookup">
    private static boolean containsKeyIgnoreCase(Hashtable table, String key) {
        // Each key is cast to String, so the table must hold only String keys.
        return table.keySet().stream().anyMatch(a -> ((String) a).equalsIgnoreCase(key));
    }

    /**
     * The map is copied into a Hashtable so that both kinds of source share the Hashtable lookup.
     */
    private static boolean containsKeyIgnoreCase(Map<String, String> map, String key) {
        return containsKeyIgnoreCase(new Hashtable<Object, Object>(map), key);
    }

    private static String getValueIgnoreCase(Hashtable table, String key) {
        // If several keys differ only in case, findAny may pick any of them; get() needs a match,
        // so callers check containsKeyIgnoreCase first.
        return (String) table.get(table.keySet().stream()
                .filter(a -> ((String) a).equalsIgnoreCase(key)).findAny().get());
    }

    private static String getValueIgnoreCase(Map<String, String> map, String key) {
        return getValueIgnoreCase(new Hashtable<Object, Object>(map), key);
    }
    //</editor-fold>
}
