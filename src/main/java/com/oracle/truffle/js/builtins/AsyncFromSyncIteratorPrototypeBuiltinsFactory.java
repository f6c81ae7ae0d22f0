/*
 * Declares an empty final holder class annotated with its builtins container class.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(AsyncFromSyncIteratorPrototypeBuiltins.class)
public final class AsyncFromSyncIteratorPrototypeBuiltinsFactory {

}
