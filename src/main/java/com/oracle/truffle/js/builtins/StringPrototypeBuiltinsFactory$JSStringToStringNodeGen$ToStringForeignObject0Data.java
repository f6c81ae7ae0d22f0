/*
 * Holds the cached children for one entry of the foreign-object toString specialization: an
 * interop library and an encoding switch node. next_ links each entry to the next one, so several
 * entries form a chain. Replacement is denied, and the cost is reported as NONE because the node
 * carries data rather than behavior.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;

@GeneratedBy(StringPrototypeBuiltins.JSStringToStringNode.class)
@DenyReplace
final class StringPrototypeBuiltinsFactory$JSStringToStringNodeGen$ToStringForeignObject0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * A child, so the rest of the chain stays adopted in the tree; the constructor receives the
     * entry that follows this one.
     */
    @Node.Child StringPrototypeBuiltinsFactory$JSStringToStringNodeGen$ToStringForeignObject0Data next_;
    @Node.Child InteropLibrary interop_;
    @Node.Child TruffleString.SwitchEncodingNode switchEncoding_;

    StringPrototypeBuiltinsFactory$JSStringToStringNodeGen$ToStringForeignObject0Data(StringPrototypeBuiltinsFactory$JSStringToStringNodeGen$ToStringForeignObject0Data next) {
        this.next_ = next;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
