/*
 * An empty final class tied by annotation to TemporalPlainYearMonthPrototypeBuiltins.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(TemporalPlainYearMonthPrototypeBuiltins.class)
public final class TemporalPlainYearMonthPrototypeBuiltinsFactory {
}
