/*
 * Holds one link of a receiver cache chain for the native pointer conversion. The link pairs an
 * InteropLibrary child with the next link and a private int field.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsNativePointerNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$AsNativePointerNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * A null value ends the chain.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data next_;
    // accessed by name through the state updater of the node class
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    /**
     * The library that decides whether this link serves a receiver.
     */
    @Node.Child InteropLibrary natives_;

    PolyglotValueDispatchFactory$InteropValueFactory$AsNativePointerNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.AsNativePointerNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Hands out a lookup with this class's private access, so the holder can reach
     * cached0_state_0_ by name. Renaming that field breaks such access.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
