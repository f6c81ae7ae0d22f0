/*
 * Empty holder class for the Error builtins; it declares no members.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(ErrorFunctionBuiltins.class)
public final class ErrorFunctionBuiltinsFactory {
}
