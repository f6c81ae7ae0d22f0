/*
 * One entry in the list of cached interop libraries that WriteBufferByteNodeGen scans. Entries
 * chain through next_, and the owner uses the first entry whose library accepts the receiver.
 * cached0_state_0_ holds that entry's branch-profile bits, which the owner reaches through
 * lookup_.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferByteNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferByteNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Next older entry, or null at the end of the list. New entries are pushed at the head, so
     * this holds the former head.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data next_;
    /**
     * Bits 0 to 2 back the owner's three cached-path branch profiles. Zero means none has fired
     * yet.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    /**
     * Library specialized for the receiver that caused this entry to be made. It is set after the
     * entry is inserted and before the entry is published.
     */
    @Child InteropLibrary buffers_;

    PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferByteNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferByteNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the owner's StateField private access to cached0_state_0_.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
