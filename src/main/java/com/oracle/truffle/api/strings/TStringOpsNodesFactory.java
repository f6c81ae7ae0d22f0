/*
 * Converts compaction levels to and from small ints so they fit in node state bits, with null
 * encoded as -1.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(TStringOpsNodes.class)
final class TStringOpsNodesFactory {

    /**
     * Non-negative values index COMPACTION_LEVEL_VALUES; any negative value yields null.
     */
    static TruffleString.CompactionLevel decodeCompactionLevel(int encoded) {
        if (encoded >= 0) {
            return COMPACTION_LEVEL_VALUES[encoded];
        } else {
            return null;
        }
    }

    static int encodeCompactionLevel(TruffleString.CompactionLevel value) {
        if (value != null) {
            return value.ordinal();
        } else {
            return -1;
        }
    }

    @CompilationFinal(dimensions = 1) private static final TruffleString.CompactionLevel[] COMPACTION_LEVEL_VALUES = DSLSupport.lookupEnumConstants(TruffleString.CompactionLevel.class);

}
