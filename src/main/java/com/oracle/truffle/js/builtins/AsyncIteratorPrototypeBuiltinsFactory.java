/*
 * Empty final class tied by its annotation to AsyncIteratorPrototypeBuiltins; it declares no
 * members.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(AsyncIteratorPrototypeBuiltins.class)
public final class AsyncIteratorPrototypeBuiltinsFactory {
}
