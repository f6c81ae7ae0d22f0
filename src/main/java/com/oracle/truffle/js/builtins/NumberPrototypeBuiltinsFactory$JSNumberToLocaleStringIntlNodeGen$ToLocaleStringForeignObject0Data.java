/*
 * Defines one entry of a singly linked list of specialization data nodes. Each entry holds an
 * InteropLibrary child and a link to the next entry. These nodes cannot be replaced, and they
 * report no cost of their own.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(NumberPrototypeBuiltins.JSNumberToLocaleStringIntlNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$ToLocaleStringForeignObject0Data extends Node implements SpecializationDataNode {

    /**
     * Entries are chained through next_; each constructor call puts the new one before the given
     * head.
     */
    @Child NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$ToLocaleStringForeignObject0Data next_;
    /**
     * The constructor does not set this, so it stays null until the owner assigns it after
     * creating the entry.
     */
    @Child InteropLibrary interop_;

    NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$ToLocaleStringForeignObject0Data(NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringIntlNodeGen$ToLocaleStringForeignObject0Data next_) {
        super();
        this.next_ = next_;
    }

    /**
     * Holds specialization data only, so no cost.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
