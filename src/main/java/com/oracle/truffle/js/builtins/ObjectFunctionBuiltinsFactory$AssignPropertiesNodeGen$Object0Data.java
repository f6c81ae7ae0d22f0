/*
 * Holds the cached child nodes for one instance of an AssignPropertiesNode specialization. Each
 * instance is one entry in a singly linked chain through next_. It is marked @DenyReplace and
 * reports cost NONE, so it only stores data and does no work.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.interop.ImportValueNode;

@GeneratedBy(ObjectFunctionBuiltins.AssignPropertiesNode.class)
@DenyReplace
final class ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data extends Node implements SpecializationDataNode {

    /**
     * The new entry is linked in front of next_, which is null for the last entry. This
     * constructor leaves all other children null.
     */
    ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data(ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // The entry executes nothing itself, so it reports no cost of its own.
        return NodeCost.NONE;
    }
    // Next cached specialization entry in the chain.
    @Child ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data next_;
    @Child InteropLibrary fromInterop_;
    @Child InteropLibrary keysInterop_;
    @Child InteropLibrary stringInterop_;
    @Child ImportValueNode toJSType_;
    @Child TruffleString.FromJavaStringNode fromJavaString_;
}
