/*
 * Holder class with no members, kept alongside the synchronous node classes.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(WrapForValidIteratorPrototypeBuiltins.class)
public final class WrapForValidIteratorPrototypeBuiltinsFactory {
}
