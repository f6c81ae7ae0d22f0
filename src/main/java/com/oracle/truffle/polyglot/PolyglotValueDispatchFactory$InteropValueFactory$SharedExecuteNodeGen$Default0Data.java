/*
 * Holds one SharedExecuteNode cache entry: an InteropLibrary in executables_, the entry's own
 * state word, and reference slots for inlined toGuestValues and toHostValue state. Entries are
 * linked through next_.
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

/**
 * One cached entry of SharedExecuteNode, linked through next_. DenyReplace stops the entry from
 * being replaced as a node.
 */
@DenyReplace
@GeneratedBy(PolyglotValueDispatch.InteropValue.SharedExecuteNode.class)
@SuppressWarnings({"javadoc", "unused", "static-method", "cast"})
final class PolyglotValueDispatchFactory$InteropValueFactory$SharedExecuteNodeGen$Default0Data extends Node implements SpecializationDataNode {

    // Following entry, or null at the end of the chain. As a child it belongs to this entry's
    // subtree.
    @Child PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data next_;
    // State word holding bits of the inlined nodes this entry carries. It is CompilationFinal, so
    // compiled code treats it as constant.
    @CompilationFinal @UnsafeAccessedField private int default0_state_0_;
    @Child InteropLibrary executables_;
    // These private slots are reached through updaters built with lookup_().
    @Child @UnsafeAccessedField private Node default0_toGuestValues__field1_;
    @CompilationFinal @UnsafeAccessedField private Object default0_toGuestValues__field2_;
    @CompilationFinal @UnsafeAccessedField private Object default0_toHostValue__field1_;

    // Takes the current head as next_, so a new entry goes in front of it.
    PolyglotValueDispatchFactory$InteropValueFactory$SharedExecuteNodeGen$Default0Data(PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data next_) {
        this.next_ = next_;
    }

    // Reports no cost because the owning node accounts for its entries.
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    // Gives field updaters access to this class's private fields from outside.
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
