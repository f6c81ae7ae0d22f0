/*
 * Empty class annotated as belonging to IteratorPrototypeBuiltins; it declares no members.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(IteratorPrototypeBuiltins.class)
public final class IteratorPrototypeBuiltinsFactory {
}
