/*
 * Declares an empty public final class with no members.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;

@SuppressWarnings("unchecked")
@GeneratedBy(TruffleStringIterator.class)
public final class TruffleStringIteratorFactory {
}
