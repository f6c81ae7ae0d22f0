/*
 * Holds one entry of a singly linked cache chain: a static flag, a class, a member name and a
 * boolean for the internal check. The entry has no behavior of its own, and next_ points to the
 * entry passed in when this one was built.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;

@GeneratedBy(HostObject.class)
@SuppressWarnings("javadoc")
@DenyReplace
final class HostObjectGen$InteropLibraryExports$Cached$IsMemberInternalCachedData implements DSLSupport.SpecializationDataNode {
    /**
     * CompilationFinal lets optimized code fold these fields as constants, so a change made after
     * compilation takes effect only after deoptimization.
     */
    @CompilerDirectives.CompilationFinal final HostObjectGen.InteropLibraryExports.Cached.IsMemberInternalCachedData next_;
    @CompilerDirectives.CompilationFinal boolean cachedStatic_;
    @CompilerDirectives.CompilationFinal Class<?> cachedClazz_;
    @CompilerDirectives.CompilationFinal String cachedName_;
    @CompilerDirectives.CompilationFinal boolean cachedInternal_;

    HostObjectGen$InteropLibraryExports$Cached$IsMemberInternalCachedData(HostObjectGen.InteropLibraryExports.Cached.IsMemberInternalCachedData next_) {
        this.next_ = next_;
    }

}
