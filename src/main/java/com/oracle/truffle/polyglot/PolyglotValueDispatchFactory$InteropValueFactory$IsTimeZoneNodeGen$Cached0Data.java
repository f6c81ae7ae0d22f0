/*
 * Holds one entry of a receiver-keyed cache. Each entry owns an InteropLibrary child that is
 * specialized for some receivers, and the entries form a singly linked list through next_, newest
 * first.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsTimeZoneNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsTimeZoneNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Points to the next older entry, or is null at the tail of the list; it is set once in the
     * constructor.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$IsTimeZoneNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // An entry reports no cost of its own, because the owning node's getCost judges the whole
        // list instead.
        return NodeCost.NONE;
    }
}
