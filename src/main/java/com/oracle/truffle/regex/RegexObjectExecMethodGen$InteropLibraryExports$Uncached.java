/*
 * Implements the interop messages for a regex exec-method object without per-call-site state, for
 * use where no cached node exists. Each execute call fetches the uncached converter and executor
 * and passes them with the arguments to the receiver's execute. It reaches the same receiver
 * method as the cached path, but nothing is specialized.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.regex.runtime.nodes.ToLongNode;
import com.oracle.truffle.regex.runtime.nodes.ToLongNodeGen;

@GeneratedBy(RegexObject.RegexObjectExecMethod.class)
@SuppressWarnings("unused")
@DenyReplace
final class RegexObjectExecMethodGen$InteropLibraryExports$Uncached extends AbstractRegexObjectGen$InteropLibraryExports$Uncached {
    protected RegexObjectExecMethodGen$InteropLibraryExports$Uncached(java.lang.Object delegate) {
        super(delegate);
    }

    /**
     * Each message runs behind a boundary so this unspecialized code is not inlined into compiled
     * callers.
     */
    @TruffleBoundary
    @Override
    public boolean accepts(java.lang.Object receiver) {
        return super.accepts(receiver);
    }

    @TruffleBoundary
    @Override
    public boolean isExecutable(java.lang.Object receiverValue) {
        assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
        return ((RegexObject.RegexObjectExecMethod) (receiverValue)).isExecutable();
    }

    @TruffleBoundary
    @Override
    public java.lang.Object execute(java.lang.Object receiverValue, java.lang.Object... argsValue) throws ArityException, UnsupportedTypeException, UnsupportedMessageException {
        assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
        RegexObject.RegexObjectExecMethod regexObjectExecMethod_ = ((RegexObject.RegexObjectExecMethod) receiverValue);
        // The uncached instances are fetched on each call instead of stored, since this object
        // keeps no child nodes to hold them.
        ToLongNode toLongNode = ToLongNodeGen.getUncached();
        RegexObject.ExecCompiledRegexNode execNode = RegexObjectFactory.ExecCompiledRegexNodeGen.getUncached();
        return regexObjectExecMethod_.execute(argsValue, toLongNode, execNode);
    }

}
