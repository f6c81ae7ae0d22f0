/*
 * Declares an empty class with no members, marked as generated from Cache.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(PolyglotMapEntry.Cache.class)
final class PolyglotMapEntryFactory$CacheFactory {
}
