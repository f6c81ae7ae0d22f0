/*
 * One link of a cache list for the native-pointer check: natives_ holds an InteropLibrary for one
 * receiver kind and next_ the entry that came before it. DenyReplace blocks node replacement on
 * this data node, so links are changed only by its owner.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;

// IsNativePointerNode
@GeneratedBy(PolyglotValueDispatch.InteropValue.IsNativePointerNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsNativePointerNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    @Child PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data next_;
    @Child InteropLibrary natives_;

    PolyglotValueDispatchFactory$InteropValueFactory$IsNativePointerNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsNativePointerNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    /**
     * NONE marks this as a data holder rather than a node that executes.
     */
    @Override
    public com.oracle.truffle.api.nodes.NodeCost getCost() {
        return com.oracle.truffle.api.nodes.NodeCost.NONE;
    }

}
