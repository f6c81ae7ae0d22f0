/*
 * Holder class with no members, kept alongside the async node classes.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(WrapForValidAsyncIteratorPrototypeBuiltins.class)
public final class WrapForValidAsyncIteratorPrototypeBuiltinsFactory {
}
