/*
 * One link of the meta-object check's entry list: objects_ holds an InteropLibrary created for one
 * receiver kind, and next_ points to the entry that was head before it.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;

// IsMetaObjectNode
@GeneratedBy(PolyglotValueDispatch.InteropValue.IsMetaObjectNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsMetaObjectNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    @Child PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data next_;
    @Child InteropLibrary objects_;

    /**
     * Only the link is set here; the owner fills objects_ after it inserts the node.
     */
    PolyglotValueDispatchFactory$InteropValueFactory$IsMetaObjectNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsMetaObjectNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    @Override
    public com.oracle.truffle.api.nodes.NodeCost getCost() {
        return com.oracle.truffle.api.nodes.NodeCost.NONE;
    }

}
