/*
 * Holds the two child nodes reused by the cached execute path: a value-to-long converter and the
 * compiled-regex executor.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.runtime.nodes.ToLongNode;

@GeneratedBy(RegexObject.RegexObjectExecMethod.class)
@DenyReplace
final class RegexObjectExecMethodGen$InteropLibraryExports$Cached$ExecuteData extends Node implements SpecializationDataNode {
    @Child ToLongNode toLongNode_;
    @Child RegexObject.ExecCompiledRegexNode execNode_;

    @Override
    public NodeCost getCost() {
        // Reports no cost of its own, since it only carries children for its parent.
        return NodeCost.NONE;
    }

}
