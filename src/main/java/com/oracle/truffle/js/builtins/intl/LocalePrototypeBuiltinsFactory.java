/*
 * Declares an empty final class for the locale prototype builtins, holding no members.
 */
package com.oracle.truffle.js.builtins.intl;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(LocalePrototypeBuiltins.class)
public final class LocalePrototypeBuiltinsFactory {
}
