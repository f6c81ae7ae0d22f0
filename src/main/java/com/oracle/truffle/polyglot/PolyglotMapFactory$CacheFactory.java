/*
 * Holds no members; it is tied to PolyglotMap.Cache by annotation alone.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(PolyglotMap.Cache.class)
final class PolyglotMapFactory$CacheFactory {

}
