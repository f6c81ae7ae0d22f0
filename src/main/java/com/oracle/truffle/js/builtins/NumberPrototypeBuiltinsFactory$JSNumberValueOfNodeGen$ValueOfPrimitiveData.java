/*
 * Keeps the cache of the valueOfPrimitive case in a separate node, made of a state int and a
 * JSToDoubleNode child. The owner makes a copy with the copy constructor, edits the copy and swaps
 * it in. The owner also uses lookup_ to build a field handle on the state int.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToDoubleNode;

import java.lang.invoke.MethodHandles;

/**
 * Holds the cache for valueOfPrimitive. Its state field is shared: the inlined IsNumberNode of the
 * owning node keeps its own bits there.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberValueOfNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData extends Node implements SpecializationDataNode {

    /**
     * Bit 0 marks the node as published, bit 1 marks valueOfPrimitive as active, and bits 2 to 8
     * belong to the inlined IsNumberNode.
     */
    @CompilationFinal @UnsafeAccessedField int valueOfPrimitive_state_0_;
    @Child JSToDoubleNode toDouble_;

    NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData() {
    }

    /**
     * Copies state and child so a published instance is never changed in place; the copy is edited
     * and then swapped in by compare-and-set.
     */
    NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData(NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData copy) {
        this.valueOfPrimitive_state_0_ = copy.valueOfPrimitive_state_0_;
        this.toDouble_ = copy.toDouble_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Returns a lookup created inside this class, so the owner's StateField.create can reach the
     * package-private state field.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
