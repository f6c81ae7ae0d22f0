/*
 * Handles a next call on the helper object used by take, splitting on whether the receiver is a
 * JSIteratorHelperObject. Such receivers go to next together with the frame, and every other value
 * goes to incompatibleReceiver. Bit 0 of state_0_ marks the next path as seen and bit 1 the
 * incompatibleReceiver path. execute tries them in that order; when neither applies, it drops to
 * the interpreter, where executeAndSpecialize sets the bit for the value's kind and runs that
 * path.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSIteratorHelperObject;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorTakeNode.IteratorTakeNextNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorTakeNodeGen$IteratorTakeNextNodeGen extends IteratorPrototypeBuiltins.IteratorTakeNode.IteratorTakeNextNode implements Introspection.Provider {

    /**
     * Only bits 0 and 1 are used; zero means no call has been specialized yet.
     */
    @CompilationFinal private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorTakeNodeGen$IteratorTakeNextNodeGen(JSContext context) {
        super(context);
    }

    @Override
    protected Object execute(VirtualFrame frameValue, Object arg0Value) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-state_0 next(Object, JSIteratorHelperObject) || incompatibleReceiver(Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active next(Object, JSIteratorHelperObject) */ && arg0Value instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject arg0Value1_ = (JSIteratorHelperObject) arg0Value;
                return next(frameValue, arg0Value1_);
            }
            // The guard keeps a helper object out of incompatibleReceiver while next is still
            // inactive, so that object reaches executeAndSpecialize and activates next instead.
            if ((state_0 & 0b10) != 0 /* is-active incompatibleReceiver(Object) */ && fallbackGuard_(state_0, arg0Value)) {
                return incompatibleReceiver(arg0Value);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, arg0Value);
    }

    private Object executeAndSpecialize(VirtualFrame frameValue, Object arg0Value) {
        int state_0 = state_0_;
        if (arg0Value instanceof JSIteratorHelperObject) {
            JSIteratorHelperObject arg0Value1_ = (JSIteratorHelperObject) arg0Value;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active next(Object, JSIteratorHelperObject) */;
            return next(frameValue, arg0Value1_);
        }
        // Reached for any value that is not a JSIteratorHelperObject, null included, since
        // instanceof is false for null.
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatibleReceiver(Object) */;
        return incompatibleReceiver(arg0Value);
    }

    private boolean fallbackGuard_(int state_0, Object arg0Value) {
        // Returns false only when next is inactive and the value is a helper object. For example,
        // state 0b10 with a helper object gives false, while state 0b11 gives true, because the
        // next check above has already taken such an object.
        if ((state_0 & 0b1) == 0 /* is-not-active next(Object, JSIteratorHelperObject) */ && (arg0Value instanceof JSIteratorHelperObject)) {
            return false;
        }
        return true;
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // Clearing the lowest bit leaves zero for a single path: 0b01 or 0b10 give
            // MONOMORPHIC, while 0b11 gives 0b10 and POLYMORPHIC.
            if ((state_0 & state_0 - 1) == 0 /* is-single-active next(Object, JSIteratorHelperObject) || incompatibleReceiver(Object) */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorTakeNode.IteratorTakeNextNode create(JSContext context) {
        return new IteratorPrototypeBuiltinsFactory$IteratorTakeNodeGen$IteratorTakeNextNodeGen(context);
    }

    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] nextData = new Object[3];
        nextData[0] = "next";
        if ((state_0 & 0b1) != 0 /* is-active next(Object, JSIteratorHelperObject) */) {
            nextData[1] = (byte) 1;
        }
        if (nextData[1] == null) {
            nextData[1] = (byte) 0;
        }
        data[1] = nextData;
        Object[] incompatibleReceiverData = new Object[3];
        incompatibleReceiverData[0] = "incompatibleReceiver";
        if ((state_0 & 0b10) != 0 /* is-active incompatibleReceiver(Object) */) {
            incompatibleReceiverData[1] = (byte) 1;
        }
        if (incompatibleReceiverData[1] == null) {
            incompatibleReceiverData[1] = (byte) 0;
        }
        data[2] = incompatibleReceiverData;
        return Introspection.Provider.create(data);
    }
}
