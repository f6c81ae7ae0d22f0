/*
 * One link of the receiver cache in IsExceptionNodeGen: a library created for one kind of
 * receiver, plus the next, older link.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsExceptionNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsExceptionNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Both are child slots, so links and their libraries are adopted into the node tree; links
     * cannot be replaced and report cost NONE.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.IsExceptionNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$IsExceptionNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsExceptionNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}
