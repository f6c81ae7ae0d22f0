/*
 * Stores one entry of the iterator node's receiver cache. The owner walks entries through next_
 * and asks iterators_ whether it accepts a receiver. It then passes the matching entry to
 * doCached, whose inlined to-host node and unsupported profile keep their state in this entry's
 * private fields.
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
import com.oracle.truffle.polyglot.PolyglotValueDispatch.InteropValue;

import java.lang.invoke.MethodHandles;

/**
 * One entry of the per-receiver cache list. It holds the library for its receivers and the bits of
 * its inlined nodes. It cannot be replaced and reports no cost of its own.
 */
@GeneratedBy(InteropValue.GetIteratorNode.class)
@DenyReplace
@SuppressWarnings("unused")
final class PolyglotValueDispatchFactory$InteropValueFactory$GetIteratorNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Older entry; null ends the list.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data next_;
    /**
     * Null until the owner assigns it, after a null check and before it publishes the entry.
     */
    @Child InteropLibrary iterators_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;
    /**
     * Starts at zero and is changed only through the owner's state updater.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;

    PolyglotValueDispatchFactory$InteropValueFactory$GetIteratorNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetIteratorNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * Lets the owning node build state and reference updaters on this class's private fields.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}
