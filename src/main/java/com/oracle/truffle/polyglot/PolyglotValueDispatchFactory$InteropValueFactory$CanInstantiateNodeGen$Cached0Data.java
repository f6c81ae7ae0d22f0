/*
 * Holds one cache entry whose instantiables_ is the InteropLibrary used for the receivers it
 * accepts. next_ is the entry passed to the constructor, chaining entries together. Both fields
 * are children, so their nodes are adopted into the tree. DenyReplace forbids replacing the entry,
 * and getCost reports NONE, so it adds no cost of its own.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.CanInstantiateNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$CanInstantiateNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.CanInstantiateNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary instantiables_;

    PolyglotValueDispatchFactory$InteropValueFactory$CanInstantiateNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.CanInstantiateNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}
