/*
 * Holds cached child nodes for another AssignPropertiesNode specialization. Unlike Object0Data, it
 * has no next_ link and no fromInterop_ child, so each instance stands alone rather than in a
 * chain.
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
final class ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data extends Node implements SpecializationDataNode {

    @Override
    public NodeCost getCost() {
        // As with Object0Data, this holder only stores children, so it reports no cost.
        return NodeCost.NONE;
    }
    @Child InteropLibrary keysInterop_;
    @Child InteropLibrary stringInterop_;
    @Child ImportValueNode toJSType_;
    @Child TruffleString.FromJavaStringNode fromJavaString_;
}
