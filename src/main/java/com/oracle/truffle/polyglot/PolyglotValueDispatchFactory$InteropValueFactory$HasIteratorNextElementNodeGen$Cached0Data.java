/*
 * One entry of the cached list of HasIteratorNextElementNodeGen: a library for one receiver kind,
 * a link to the next older entry and a private state word. The entry adopts its library and its
 * successor as child nodes.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasIteratorNextElementNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$HasIteratorNextElementNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Bit 0 is the state of the inlined branch profile used when this entry serves a call.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary iterators_;
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data next_;

    PolyglotValueDispatchFactory$InteropValueFactory$HasIteratorNextElementNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNextElementNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Lets the owning node build an updater for the private cached0_state_0_.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
