/*
 * Sends the next step of a flatMap iterator helper to one of two behaviors according to whether
 * the receiver is a JSIteratorHelperObject, and remembers each behavior used in a bit set. execute
 * tries the remembered behaviors; when none fits it leaves compiled code and calls
 * executeAndSpecialize, which records the chosen behavior and runs it. getCost and
 * getIntrospectionData report from the same bits.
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorFlatMapNode.IteratorFlatMapNextNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorFlatMapNodeGen$IteratorFlatMapNextNodeGen extends IteratorPrototypeBuiltins.IteratorFlatMapNode.IteratorFlatMapNextNode implements Provider {

    /**
     * Bit 0b1 records that next has handled a helper-object receiver, bit 0b10 that
     * incompatibleReceiver has handled some other value; bits are never cleared, so zero means
     * uninitialized. Compiled code folds this value as a constant, so it is only changed after
     * invalidation.
     */
    @CompilationFinal
    private int state;

    private IteratorPrototypeBuiltinsFactory$IteratorFlatMapNodeGen$IteratorFlatMapNextNodeGen(JSContext context) {
        super(context);
    }

    /**
     * Guard of the fallback specialization: false only if the receiver is already handled by next.
     */
    private boolean fallbackGuard_(int stateFiltered_, Object receiver) {
        {
            // A helper-object receiver is turned away here while the next bit is still clear, so
            // specialization can enable next for it; once that bit is set, execute sends such
            // receivers to next before reaching this guard.
            if ((((stateFiltered_ & 0x1)) == 0 && (receiver instanceof JSIteratorHelperObject))) {
                return false;
            }
            return true;
        }
    }

    @Override
    protected Object execute(VirtualFrame frameValue, Object arg0Value) {
        int state_ = this.state;
        // State zero means no behavior is enabled yet, so both tests are skipped.
        if (state_ != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-state_0 next(VirtualFrame, JSIteratorHelperObject) */ && arg0Value instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject arg0Value_ = (JSIteratorHelperObject) arg0Value;
                return next(frameValue, arg0Value_);
            }
            // Example: state 0b10 and a helper-object receiver fails the guard, goes to
            // specialization and ends as 0b11.
            if ((state_ & 0b10) != 0 /* is-state_0 incompatibleReceiver(Object) */ && fallbackGuard_(state_, arg0Value)) {
                return incompatibleReceiver(arg0Value);
            }
        }
        // None of the enabled behaviors fits, so compiled code that relied on the current state is
        // invalidated before it is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, arg0Value);
    }

    private Object executeAndSpecialize(VirtualFrame frameValue, Object arg0Value) {
        int state_ = state;
        if (arg0Value instanceof JSIteratorHelperObject) {
            JSIteratorHelperObject arg0Value_ = (JSIteratorHelperObject) arg0Value;
            // The bit is recorded before next runs, so it remains set even if next throws.
            this.state = state_ = state_ | 0b1 /* add-state_0 next(VirtualFrame, JSIteratorHelperObject) */;
            return next(frameValue, arg0Value_);
        }
        // Any receiver that is not a JSIteratorHelperObject reaches this branch; no other outcome
        // exists.
        this.state = state_ = state_ | 0b10 /* add-fallback incompatibleReceiver(Object) */;
        return incompatibleReceiver(arg0Value);
    }

    @Override
    public NodeCost getCost() {
        int state_ = this.state;
        if ((state_ & 0b11) == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) drops the lowest set bit, leaving zero only for a single
            // behavior: 0b01 gives MONOMORPHIC, 0b11 & 0b10 = 0b10 gives POLYMORPHIC.
            if ((state_ & (state_ - 1)) == 0) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        int state_ = this.state;
        // Each behavior appears as name, 1 or 0 for enabled, and null since neither keeps cached
        // data.
        return Provider.create(
                        new Object[]{0 /* introspectionId */,
                                        new Object[]{"next", ((state_ & 0b1) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null},
                                        new Object[]{"incompatibleReceiver", ((state_ & 0b10) != 0) ? Byte.valueOf((byte) 1) : Byte.valueOf((byte) 0), null}});
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorFlatMapNode.IteratorFlatMapNextNode create(JSContext context) {
        return new IteratorPrototypeBuiltinsFactory$IteratorFlatMapNodeGen$IteratorFlatMapNextNodeGen(context);
    }

}
