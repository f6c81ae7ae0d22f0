/*
 * Holds one entry of the receiver-keyed cache used to create instances. It carries an
 * InteropLibrary child for the receivers it accepts and links to older entries through next_. It
 * also has its own state bits and slots for inlined conversion helpers.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.NewInstanceNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$NewInstanceNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Points to the next older entry, or is null at the tail; it is fixed by the constructor.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data next_;
    /**
     * Holds the state bits of the inlined helpers whose data lives in the fields below; like them,
     * it is marked for access through field handles rather than direct reads.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary instantiables_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node cached0_toGuestValues__field1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toGuestValues__field2_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toHostValue__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$NewInstanceNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.NewInstanceNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Returns a lookup with private access to this class, so that field handles for the annotated
     * private fields can be created from outside it.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
