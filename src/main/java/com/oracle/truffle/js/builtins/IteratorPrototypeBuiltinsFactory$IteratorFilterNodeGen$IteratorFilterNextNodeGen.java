/*
 * Dispatches the next step of a filter iterator helper to one of two behaviors chosen by the
 * receiver's type, and records each behavior it has used in a bit set so later calls can skip the
 * type analysis. execute first tries the behaviors already enabled in state; when none fits, it
 * drops to the interpreter, invalidates compiled code and lets executeAndSpecialize pick a
 * behavior, set its bit and run it. getCost and getIntrospectionData only read those bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSIteratorHelperObject;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorFilterNode.IteratorFilterNextNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorFilterNodeGen$IteratorFilterNextNodeGen extends IteratorPrototypeBuiltins.IteratorFilterNode.IteratorFilterNextNode implements Provider {

    /**
     * Bit 0b1 is set once a JSIteratorHelperObject receiver has gone to next, and bit 0b10 once
     * any other receiver has gone to incompatibleReceiver. Bits are only ever added, so zero means
     * no call has happened yet. Being compilation-final, compiled code treats the value as a
     * constant, which is why every change is preceded by invalidation.
     */
    @CompilationFinal
    private int state;

    private IteratorPrototypeBuiltinsFactory$IteratorFilterNodeGen$IteratorFilterNextNodeGen(JSContext context) {
        super(context);
    }

    /**
     * Guard of the fallback specialization: false only if the receiver is already handled by next.
     */
    private boolean fallbackGuard_(int stateFiltered_, Object receiver) {
        {
            // While the next bit is clear, a helper-object receiver is refused here so that it
            // reaches executeAndSpecialize and enables next rather than being treated as
            // incompatible. Once the bit is set, execute has already sent such receivers to next
            // before this guard runs.
            if ((((stateFiltered_ & 0x1)) == 0 && (receiver instanceof JSIteratorHelperObject))) {
                return false;
            }
            return true;
        }
    }

    @Override
    protected Object execute(VirtualFrame frameValue, Object arg0Value) {
        int state_ = this.state;
        // With state 0 no behavior is enabled, so both checks are skipped and the call goes
        // straight to specialization.
        if (state_ != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-state_0 next(VirtualFrame, JSIteratorHelperObject) */ && arg0Value instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject arg0Value_ = (JSIteratorHelperObject) arg0Value;
                return next(frameValue, arg0Value_);
            }
            // Example: state 0b10 with a helper-object receiver fails the guard, falls through to
            // specialization and leaves state 0b11.
            if ((state_ & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */ && fallbackGuard_(state_, arg0Value)) {
                return incompatibleReceiver(arg0Value);
            }
        }
        // No enabled behavior matched, so compiled code that assumed the current state is
        // discarded before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, arg0Value);
    }

    private Object executeAndSpecialize(VirtualFrame frameValue, Object arg0Value) {
        int state_ = state;
        if (arg0Value instanceof JSIteratorHelperObject) {
            JSIteratorHelperObject arg0Value_ = (JSIteratorHelperObject) arg0Value;
            // The bit is stored before next runs, so the behavior stays enabled even if next
            // throws.
            this.state = state_ = state_ | 0b1 /* add-state_0 next(VirtualFrame, JSIteratorHelperObject) */;
            return next(frameValue, arg0Value_);
        }
        // Every receiver that is not a JSIteratorHelperObject ends here; there is no third
        // outcome.
        this.state = state_ = state_ | 0b10 /* add-fallback incompatibleReceiver(Object) */;
        return incompatibleReceiver(arg0Value);
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state;
        if ((state_ & 0b11) == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) clears the lowest set bit, so it is zero only when exactly one
            // bit is set: 0b10 & 0b01 = 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10 gives
            // POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = this.state;
        // Each behavior is reported as its name, 1 or 0 for enabled, and null because neither
        // keeps cached data.
        return Provider.create(
                        new Object[]{0 /* introspectionId */,
                                        new Object[]{"next", ((state_ & 0b1) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null},
                                        new Object[]{"incompatibleReceiver", ((state_ & 0b10) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null}});
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorFilterNode.IteratorFilterNextNode create(JSContext context) {
        return new IteratorPrototypeBuiltinsFactory$IteratorFilterNodeGen$IteratorFilterNextNodeGen(context);
    }

}
