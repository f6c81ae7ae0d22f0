/*
 * Builds six lookup tables that turn an enum constant into a small case number. They cover the
 * skeleton parse states, the skeleton stems, four formatter option enums and the JDK's rounding
 * modes. A switch on one of these enums reads table[constant.ordinal()] and branches on the stored
 * number, so each table must agree with the case labels that read it. All tables are filled once
 * during this class's static initialization, which the JVM runs under its initialization lock.
 * Normal access to the class therefore never sees a table only partly filled.
 */
package org.graalvm.shadowed.com.ibm.icu.number;

import java.math.RoundingMode;

// Maps enum ordinals to switch case labels; constants missing at runtime are skipped.
class NumberSkeletonImpl$2 {
    /**
     * Each array is indexed by an enum constant's ordinal and holds that constant's case number.
     * It is sized from values() of the same enum when this class initializes, so any ordinal of
     * that enum is a valid index. An entry left at 0 matches no case label, which is why numbering
     * starts at 1.
     */
    static final int[] $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState = new int[NumberSkeletonImpl.ParseState.values().length];
    /**
     * RoundingMode belongs to the JDK, so its ordinals come from the running runtime rather than
     * this package. Going through the map keeps the case numbers independent of that ordinal
     * order.
     */
    static final int[] $SwitchMap$java$math$RoundingMode = new int[RoundingMode.values().length];
    /**
     * Calling GroupingStrategy.values() here initializes that enum first if needed. final fixes
     * only the array reference; the slots stay writable and are filled by the blocks below.
     */
    static final int[] $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$GroupingStrategy = new int[NumberFormatter.GroupingStrategy.values().length];
    /**
     * Seven UnitWidth constants get numbers below; if values() returned, say, nine constants, the
     * array would have nine slots and two of them would read 0.
     */
    static final int[] $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth = new int[NumberFormatter.UnitWidth.values().length];
    /**
     * The nine SignDisplay numbers run from 1 to 9 with no gap; for example, after initialization
     * the slot at ACCOUNTING_EXCEPT_ZERO.ordinal() holds 7.
     */
    static final int[] $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay = new int[NumberFormatter.SignDisplay.values().length];
    /**
     * Sized by values().length like the other tables, so the ordinal of any
     * DecimalSeparatorDisplay constant indexes this two-number table without an exception.
     */
    static final int[] $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$DecimalSeparatorDisplay = new int[NumberFormatter.DecimalSeparatorDisplay.values().length];
    /**
     * Static field initializers and static blocks run in textual order, so every array exists
     * before any block below writes into it. Moving these declarations below a block would make
     * that block write into a null array.
     */
    static final int[] $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum = new int[NumberSkeletonImpl.StemEnum.values().length];
    static {
        // Each assignment sits in its own try. If a constant is absent from the enum at runtime,
        // NoSuchFieldError is thrown only for that entry, its slot stays 0, and the remaining
        // entries are still filled. A single shared try would leave every later entry at 0 after
        // the first failure.
        try {
            // Numbers within one map must be distinct and nonzero, or two constants would select
            // the same case. For example, if STATE_INCREMENT_PRECISION had ordinal 3,
            // $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[3] would become 1, and a switch on $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[state.ordinal()]
            // would take case 1.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_INCREMENT_PRECISION
                .ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        // Only NoSuchFieldError is caught. Any other error raised while reading a constant fails
        // the initialization of this whole class, and every later use of the class then throws
        // NoClassDefFoundError.
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_MEASURE_UNIT.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The field reference is resolved before ordinal() runs and before the store, so a
            // missing constant ends the statement without writing any slot.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_PER_MEASURE_UNIT.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            // For example, if STATE_IDENTIFIER_UNIT had ordinal 5, slot 5 would hold 4 after this
            // line; the number and the ordinal need not match.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_IDENTIFIER_UNIT.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STATE_UNIT_USAGE gets 5 wherever it sits in the enum; the number comes from this
            // line alone.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_UNIT_USAGE
                .ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            // Reading a constant of ParseState initializes only that nested enum, not
            // NumberSkeletonImpl itself.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_CURRENCY_UNIT
                .ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The empty catch drops the error without any record, so a skipped state shows only as
            // a switch matching none of its numbered cases.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_INTEGER_WIDTH
                .ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try {
            // Each state has its own try, so even if STATE_NUMBERING_SYSTEM were missing,
            // STATE_SCALE and the later states would still get 9 to 12.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_NUMBERING_SYSTEM
                .ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try {
            // ordinal() is final in Enum and counts from 0 in declaration order, so it is always
            // less than values().length and stays inside this array.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_SCALE.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
        try {
            // Once numbers 1 to 12 are set, only a ParseState constant left out of this list reads
            // 0.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_SCIENTIFIC.ordinal()] = 10;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STATE_FRACTION_PRECISION and STATE_PRECISION get different numbers, 11 and 12, so a
            // switch can tell them apart.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_FRACTION_PRECISION
                .ordinal()] = 11;
        }
        catch (NoSuchFieldError e) {}
        try {
            // 12 is the highest ParseState number, so a newly listed state would get 13.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$ParseState[NumberSkeletonImpl.ParseState.STATE_PRECISION.ordinal()] = 12;
        }
        catch (NoSuchFieldError e) {}
    }

    static {
        // Any DecimalSeparatorDisplay constant not listed here keeps 0, so it matches no case in a
        // switch keyed on this map.
        try {
            // A switch reading this table sees 1 for AUTO, whatever AUTO's ordinal is.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$DecimalSeparatorDisplay[NumberFormatter.DecimalSeparatorDisplay.AUTO
                .ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            // With ALWAYS at 2, the two listed constants have different numbers, and nothing in
            // this table is higher than 2.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$DecimalSeparatorDisplay[NumberFormatter.DecimalSeparatorDisplay.ALWAYS
                .ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
    }

    static {
        // The numbers follow the order of these assignments, 1 to 9, not necessarily the ordinals
        // of SignDisplay. Reordering the enum changes which slots are written but not the numbers
        // stored.
        try {
            // A slot holding 1 means AUTO only to a switch that reads this table; in the other
            // tables the same number stands for other constants.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.AUTO.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The always, never, accounting and except-zero options each get their own number, so
            // no two SignDisplay constants fall into the same case.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.ALWAYS.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            // For example, if NEVER had ordinal 2, slot 2 would hold 3 afterwards: this line fixes
            // the number and the enum fixes the slot.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.NEVER.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.ACCOUNTING.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.ACCOUNTING_ALWAYS.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            // EXCEPT_ZERO at 6 and ACCOUNTING_EXCEPT_ZERO at 7 are different numbers, so the plain
            // and accounting forms go to separate cases.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.EXCEPT_ZERO.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.ACCOUNTING_EXCEPT_ZERO
                .ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try {
            // NEGATIVE gets 8, and with ACCOUNTING_NEGATIVE at 9 the table holds nine different
            // nonzero numbers.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.NEGATIVE.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay[NumberFormatter.SignDisplay.ACCOUNTING_NEGATIVE
                .ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
    }

    static {
        // A UnitWidth constant added later needs its own entry here with the next unused number,
        // 8. Without one it maps to 0 and matches no case.
        try {
            // Each unit-width stem in the stem table is its UnitWidth number plus 25: NARROW is 1
            // here and STEM_UNIT_WIDTH_NARROW is 26, and HIDDEN is 7 and STEM_UNIT_WIDTH_HIDDEN is
            // 32.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.NARROW.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.SHORT.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            // 3 means FULL_NAME only for a switch keyed on this table.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.FULL_NAME.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.ISO_CODE.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            // If FORMAL were missing at runtime, VARIANT would still get 6 and the number 5 would
            // go unused.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.FORMAL.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.VARIANT.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            // After HIDDEN, every listed UnitWidth constant has a number from 1 to 7.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$UnitWidth[NumberFormatter.UnitWidth.HIDDEN.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
    }

    static {
        // Each block fills only its own array, so the order of the blocks among themselves does
        // not change the result.
        try {
            // The grouping stems are these numbers plus 20; for example, THOUSANDS is 5 and
            // STEM_GROUP_THOUSANDS is 25.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$GroupingStrategy[NumberFormatter.GroupingStrategy.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$GroupingStrategy[NumberFormatter.GroupingStrategy.MIN2.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            // This AUTO is GroupingStrategy.AUTO, not the SignDisplay or DecimalSeparatorDisplay
            // constant of the same name; each table is indexed only by its own enum's ordinals.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$GroupingStrategy[NumberFormatter.GroupingStrategy.AUTO.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$GroupingStrategy[NumberFormatter.GroupingStrategy.ON_ALIGNED.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            // THOUSANDS gets 5, the highest grouping number.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$GroupingStrategy[NumberFormatter.GroupingStrategy.THOUSANDS
                .ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
    }

    static {
        // These constants come from java.math, so NoSuchFieldError here would arise only if the
        // runtime's RoundingMode lacked one of them. In that case the slot stays 0, as with the
        // other maps.
        try {
            // The rounding-mode stems are these numbers plus 12; for example, HALF_UP is 7 here
            // and STEM_ROUNDING_MODE_HALF_UP is 19.
            $SwitchMap$java$math$RoundingMode[RoundingMode.CEILING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$math$RoundingMode[RoundingMode.FLOOR.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The order of this block, CEILING, FLOOR, DOWN, UP, then the three half modes and
            // UNNECESSARY, sets the numbers 1 to 8, whatever RoundingMode's ordinals are.
            $SwitchMap$java$math$RoundingMode[RoundingMode.DOWN.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$math$RoundingMode[RoundingMode.UP.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            // Whatever HALF_EVEN's ordinal is in the running JDK, the slot it indexes holds 5.
            $SwitchMap$java$math$RoundingMode[RoundingMode.HALF_EVEN.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$math$RoundingMode[RoundingMode.HALF_DOWN.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$math$RoundingMode[RoundingMode.HALF_UP.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try {
            // With UNNECESSARY at 8, the eight listed modes all have different numbers from 1 to
            // 8.
            $SwitchMap$java$math$RoundingMode[RoundingMode.UNNECESSARY.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
    }

    static {
        // $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum numbers run from 1 to 55 in the order below. The rounding-mode, grouping,
        // unit-width, sign and decimal groups are numbered independently of the maps above, so a
        // stem and its matching option value do not share a case number. For example,
        // STEM_SIGN_AUTO is 33, while SignDisplay.AUTO is 1 in $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberFormatter$SignDisplay.
        try {
            // The notation stems come first at 1 to 5, followed by the base-unit, percent and
            // permille stems, the precision stems and then the option groups.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_COMPACT_SHORT
                .ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_COMPACT_LONG.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SCIENTIFIC.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_ENGINEERING at 4 differs from STEM_SCIENTIFIC at 3, even though both are
            // notation stems.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ENGINEERING.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_NOTATION_SIMPLE
                .ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            // Stems 6 to 8, the base-unit, percent and permille stems, lie between the notation
            // stems and the precision stems.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_BASE_UNIT.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PERCENT.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PERMILLE.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The precision stems take 9 to 12; STEM_PRECISION_INCREMENT is numbered much later,
            // at 47.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PRECISION_INTEGER
                .ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PRECISION_UNLIMITED
                .ordinal()] = 10;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PRECISION_CURRENCY_STANDARD
                .ordinal()] = 11;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PRECISION_CURRENCY_CASH
                .ordinal()] = 12;
        }
        catch (NoSuchFieldError e) {}
        try {
            // If this constant were missing, 13 would go unused and STEM_ROUNDING_MODE_FLOOR would
            // still get 14; numbers never move down to fill a gap.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_CEILING
                .ordinal()] = 13;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_FLOOR
                .ordinal()] = 14;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_DOWN
                .ordinal()] = 15;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_UP
                .ordinal()] = 16;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_ROUNDING_MODE_HALF_EVEN sits four numbers after STEM_ROUNDING_MODE_CEILING,
            // just as HALF_EVEN does after CEILING in the RoundingMode table.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_HALF_EVEN
                .ordinal()] = 17;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_HALF_DOWN
                .ordinal()] = 18;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_HALF_UP
                .ordinal()] = 19;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_ROUNDING_MODE_UNNECESSARY
                .ordinal()] = 20;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The grouping stems take 21 to 25, one for each GroupingStrategy numbered above and
            // in the same order.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_GROUP_OFF.ordinal()] = 21;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_GROUP_MIN2.ordinal()] = 22;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_GROUP_AUTO.ordinal()] = 23;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_GROUP_ON_ALIGNED
                .ordinal()] = 24;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_GROUP_THOUSANDS
                .ordinal()] = 25;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The unit-width stems take 26 to 32 and follow the seven UnitWidth numbers in order.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_NARROW
                .ordinal()] = 26;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_SHORT
                .ordinal()] = 27;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_FULL_NAME
                .ordinal()] = 28;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_ISO_CODE
                .ordinal()] = 29;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_FORMAL
                .ordinal()] = 30;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_VARIANT
                .ordinal()] = 31;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_WIDTH_HIDDEN
                .ordinal()] = 32;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The sign stems take 33 to 41 in SignDisplay's order, so each stem number is its
            // option number plus 32; for example, ACCOUNTING is 4 and STEM_SIGN_ACCOUNTING is 36.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_AUTO.ordinal()] = 33;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_ALWAYS.ordinal()] = 34;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_NEVER.ordinal()] = 35;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_ACCOUNTING
                .ordinal()] = 36;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_ACCOUNTING_ALWAYS
                .ordinal()] = 37;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_SIGN_EXCEPT_ZERO at 38 and STEM_SIGN_ACCOUNTING_EXCEPT_ZERO at 39 follow
            // EXCEPT_ZERO at 6 and ACCOUNTING_EXCEPT_ZERO at 7.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_EXCEPT_ZERO
                .ordinal()] = 38;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_ACCOUNTING_EXCEPT_ZERO
                .ordinal()] = 39;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_NEGATIVE.ordinal()] = 40;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_SIGN_ACCOUNTING_NEGATIVE gets 41, the last sign stem.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SIGN_ACCOUNTING_NEGATIVE
                .ordinal()] = 41;
        }
        catch (NoSuchFieldError e) {}
        try {
            // The two decimal stems take 42 and 43, which are DecimalSeparatorDisplay's 1 and 2
            // plus 41.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_DECIMAL_AUTO.ordinal()] = 42;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_DECIMAL_ALWAYS
                .ordinal()] = 43;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_PERCENT_100 at 44 is numbered apart from STEM_PERCENT at 7, so the two percent
            // stems go to different cases.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PERCENT_100.ordinal()] = 44;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_INTEGER_WIDTH_TRUNC gets 45, separate from STEM_INTEGER_WIDTH at 53.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_INTEGER_WIDTH_TRUNC
                .ordinal()] = 45;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_LATIN at 46 and STEM_NUMBERING_SYSTEM at 54 have separate numbers.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_LATIN.ordinal()] = 46;
        }
        catch (NoSuchFieldError e) {}
        try {
            // From 47 to 55 the remaining stems follow, with the four unit stems taking 48 to 51.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PRECISION_INCREMENT
                .ordinal()] = 47;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_MEASURE_UNIT.ordinal()] = 48;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_PER_MEASURE_UNIT
                .ordinal()] = 49;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_UNIT at 50 is separate from STEM_BASE_UNIT at 6 and STEM_MEASURE_UNIT at 48, so
            // each stem has its own case number.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT.ordinal()] = 50;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_UNIT_USAGE.ordinal()] = 51;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_CURRENCY gets 52, apart from the currency precision stems at 11 and 12.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_CURRENCY.ordinal()] = 52;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_INTEGER_WIDTH
                .ordinal()] = 53;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_NUMBERING_SYSTEM
                .ordinal()] = 54;
        }
        catch (NoSuchFieldError e) {}
        try {
            // STEM_SCALE takes 55, the highest number in this map, so a new stem entry would take
            // 56.
            $SwitchMap$org$graalvm$shadowed$com$ibm$icu$number$NumberSkeletonImpl$StemEnum[NumberSkeletonImpl.StemEnum.STEM_SCALE.ordinal()] = 55;
        }
        catch (NoSuchFieldError e) {}
    }
}
