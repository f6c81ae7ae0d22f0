/*
 * Runs the next step of a drop iterator helper, dispatching on the receiver. A
 * JSIteratorHelperObject goes to next, and any other value goes to incompatibleReceiver. execute
 * checks the active bits in state_0_ and otherwise invalidates and calls executeAndSpecialize,
 * which adds the bit for the branch taken. Both bits end up set once the node has seen both kinds
 * of receiver.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSIteratorHelperObject;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorDropNode.IteratorDropNextNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorDropNodeGen$IteratorDropNextNodeGen
                extends IteratorPrototypeBuiltins.IteratorDropNode.IteratorDropNextNode implements Introspection.Provider {

    /**
     * 0b1 marks next active and 0b10 marks incompatibleReceiver active. No profile shares this
     * field, so getCost reads it unmasked.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorDropNodeGen$IteratorDropNextNodeGen(JSContext context) {
        super(context);
    }

    /**
     * Returns false only when next is not yet active and the receiver is a helper object. Such a
     * receiver is then sent to specialization, which activates next, instead of being rejected by
     * the fallback.
     */
    private boolean fallbackGuard_(int state_0, Object objValue) {
        if (((state_0 & 0b1)) == 0 /* is-not-active next(VirtualFrame, JSIteratorHelperObject) */ && (objValue instanceof JSIteratorHelperObject)) {
            return false;
        }
        return true;
    }

    @Override
    protected Object execute(VirtualFrame frameValue, Object objValue) {
        int state_0 = state_0_;
        // A zero state means nothing is specialized yet, so both checks are skipped.
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active next(VirtualFrame, JSIteratorHelperObject) */ && objValue instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject thisValue_ = (JSIteratorHelperObject) objValue;
                return this.next(frameValue, thisValue_);
            }
            // When next is active, helper objects already returned above, so the guard passes and
            // only other receivers reach incompatibleReceiver.
            if ((state_0 & 0b10) != 0 /* is-active incompatibleReceiver(Object) */ &&
                            fallbackGuard_(state_0, objValue)) {
                return incompatibleReceiver((objValue));
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, objValue);
    }

    private Object executeAndSpecialize(VirtualFrame frameValue, Object objValue) {
        int state_0 = state_0_;
        // Every receiver that is not a JSIteratorHelperObject takes the fallback below, so this
        // method has no failing case.
        if (objValue instanceof JSIteratorHelperObject) {
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active next(VirtualFrame, JSIteratorHelperObject) */;
            JSIteratorHelperObject thisValue_ = (JSIteratorHelperObject) objValue;
            return this.next(frameValue, thisValue_);
        }
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatibleReceiver(Object) */;
        return incompatibleReceiver((objValue));
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & state_0 - 1) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Entry 0 holds 0, followed by one array of name and active flag per specialization;
        // neither has cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] nextData = new Object[3];
        nextData[0] = "next";
        if ((state_0 & 0b1) != 0 /* is-active next(VirtualFrame, JSIteratorHelperObject) */) {
            nextData[1] = (byte) (0b1);
        }
        if (nextData[1] == null) {
            nextData[1] = (byte) (0b0);
        }
        data[1] = nextData;
        Object[] incompatibleReceiverData = new Object[3];
        incompatibleReceiverData[0] = "incompatibleReceiver";
        if ((state_0 & 0b10) != 0 /* is-active incompatibleReceiver(Object) */) {
            incompatibleReceiverData[1] = (byte) (0b1);
        }
        if (incompatibleReceiverData[1] == null) {
            incompatibleReceiverData[1] = (byte) (0b0);
        }
        data[2] = incompatibleReceiverData;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorDropNode.IteratorDropNextNode create(JSContext context) {
        return new IteratorPrototypeBuiltinsFactory$IteratorDropNodeGen$IteratorDropNextNodeGen(context);
    }

}
