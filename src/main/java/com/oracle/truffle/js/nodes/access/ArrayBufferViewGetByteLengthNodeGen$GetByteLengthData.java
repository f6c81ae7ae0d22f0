/*
 * Holds the one array type that the byte-length node caches for its fast path, stored in a
 * separate object so it can be swapped as a whole.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.js.runtime.array.TypedArray;

@GeneratedBy(ArrayBufferViewGetByteLengthNode.class)
@DenyReplace
final class ArrayBufferViewGetByteLengthNodeGen$GetByteLengthData implements DSLSupport.SpecializationDataNode {
    /**
     * Compilation-final, so compiled code folds the cached type to a constant.
     */
    @CompilerDirectives.CompilationFinal TypedArray cachedArray_;
}
