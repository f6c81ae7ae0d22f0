/*
 * Declares no members; its annotation ties it to TruffleString.WithMask.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(TruffleString.WithMask.class)
public final class TruffleStringFactory$WithMaskFactory {
}
