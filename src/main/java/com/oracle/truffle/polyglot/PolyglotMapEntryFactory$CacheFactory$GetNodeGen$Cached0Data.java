/*
 * One entry in a singly linked chain of cached data for the get node. Each entry holds an
 * InteropLibrary created for a receiver it accepts, plus the inlined to-host conversion state: the
 * reference fields and bits 0-3 of cached0_state_0_. Bit 4 of that field is the error branch
 * profile.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotMapEntry.Cache.GetNode.class)
@DenyReplace
final class PolyglotMapEntryFactory$CacheFactory$GetNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Older entry. New entries are put at the head, so the chain runs from newest to oldest.
     */
    @Child PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data next_;
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary interop_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;
    @Child @UnsafeAccessedField private Node cached0_toHost__field2_;

    PolyglotMapEntryFactory$CacheFactory$GetNodeGen$Cached0Data(PolyglotMapEntryFactory.CacheFactory.GetNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
