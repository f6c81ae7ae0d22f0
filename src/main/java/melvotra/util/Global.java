/*
 * Static helpers that turn doubles and UnitDouble values into text and back. Formatting calls go
 * through the one Formatter held in FORMATTER, which starts on the default locale and is replaced
 * as a whole by setLocale. Parsing first tries the locale's NumberFormat and, if that does not
 * consume the whole string, retries from the same start with theUtil.parseDoubleRobust.
 * Value-and-unit text is split on spaces or by trying ever shorter numeric prefixes. The unit part
 * goes through Unit.valueOf, with a second try that inserts degree signs before F, C or R.
 */
package melvotra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.io.TeciLogging;
import melvotra.units.UnitDouble;

public class Global {
    public static String s_engLenFormat = "ft;in;";

    /**
     * Passed as the precision to Formatter.format, which applies it as the maximum number of
     * fraction digits rather than as a count of significant digits.
     */
    public static final int NUM_DISPLAY_SIG_DIGS = 6;

    /**
     * These three pass len through as the total output width, so the result is padded or cut to
     * len characters by Formatter.
     */
    public static String formatFixedWidth(double val, int len) {
        return FORMATTER.formatFixedWidth(val, len);
    }

    public static String formatFloat(double val, int len) {
        return FORMATTER.formatFloat(val, len);
    }

    public static String formatSci(double val, int len) {
        return FORMATTER.formatSci(val, len);
    }

    public static String format(double val) {
        return format(val, NUM_DISPLAY_SIG_DIGS);
    }

    public static String format(double val, int prec) {
        return FORMATTER.format(val, prec);
    }

    /**
     * Public and non-final so setLocale can swap it; each call reads the current instance, and
     * calls on one instance share its DecimalFormat objects, whose digit limits format changes on
     * every call.
     */
    public static Formatter FORMATTER
            = new Formatter(Locale.getDefault());

    /**
     * Only formatting follows this locale; the one-argument parseDouble and the locale-less
     * parseUnitDouble overloads still use Locale.getDefault, so the two can disagree.
     */
    public static void setLocale(Locale locale) {
        FORMATTER = new Formatter(locale);
    }

    /**
     * Pattern is picked by magnitude: 0 gives "##0.0", [1, 100) gives "#0.00", [100, 9999) gives
     * "###0.0", (0.099, 1) gives "#.000" with no leading zero, anything else is scientific. For
     * example, 50000 gives "5.0E04". The DecimalFormat uses the default locale, not FORMATTER's.
     */
    public static String formatGraph(double lineOpacityPercent) {
        DecimalFormat df = new DecimalFormat();
        if (Math.abs(lineOpacityPercent) == 0) df.applyPattern("##0.0");
        else if (Math.abs(lineOpacityPercent)
                < 9999 && Math.abs(lineOpacityPercent) >= 100) df.applyPattern("###0.0");
        else if (Math.abs(lineOpacityPercent)
                < 100 && Math.abs(lineOpacityPercent) >= 1) df.applyPattern("#0.00");
        else if (Math.abs(lineOpacityPercent)
                < 1 && Math.abs(lineOpacityPercent) > 0.099) df.applyPattern("#.000");
        else df.applyPattern("0.0##E00");
        return df.format(lineOpacityPercent);
    }

    private static final Logger LOGGER = Logger.getLogger(Global.class.getSimpleName());

    /**
     * Parses a string that has toString representation of a double value.
     * Falls back on a more robust parser if the locale format fails.
     * @throws ParseException
     */
    public static double parseDouble(CharSequence s) throws ParseException {
        // Parses from index 0 with the default locale.
        return parseDouble(s, Locale.getDefault(), new ParsePosition(0));
    }

    public static double parseDouble(CharSequence s, Locale locale) throws ParseException {
        return parseDouble(s, locale, new ParsePosition(0));
    }

    public static double parseDouble(CharSequence sVal, Locale locale,
            ParsePosition pp) throws ParseException {
        NumberFormat nf = NumberFormat.getInstance(locale);
        int iPos = pp.getIndex();
        String sValLocal = sVal.toString();
        // A lone "+" is kept so it fails parsing instead of becoming an empty string.
        if (sValLocal.startsWith("+") && 1 < sValLocal.length()) sValLocal = sValLocal.substring(1);

        //Only leave 1 plus in parse string because most
        //Number formatter objects will parse any number of plusses.
        //A '++' might be valid and throw off the parsing.
        for (String plus : Arrays.asList("E", "e")) {
            // Only the first exponent plus for each letter is removed, e.g. "1.5E+3" becomes
            // "1.5E3"; the check i > 0 skips a marker at the very start.
            int i = sValLocal.indexOf(plus + "+");
            if (0 < i && i + 1 < sValLocal.length()) {
                sValLocal = sValLocal.substring(0, i) + plus + sValLocal.substring(i + 2);
            }
        }

        // Success needs the whole string consumed; otherwise "12abc" would parse as 12 and the
        // tail would be lost.
        Number val = nf.parse(sValLocal, pp);
        if (val != null && pp.getIndex() == sValLocal.length()) {
            return val.doubleValue();
        }
        else {
            try {
                // Resets the position so the robust parser starts where the locale parser did;
                // leftover characters are turned into a RuntimeException so the catch below
                // reports them like any other failure.
                pp.setIndex(iPos);
                double res = theUtil.parseDoubleRobust(sValLocal, pp);
                if (pp.getIndex() != sValLocal.length()) {
                    throw new RuntimeException();
                }
                return res;
            }
            catch (RuntimeException e) {
                // The message quotes the caller's original text, not the copy with plus signs
                // removed, and the error offset is wherever pp was left.
                String errMsg = String.format(Intl.intl("Unparseable number: %s"), sVal);
                throw new ParseException(errMsg, pp.getIndex());
            }
        }
    }

    /**
     * Parses string with both value and unit.
     * @param sUnitDouble
     * @return
     * @throws ParseException
     */
    public static UnitDouble parseUnitDouble(CharSequence sUnitDouble) throws ParseException {
        return parseUnitDouble(sUnitDouble, null);
    }

    public static UnitDouble parseUnitDouble(CharSequence sUnitDouble, Unit unitBase) throws ParseException {
        return parseUnitDouble(sUnitDouble, unitBase, Locale.getDefault());
    }

    public static UnitDouble parseUnitDouble(CharSequence sUnitDouble, Unit unitBase,
            Locale locale) throws ParseException {
        // Splits only on spaces; an empty or all-space string gives null, and with three or more
        // tokens only the first two are read.
        StringTokenizer tk = new StringTokenizer(sUnitDouble.toString(), " ");
        int numTokens = tk.countTokens();
        if (numTokens == 0) {
            return null;
        }
        else if (numTokens == 1) {
            if (unitBase == null) {
                unitBase = Unit.ONE;
            }

            //Number and unit seperated by nothing.
            //Example format -> 123.6mi
            String s = tk.nextToken();
            ParseException pe2 = null;
            // Longest prefix first: for "123.6mi", "123.6mi" and "123.6m" fail, "123.6" parses and
            // "mi" becomes the unit. A unit that fails to parse throws at once rather than trying
            // a shorter prefix.
            for (int i = s.length(); 1 <= i; --i) {
                CharSequence sVal = s.subSequence(0, i);
                double val;
                ParsePosition pp = new ParsePosition(0);
                try {
                    val = parseDouble(sVal, locale, pp);
                }
                catch (ParseException pe) {
                    // Keeps the failure for the whole token, which is the most useful one to
                    // report.
                    if (pe2 == null) {
                        pe2 = pe;
                    }
                    continue;
                }
                CharSequence sUnit = s.subSequence(i, s.length());
                if (sUnit.length() == 0) {
                    //No unit found, use the base unit.
                    return new UnitDouble(val, unitBase);
                }
                // unitBase is never null here, so the parsed unit is always checked for
                // compatibility against it.
                Unit parsedUnit = Global.parseUnit(sUnit, unitBase);
                return new UnitDouble(val, parsedUnit);
            }
            // StringTokenizer never yields an empty token, so the loop runs at least once and pe2
            // is set whenever it ends without returning.
            assert (pe2 != null);
            if (pe2 != null) {
                throw pe2;
            }
            throw new ParseException("", 0);
        }
        else {
            //Number and units seperated by a space.
            //Example format -> 123.6 mi
            return parseUnitDouble(tk.nextToken(), tk.nextToken(), unitBase, locale);
        }
    }

    /**
     * The value and the unit are parsed independently; a failure in either propagates as a
     * ParseException.
     */
    private static UnitDouble parseUnitDouble(CharSequence sVal, CharSequence sUnit, Unit unitBase,
            Locale locale) throws ParseException {
        //try to get value/parse.
        double val = parseDouble(sVal, locale);
        Unit unit = parseUnit(sUnit, unitBase);
        return new UnitDouble(val, unit);
    }

    /**
     * If the degree-symbol retry also fails, the first exception is rethrown so its message names
     * the text the user typed.
     */
    private static Unit parseUnit(CharSequence sUnit, Unit unitBase) throws ParseException {
        try {
            return tryParseUnit(sUnit, unitBase);
        }
        catch (ParseException pe) {
            //try to handle some cases of a temperature unit
            //without its degree symbol.
            CharSequence sUnit2 = replaceTemp(sUnit);
            //replaceTemp returns null if nothing changed
            if (sUnit2 == null) {
                throw pe;
            }
            try {
                return tryParseUnit(sUnit2, unitBase);
            }
            catch (ParseException pe2) {
                throw pe;
            }
        }
    }

    /**
     * Inserts a degree symbol before every F, C or R that is
     * not already preceded by one.
     *
     * @param sUnit
     * @return String if replaced or null if nothing changed.
     */
    private static CharSequence replaceTemp(CharSequence sUnit) {
        // b stays null until the first insertion, then receives everything before it, so a null
        // result means no change. Example: "F" becomes "°F", "CF" becomes "°C°F", and "°C" returns
        // null.
        StringBuilder b = null;
        for (int i = 0; i < sUnit.length(); ++i) {
            char ch = sUnit.charAt(i);
            if ((ch == 'F' || ch == 'C' || ch == 'R')
                    && (i == 0 || sUnit.charAt(i - 1) != '\u00B0')) {
                if (b == null) {
                    b = new StringBuilder();
                    b.append(sUnit, 0, i);
                }
                //missing degree symbol
                b.append('\u00B0');
                b.append(ch);
            }
            else if (b != null) {
                b.append(ch);
            }
        }
        return b;
    }

    private static Unit tryParseUnit(CharSequence sUnit, Unit unitBase) throws ParseException {
        try {
            Unit unit = Unit.valueOf(sUnit);
            if (unitBase != null &&
                    !UnitDouble.areCompatible(unit, unitBase)) {
                throw new ParseException(String.format(
                        Intl.intl("Invalid unit: \"%1$s\" is incompatible with \"%2$s\"."),
                        sUnit, unitBase.toString()), 0);
            }
            return unit;
        }
        catch (ParseException pe) {
            // Rethrown as is so the Throwable catch below does not replace the incompatibility
            // message with "Unrecognized unit".
            throw pe;
        }
        catch (Throwable t) {
            // Any failure inside Unit.valueOf, including unchecked exceptions and errors, becomes
            // a ParseException with offset 0.
            throw new ParseException(String.format(
                    Intl.intl("Unrecognized unit: %s"), sUnit), 0);
        }
    }
    //@todo move these static maps into common object that holds them all together
    private static final Map<Unit, String> s_unitDisplays
            = new HashMap<Unit, String>();

    static {
        s_unitDisplays.put(NonSI.FOOT, "\'");
        s_unitDisplays.put(NonSI.INCH, "\"");
    }

    /** Returns the string representation of the unit double
     * with NUM_DISPLAY_SIG_DIGS fraction digits.
     * @param ud    unit double to format to string
     */
    public static String format(UnitDouble ud) {
        return format(ud, NUM_DISPLAY_SIG_DIGS);
    }

    public static String format(UnitDouble ud, int prec) {
        return format(ud.getValueNoUnit(), ud.getUnit(), prec);
    }

    public static String format(UnitDouble ud, Unit unitOut) {
        return format(ud, unitOut, NUM_DISPLAY_SIG_DIGS);
    }

    /**
     * Incompatible units, or a conversion that throws ConversionException (which is logged), fall
     * back to formatting in the value's own unit.
     */
    public static String format(UnitDouble ud, Unit unitOut, int prec) {
        if (ud.isCompatible(unitOut)) {
            try {
                return format(ud.convert(unitOut), prec);
            }
            catch (ConversionException e) {
                TeciLogging.log(LOGGER, e);
            }
        }
        return format(ud, prec);
    }

    public static String format(double val, Unit unit) {
        return format(val, unit, Global.NUM_DISPLAY_SIG_DIGS);
    }

    /**
     * A null unit or one whose text is empty returns the bare number; otherwise a single space
     * separates them, e.g. 2.0 with precision 6 gives "2.0" followed by a space and the unit's
     * text.
     */
    public static String format(double val, Unit unit, int prec) {
        String sNum = format(val, prec);
        String sUnit = (unit != null) ? unit.toString() : "";
        if (sUnit.isEmpty()) {
            return sNum;
        }
        StringBuilder sb = new StringBuilder(sNum);
        sb.append(' ');
        sb.append(sUnit);
        return sb.toString();
    }
}
