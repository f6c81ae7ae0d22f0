/*
 * Checks Temporal and Intl.Locale in one shared context. Each test compares the joined result of a
 * snippet and then asserts that the named builtin and helper node classes were loaded from the
 * build output and initialized.
 */
package com.oracle.truffle.js;

import static com.oracle.truffle.js.EngineTestSupport.assertRanFromOurBuild;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.graalvm.polyglot.Context;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TemporalAndIntlTest {
    static final String TEMPORAL = "com.oracle.truffle.js.builtins.temporal.";
    static Context js;

    @BeforeAll
    static void open() {
        js = EngineTestSupport.contextBuilder().build();
    }

    @AfterAll
    static void close() {
        js.close();
    }

    @Test
    void temporal() throws Exception {
        // January 31 plus one month clamps to February 29 in the leap year 2024, and February 29
        // minus one year is February 28, 2023. The datetimes are one day and 12 hours apart,
        // giving P1DT12H. 1 hour 30 minutes totals 90 minutes, February 2024 plus a month is
        // 2024-03, and February 2024 has 29 days.
        assertEquals("2024-02-29|2023-02-28|P1DT12H|90|2024-03-10T00:00:00+00:00[UTC]|2024-03|29", js.eval("js",
                        "[Temporal.PlainDate.from('2024-01-31').add({months: 1}), new Temporal.PlainDate(2024, 2, 29).subtract({years: 1})," +
                                        " Temporal.PlainDateTime.from('2024-01-01T00:00').until('2024-01-02T12:00'), Temporal.Duration.from({hours: 1, minutes: 30}).total('minutes')," +
                                        " Temporal.ZonedDateTime.from('2024-03-10T12:00[UTC]').startOfDay(), Temporal.PlainYearMonth.from('2024-02').add({months: 1})," +
                                        " Temporal.Calendar.from('iso8601').daysInMonth('2024-02-01')].join('|')").asString());
        // TemporalRoundDurationNodeGen has no call of its own in the snippet, so it must be
        // reached from one of the calls above.
        assertRanFromOurBuild(TEMPORAL + "TemporalPlainDatePrototypeBuiltinsFactory$JSTemporalPlainDateSubtractNodeGen",
                        "com.oracle.truffle.js.builtins.ConstructorBuiltinsFactory$ConstructTemporalPlainDateNodeGen",
                        TEMPORAL + "TemporalPlainDateTimePrototypeBuiltinsFactory$JSTemporalPlainDateTimeUntilNodeGen",
                        TEMPORAL + "TemporalDurationPrototypeBuiltinsFactory$JSTemporalDurationTotalNodeGen",
                        TEMPORAL + "TemporalZonedDateTimePrototypeBuiltinsFactory$JSTemporalZonedDateTimeStartOfDayNodeGen",
                        TEMPORAL + "TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthAddNodeGen",
                        TEMPORAL + "TemporalCalendarPrototypeBuiltinsFactory$JSTemporalCalendarDaysInMonthNodeGen",
                        "com.oracle.truffle.js.nodes.temporal.TemporalRoundDurationNodeGen");
    }

    @Test
    void intlLocale() throws Exception {
        // baseName keeps only language, script and region. Each option given to the constructor is
        // read back through its own accessor.
        assertEquals("en-Latn-US|gregory|upper|emoji", js.eval("js",
                        "var l = new Intl.Locale('en-Latn-US', {calendar: 'gregory', caseFirst: 'upper', collation: 'emoji'});" +
                                        " [l.baseName, l.calendar, l.caseFirst, l.collation].join('|')").asString());
        String locale = "com.oracle.truffle.js.builtins.intl.LocalePrototypeBuiltinsFactory$";
        assertRanFromOurBuild(locale + "JSLocaleBaseNameAccessorNodeGen", locale + "JSLocaleCalendarAccessorNodeGen",
                        locale + "JSLocaleCaseFirstAccessorNodeGen", locale + "JSLocaleCollationAccessorNodeGen");
    }
}
