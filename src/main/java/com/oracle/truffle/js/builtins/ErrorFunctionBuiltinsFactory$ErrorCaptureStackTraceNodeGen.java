/*
 * Node for a two-argument builtin that evaluates its two argument nodes in order and passes both
 * values, along with one shared inlined branch profile, to captureStackTrace. There is only one
 * path, so the node never changes state: getCost always reports monomorphic and introspection
 * always lists captureStackTrace as active. The profile's single bit lives in state_0_, which is
 * reached through a static updater.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(ErrorFunctionBuiltins.ErrorCaptureStackTraceNode.class)
public final class ErrorFunctionBuiltinsFactory$ErrorCaptureStackTraceNodeGen extends ErrorFunctionBuiltins.ErrorCaptureStackTraceNode implements Introspection.Provider {

    /**
     * Updater for state_0_, so inlined profiles keep their bits in this node's int and need no
     * fields of their own.
     */
    private final static InlineSupport.StateField STATE_0_ErrorCaptureStackTraceNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The error profile uses bit 0 of state_0_ (width 1); it is static because each node's own
     * state word holds its data.
     */
    private final static InlinedBranchProfile INLINED_ERROR_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ErrorCaptureStackTraceNode_UPDATER.subUpdater(0, 1)));

    /**
     * Holds only the error profile's bit; being compilation-final, compiled code treats its
     * current value as a constant.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    private ErrorFunctionBuiltinsFactory$ErrorCaptureStackTraceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or too-short array leaves a slot null; entries past index 1 are ignored.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a new array on each call, so changing it does not replace this node's children.
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The first argument is evaluated before the second, so its side effects happen first.
        Object arg0Value = arguments0_.execute(frameValue);
        Object arg1Value = arguments1_.execute(frameValue);
        return captureStackTrace(frameValue, arg0Value, arg1Value, INLINED_ERROR_PROFILE_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the same path as execute and drops the result.
        execute(frameValue);
        return;
    }

    @Override
    public NodeCost getCost() {
        // There are no guards or alternatives to switch between, so the cost is fixed.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, followed by one entry per specialization: its name, an active flag (always
        // 0b1 here), and its list of cached values.
        Object[] data = new Object[2];
        data[0] = 0;
        Object[] captureStackTraceInfo = new Object[3];
        captureStackTraceInfo[0] = "captureStackTrace";
        captureStackTraceInfo[1] = (byte) 0b1;
        List<Object> cached = new ArrayList<>();
        cached.add(Arrays.asList(new Object[] { INLINED_ERROR_PROFILE_ }));
        captureStackTraceInfo[2] = cached;
        data[1] = captureStackTraceInfo;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ErrorFunctionBuiltins.ErrorCaptureStackTraceNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new ErrorFunctionBuiltinsFactory$ErrorCaptureStackTraceNodeGen(context, builtin, arguments);
    }

}
