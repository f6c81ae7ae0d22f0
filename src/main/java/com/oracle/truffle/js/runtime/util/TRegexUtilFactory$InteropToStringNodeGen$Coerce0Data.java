/*
 * One entry of a singly linked list of InteropLibrary instances used by the cached coerce case of
 * InteropToStringNode. The Inlined variant walks the list from the head in its coerce0Cache field
 * and prepends entries with compareAndSet.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * One entry in the list of interop libraries cached by the coerce specialization. New entries go
 * at the head, so next_ leads to older entries.
 */
@GeneratedBy(TRegexUtil.InteropToStringNode.class)
@DenyReplace
final class TRegexUtilFactory$InteropToStringNodeGen$Coerce0Data extends Node implements SpecializationDataNode {

    /**
     * Older entry, or null at the end of the list.
     */
    @Child TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data next_;
    /**
     * Assigned right after construction and before the entry is published at the head, so a reader
     * walking the list never meets it null.
     */
    @Child InteropLibrary objs_;

    /**
     * Only links the entry; objs_ is filled in by the caller before publishing.
     */
    TRegexUtilFactory$InteropToStringNodeGen$Coerce0Data(TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data next) {
        this.next_ = next;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
