/*
 * Holds the data for one specialization of the generated number toLocaleString node: an int state
 * word kept compilation-final and a JSToDoubleNode child. The generated node reaches the state
 * word through the lookup from lookup_(), while the copy constructor carries both fields over to a
 * new instance.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToDoubleNode;

import java.lang.invoke.MethodHandles;

@GeneratedBy(NumberPrototypeBuiltins.JSNumberToLocaleStringIntlNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$JavaNumberToLocaleStringData extends Node implements SpecializationDataNode {

    // accessed by name through lookup_()
    @CompilationFinal @UnsafeAccessedField int javaNumberToLocaleString_state_0_;
    @Child JSToDoubleNode toDouble_;

    NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$JavaNumberToLocaleStringData() {
        super();
    }

    NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$JavaNumberToLocaleStringData(NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$JavaNumberToLocaleStringData copyFrom) {
        super();
        this.javaNumberToLocaleString_state_0_ = copyFrom.javaNumberToLocaleString_state_0_;
        this.toDouble_ = copyFrom.toDouble_;
    }

    @Override
    public NodeCost getCost() {
        // Reports NONE so this holder adds no cost of its own.
        return NodeCost.NONE;
    }

    /**
     * Created inside this class so it has private access to the state field; renaming that field
     * breaks the by-name lookup.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
