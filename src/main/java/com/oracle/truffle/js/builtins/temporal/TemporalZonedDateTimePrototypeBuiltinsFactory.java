/*
 * Empty holder class for the ZonedDateTime prototype builtins; it declares no members.
 */
package com.oracle.truffle.js.builtins.temporal;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(TemporalZonedDateTimePrototypeBuiltins.class)
public final class TemporalZonedDateTimePrototypeBuiltinsFactory {
}
