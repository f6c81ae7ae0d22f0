package melvotra.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Formatter
{
    public Formatter(Locale locale) {
        d_locale = locale;
        d_symbols = DecimalFormatSymbols.getInstance(d_locale);

        d_decFormats = new ArrayList<DecimalFormat>();

        //unrestricted format
        d_floatFormat = new DecimalFormat("0.0", d_symbols);
        d_floatFormat.setRoundingMode(RoundingMode.HALF_UP);
        d_sciFormat = new DecimalFormat("0.0E0", d_symbols);
        d_sciFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    protected DecimalFormatSymbols getFormatSymbols() {
        return d_symbols;
    }

    private final Locale d_locale;
    private final DecimalFormatSymbols d_symbols;
    private final ArrayList<DecimalFormat> d_decFormats;
    private final NumberFormat d_floatFormat;
    private final NumberFormat d_sciFormat;

    public static void main(String[] args) {
        Formatter form = new Formatter(Locale.ENGLISH);
        System.out.println(form.format(123456789.0, 2));
        System.out.println(form.format(0.000123456789, 2));

        System.out.println();

        System.out.println(form.format(Double.NaN, 5));
        System.out.println(form.format(Double.NEGATIVE_INFINITY, 5));
        System.out.println(form.format(Double.POSITIVE_INFINITY, 5));
        System.out.println(form.format(-Double.MAX_VALUE, 5));
        System.out.println(form.format(Double.MAX_VALUE, 5));
        System.out.println(form.format(-Double.MIN_VALUE, 5));
        System.out.println(form.format(Double.MIN_VALUE, 5));
        System.out.println(form.format(0.0001, 5));
        System.out.println(form.format(-0.0001, 5));
        System.out.println(form.format(0.01, 5));
        System.out.println(form.format(-0.01, 5));
        System.out.println(form.format(0.01, 1));
        System.out.println(form.format(-0.01, 1));

        System.out.println();

        Formatter formG = new Formatter(Locale.GERMANY);
        System.out.println(formG.format(Double.NaN, 5));
        System.out.println(formG.format(Double.NEGATIVE_INFINITY, 5));
        System.out.println(formG.format(Double.POSITIVE_INFINITY, 5));
        System.out.println(formG.format(-Double.MAX_VALUE, 5));
        System.out.println(formG.format(Double.MAX_VALUE, 5));
        System.out.println(formG.format(-Double.MIN_VALUE, 5));
        System.out.println(formG.format(Double.MIN_VALUE, 5));
        System.out.println(formG.format(0.0001, 5));
        System.out.println(formG.format(-0.0001, 5));
        System.out.println(formG.format(0.01, 5));
        System.out.println(formG.format(-0.01, 5));
        System.out.println(formG.format(0.01, 1));
        System.out.println(formG.format(-0.01, 1));
    }

    /**
     * Returns the exp in scientific representation of val
     * assuming there is room for a minus sign for negative value
     */
    private static int getSciExp(double val) {
        if (val == 0) {
            return 0;
        }
        else {
            double log;
            if (val < 0) {
                log = Math.log10(-val);
            }
            else {
                log = Math.log10(val);
            }
            // The cast truncates toward zero, so a negative log is stepped down to its floor:
            // 0.0005 has log -3.3, cast to -3, corrected to -4.
            int exp = (int)log;
            if (log < exp) {
                --exp;
            }
            return exp;
        }
    }
    private static int getSciExp2(double val) {
        if (val == 0) {
            return 0;
        }
        if (val < 0) {
            val = -val;
        }
        //use loop for faster speeds for typical float val
        if (val < 1e6 && val >= 1) {
            // Example 4500 is divided by 10 three times to reach 4.5, giving 3.
            int exp = 0;
            while (val >= 10) {
                val /= 10;
                ++exp;
            }
            return exp;
        }
        // Example 0.005 is multiplied by 10 three times to reach 5, giving -3.
        if (val < 1 && val >= 1e-6) {
            int exp = 0;
            while (val < 1) {
                val *= 10;
                ++exp;
            }
            return -exp;
        }
        //resort to Math.floor for larger or smaller values
        return (int)Math.floor(Math.log10(val));
    }

    /**
     * Used by pow10(int)
     */
    private static final double[] POW10 = new double[15];
    static {
        for (int i = 0; i < POW10.length; ++i) {
            POW10[i] = Math.pow(10, i);
        }
    }
    /**
     * Equivalent to Math.pow(10, exp) but faster
     */
    private static double pow10(int exp) {
        // Exponents 0 to 14 come from the table; negative or larger ones call Math.pow.
        return ((exp >= 0 && exp < POW10.length) ? POW10[exp] : Math.pow(10, exp));
    }

    /**
     * Returns the number of characters needs to represent
     * the significant digits of val, and room for minus
     * sign for negative val
     */
    private static int getNumChars(double val) {
        // Count of integer digits, never below 1, plus one for a minus sign. Example 123.4 gives
        // 3, 0.5 gives 1 and -45 gives 3. Zero gives 1 because log10(0) is negative infinity,
        // which casts to Integer.MIN_VALUE.
        int log = Math.max((int)Math.log10(Math.abs(val)) + 1, 1);
        if (val < 0) {
            ++log;
        }
        return log;
    }

    public String formatFixedWidth(double val, int len) {
        return (isFloatPreferred(val, len) ? formatFloat(val, len) : formatSci(val, len));
    }

    /**
     * Returns true if float format would be preferable
     */
    private static boolean isFloatPreferred(double val, int maxChars) {
        int dec = getSigDigitsFloat(val, maxChars);
        int sci = getSigDigitsSci(val, maxChars);
        if (val == 0) {
            return true;
        }
        //preference towards float format unless notably greater number sci
        if (0.0001 < val && val < 1e5) {
            // Float wins ties only for positive values between 0.0001 and 1e5. Everywhere else,
            // negatives included, it must give strictly more digits.
            return sci <= dec;
        }
        return sci < dec;
    }

    /**
     * Returns the number of significant digits
     * available for a float number to val width
     * given as maxChars. returns 0 if no digits exist
     * at any location
     */
    private static int getSigDigitsFloat(double val, int maxChars) {
        //negatives can be floats if have room for sign
        final int MAX_CHARS_REDUCED = maxChars - 1 - (val < 0 ? 1 : 0);

        //maximum and minimum numbers that can be in scientific notation
        final int MAX_EXP_SCI = MAX_CHARS_REDUCED - 2;
        // Example maxChars 8, val 123.45: 7 digit columns, exponents allowed from -6 to 5, and 4
        // digits right of the point. The result is min(5, 2) - max(-6, -4) = 6.
        final int MIN_EXP_SCI = -MAX_CHARS_REDUCED + 1;

        //number of digits before and after decimal place
        //if non-negative means decimal place on right,
        //if negative means decimal place on left
        final int SCI_EXP = getSciExp(val);

        //check if float within allowed range
        if (SCI_EXP < MIN_EXP_SCI ||
                SCI_EXP > MAX_EXP_SCI) {
            return 0;
        }

        //number of digits available in number
        final int NUM_DIGITS_AVAILABLE = MAX_CHARS_REDUCED;

        //digits per float format -> number of digits after and including decimal place
        final int NUM_DIGITS_USED_FLOAT = SCI_EXP + 1;

        //digits after decimal
        final int NUM_DIGITS_RIGHT_AVAILABLE = NUM_DIGITS_AVAILABLE - Math.max(0, NUM_DIGITS_USED_FLOAT);

        //check if rounding to float would require another charater
        //if no room, then not float because must round to int
        boolean willRoundToNewChar = expandsWhenRounded(val, NUM_DIGITS_RIGHT_AVAILABLE);
        // If rounding carries into a new leading digit that the width cannot hold, float cannot
        // show the value at all.
        if (willRoundToNewChar && MAX_EXP_SCI < SCI_EXP + 1) {
            return 0;
        }

        //number of digits actually used in output if use a float, includes decimal place if present
        final int SIG_EXP = SCI_EXP + (willRoundToNewChar ? 1 : 0);
        final int NUM_DIGITS_USED_FLOAT_FLOOR = Math.min(MAX_EXP_SCI, SIG_EXP);
        final int NUM_DIGITS_USED_FLOAT_CEIL = Math.max(MIN_EXP_SCI, (SCI_EXP - (NUM_DIGITS_AVAILABLE - 1)));
        return NUM_DIGITS_USED_FLOAT_FLOOR - NUM_DIGITS_USED_FLOAT_CEIL;
    }

    /**
     * Returns the number of signiificant digits for
     * scientific number printed to string no longer than len
     */
    private static int getSigDigitsSci(double val, int maxChars) {
        final int SCI_EXP = getSciExp(val);
        // Two columns for the mantissa digit and 'E', plus the exponent digits and their minus.
        // Example maxChars 10, val 12345: 3 columns, one more for the plus sign, leaving 10 - 4 -
        // 1 = 5 digits.
        int numChars = 2 + getNumChars(SCI_EXP);
        //extra for plus if exp positive
        if (SCI_EXP > 0) {
            ++numChars;
        }
        //space for negative
        if (val < 0) {
            ++numChars;
        }
        //-1 for decimal
        return maxChars - numChars - 1;
    }

    /**
     * Returns true if val when rounded to precision prec
     * expands to next order of magnitude, e.g.
     * 999.9-> prec = 0 -> 1000.0, prec = 1 -> 999.9
     */
    private static boolean expandsWhenRounded(double val, int precision) {
        final double PREC_POW = pow10(precision);
        return getSciExp(val) < getSciExp(Math.round(val * PREC_POW) / PREC_POW);
    }

    public String formatFloat(double val, int len) {
        //double string cases
        if (Double.isInfinite(val) || Double.isNaN(val)) {
            return pad(Double.toString(val), len);
        }

        //convert -0.0 to 0.0
        if (val == -0.0) {
            val = 0.0;
        }

        int integralDigits = getNumChars(val);
        // One column goes to the decimal separator. Example len 8, val -12.3: integralDigits is 3
        // (two digits and the minus), leaving 4 fraction digits.
        int frac = Math.max(0, len - integralDigits - 1);

        //If exp increases after rounding, adjust so get proper precision.
        //Roll over to another column is not a problem.
        if (expandsWhenRounded(val, frac)) {
            ++integralDigits;
            --frac;
        }
        if (frac < 1) {
            return pad(new DecimalFormat("0", getFormatSymbols()).format(val), len);
        }
        // Padding happens before trailing zeros turn into spaces, so the result keeps exactly len
        // columns. A longer string is cut to its first len characters by pad.
        return convertTrailingZerosToLeadingSpaces(pad(getFloatFormat(frac).format(val), len));
    }

    /**
     * Used by formatFloat
     * Does the same as String.format("%"+len+"s", sVal)
     * but significantly faster.
     */
    private String pad(String sVal, int len) {
        try {
            // A negative len makes substring throw and lands in the catch.
            if (len <= sVal.length()) return sVal.substring(0,len);
            int nPad = len-sVal.length();
            char[] array = new char[len];
            for (int i=0; i<nPad; i++) {
                array[i] = ' ';
            }
            for (int i=nPad; i<len; i++) {
                array[i] = sVal.charAt(i-nPad);
            }
            return new String(array);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Error on: " + String.format("pad(%s, %d)", sVal, len));
            String sFormat = "%"+len+"s";
            return String.format(d_locale, sFormat, sVal);
        }
    }

    private DecimalFormat getFloatFormat(int ndec) {
        // Formats are built on first use and cached by fraction-digit count. The list is first
        // grown with nulls so index ndec exists. ndec 3 gives the pattern "0.000". These keep
        // DecimalFormat's default HALF_EVEN rounding, unlike the two formats set in the
        // constructor.
        if (ndec >= d_decFormats.size()) {
            for (int i=d_decFormats.size(); i<=ndec; ++i) {
                d_decFormats.add(null);
            }
        }
        DecimalFormat decFormat = d_decFormats.get(ndec);
        if (decFormat == null) {
            char[] chars = new char[2 + ndec];
            chars[0] = '0';
            chars[1] = '.';
            for (int i=2; i<ndec+2; ++i) {
                chars[i] = '0';
            }
            //always use 0 decimals
            decFormat = new DecimalFormat(new String(chars), getFormatSymbols());
            d_decFormats.set(ndec, decFormat);
        }
        return decFormat;
    }

    /**
     * Used by formatFloat
     * Makes it so that any trailing zeros are instead leading spaces,
     * while keeping the column width the same.
     * Underlines the fact that all digits are meaningful.
     * Helps matching of parenthesis.
     */
    private String convertTrailingZerosToLeadingSpaces(String sVal) {
        int iPoint = sVal.indexOf(getFormatSymbols().getDecimalSeparator());
        if (iPoint != -1) {
            //complicated way of replace last zeros with space
            int len = sVal.length();
            StringBuilder sb = new StringBuilder(len);
            int i=len-1;
            // The bound keeps the first digit after the separator even when it is zero, so "3.000"
            // becomes "  3.0".
            while (iPoint+1<i && sVal.charAt(i)=='0') {
                sb.append(" ");
                --i;
            }
            // The spaces already added equal the zeros dropped, so copying the first newLen
            // characters keeps the original length.
            int newLen = len-sb.length();
            for (i=0; i<newLen; i++) {
                sb.append(sVal.charAt(i));
            }
            return sb.toString();
        }
        return sVal;
    }

    public String formatSci(double val, int len) {
        //infinity numbers
        if (Double.isInfinite(val) || Double.isNaN(val)) {
            return pad(Double.toString(val), len);
        }

        //convert -0.0 to 0.0
        if (val == -0.0) {
            val = 0.0;
        }

        int exp = getSciExp(val);

        final int EXP_LOG = getNumChars(exp);
        // One column each for the leading mantissa digit and 'E', and one for the plus sign added
        // to non-negative exponents. Then the exponent digits with their own minus, and one more
        // for a leading minus.
        int integral = 2 + (exp >= 0 ? 1 : 0)+EXP_LOG;
        if (val < 0) {
            ++integral;
        }
        double sVal = val / pow10(exp);

        //number of characters available
        int frac = len - integral - 1;

        //If exp increases after rounding, roll over a column,
        //get rid of fraction and recompute exp and log
        if (expandsWhenRounded(sVal, frac)) {
            //recompute values
            ++exp;
            int expLog = getNumChars(exp);
            int integralNew = 2 + (exp > 0 ? 1 : 0)+expLog;
            if (val < 0) {
                ++integralNew;
            }
            sVal = val / pow10(exp);
            frac = len - integralNew - 1;
        }
        // For subnormal values such as Double.MIN_VALUE, exp is -324 and pow10 underflows to zero,
        // so the quotient is infinite and is returned padded like other non-finite input.
        if (Double.isInfinite(sVal) || Double.isNaN(sVal)) {
            return pad(Double.toString(sVal), len);
        }
        // The mantissa's trailing zeros become leading spaces before the exponent is appended, and
        // nothing pads the result. Example len 10, val 12345: exp 4, integral 4, frac 5, so
        // "1.23450" becomes " 1.2345" and the result is " 1.2345E+4".
        return addPlusSignToExponent(convertTrailingZerosToLeadingSpaces(getFloatFormat(frac).format(sVal))+"E"+exp);
    }

    /**
     * Formats val with at most precision fraction digits, using scientific
     * notation for very large or very small magnitudes.
     */
    public String format(double val, int precision) {
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            return Double.toString(val);
        }
        else {
            String formatted = "";
            int exp = getSciExp2(val);
            //if use sci
            if (!(-3 < exp && exp <= 3)) {
                // This changes the shared format, so every call sets the limit again before
                // formatting.
                d_sciFormat.setMaximumFractionDigits(precision);
                formatted = d_sciFormat.format(val);
                formatted = addPlusSignToExponent(formatted);
            }
            else {
                d_floatFormat.setMaximumFractionDigits(precision);
                formatted = d_floatFormat.format(val);
            }
            // HALF_UP can round small negatives to a signed zero: -0.01 with precision 1 gives
            // "-0.0", which is rewritten as "0.0".
            return negativeZeroCorrection(formatted);
        }
    }

    /**
     * Add plus sign to exponent if missing.
     */
    private String addPlusSignToExponent(String val) {
        // Only an exponent without a minus changes: "1.2E4" becomes "1.2E+4", while "1.2E-4" is
        // left as is.
        if (!val.contains("E-")) {
            val = val.replace("E", "E+");
        }
        return val;
    }

    public String negativeZeroCorrection(String formatted) {
        if (formatted.equals("-0.0")) {
            formatted = "0.0";
        }
        else if (formatted.equals("-0,0")) {
            formatted = "0,0";
        }
        return formatted;
    }

    public String formatOld(double val, int prec) {
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            return Double.toString(val);
        }
        else {
            double abs = Math.abs(val);
            // Non-zero magnitudes below 0.001 or at least 10000 switch to scientific notation;
            // zero always takes the float path.
            boolean needSci = val != 0.0 && (!(abs >= 0.001) || !(abs < 10000));

            //switch scheme if need scientific notation
            if (needSci) {
                return tryFormatSciNew(val, prec);
            }
            else {
                //add zero width for decimal point, minus, and space if 
                int zWidth = prec + 1;
                if (val < 0)
                    ++zWidth;
                // Widths are tried from the starting width up to 13. The first whose float form
                // holds at least prec-1 significant digits is used; otherwise the locale's default
                // number format is.
                for (int len = zWidth; len < 14; ++len) {
                    int sig = getSigDigitsFloat(val, len);
                    if (sig + 1 >= prec) {
                        return formatFloat(val, len).trim();
                    }
                }
                //fall back on Java's formatter
                return java.text.NumberFormat.getInstance(d_locale).format(val);
            }
        }
    }

    public String tryFormatSciNew(double val, int prec) {
        int extraChars = 0;
        if (val < 0) 
            ++extraChars;
        ++extraChars;
        ++extraChars;
        // The width covers the sign, two columns and the exponent digits. formatSci then keeps
        // prec-2 fraction digits for a non-negative exponent and prec-1 for a negative one.
        // Example prec 4, val 12345: width 7 gives "1.23E+4".
        final int zWidth = prec + extraChars + getNumChars(getSciExp(val));
        return formatSci(val, zWidth).trim();
    }

    public String tryFormatSciOld(double val, int prec) {
        for (int len = prec; len < 14; ++len) {
            if (getSigDigitsSci(val, len) + 1 >= prec) {
                return formatSci(val, len).trim();
            }
        }
        // null when no width below 14 gives prec-1 significant digits.
        return null;
    }
    
}
