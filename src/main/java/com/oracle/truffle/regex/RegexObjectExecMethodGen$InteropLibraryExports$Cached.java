/*
 * Implements the cached interop messages for a regex exec-method object. The first execute call
 * takes the slow path. That path builds and inserts a child-holder node with a converter and an
 * executor, publishes it, then sets a state bit. Later calls read that bit and the holder and pass
 * the holder's children straight to the receiver's execute. getCost reports the node as
 * uninitialized until that bit is set and as monomorphic after.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.regex.runtime.nodes.ToLongNode;

import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(RegexObject.RegexObjectExecMethod.class)
final class RegexObjectExecMethodGen$InteropLibraryExports$Cached extends AbstractRegexObjectGen$InteropLibraryExports$Cached {
    /**
     * Bit 0 set means the execute specialization is active; compiled code treats the value as
     * constant, so any change must be preceded by invalidation.
     */
    @CompilationFinal private int state_0_;
    @Child private RegexObjectExecMethodGen$InteropLibraryExports$Cached$ExecuteData execute_cache;

    protected RegexObjectExecMethodGen$InteropLibraryExports$Cached(java.lang.Object delegate) {
        super(delegate);
    }

    @Override
    public boolean isExecutable(java.lang.Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        assert assertAdopted();
        return ((RegexObject.RegexObjectExecMethod) receiver).isExecutable();
    }

    @Override
    public java.lang.Object execute(java.lang.Object receiver, java.lang.Object... args) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        assert assertAdopted();
        RegexObject.RegexObjectExecMethod regexObjectExecMethod_ = ((RegexObject.RegexObjectExecMethod) receiver);
        int state = state_0_;
        // Both the state bit and the holder are checked, so a reader that sees the bit before the
        // holder store still falls back to the slow path instead of using null.
        if (state != 0 /* is-active execute(RegexObjectExecMethod, Object[], ToLongNode, ExecCompiledRegexNode) */) {
            RegexObjectExecMethodGen$InteropLibraryExports$Cached$ExecuteData s0_ = this.execute_cache;
            if (s0_ != null) {
                return regexObjectExecMethod_.execute(args, s0_.toLongNode_, s0_.execNode_);
            }
        }
        // Leaves compiled code and discards it, since the slow path changes compilation-final
        // state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(regexObjectExecMethod_, args);
    }

    private java.lang.Object executeAndSpecialize(RegexObject.RegexObjectExecMethod regexObjectExecMethod_, java.lang.Object[] args) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        int state = state_0_;
        // Inserting adopts the holder as a child of this node, so the children it inserts next get
        // a parent in the tree.
        RegexObjectExecMethodGen$InteropLibraryExports$Cached$ExecuteData s0_ = super.insert(new RegexObjectExecMethodGen$InteropLibraryExports$Cached$ExecuteData());
        ToLongNode toLongNode = s0_.insert((ToLongNode.create()));
        RegexObject.ExecCompiledRegexNode execNode = s0_.insert((RegexObjectFactory.ExecCompiledRegexNodeGen.create()));
        // Fails fast with a NullPointerException if the executor factory yields null.
        Objects.requireNonNull(execNode, "Specialization 'execute(RegexObjectExecMethod, Object[], ToLongNode, ExecCompiledRegexNode)' cache 'execNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        s0_.toLongNode_ = toLongNode;
        s0_.execNode_ = execNode;
        // Orders the children's field writes before the holder is published, so another thread
        // reading execute_cache sees initialized fields.
        VarHandle.storeStoreFence();
        this.execute_cache = s0_;
        state_0_ = state = state | 0b1 /* add-active execute(RegexObjectExecMethod, Object[], ToLongNode, ExecCompiledRegexNode) */;
        return regexObjectExecMethod_.execute(args, toLongNode, execNode);
    }

    @Override
    public NodeCost getCost() {
        return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

}
