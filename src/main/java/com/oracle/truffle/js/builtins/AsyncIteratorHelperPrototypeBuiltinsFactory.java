/*
 * Declares an empty holder class with no members or factory methods.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(AsyncIteratorHelperPrototypeBuiltins.class)
public final class AsyncIteratorHelperPrototypeBuiltinsFactory {
}
