/*
 * Picks the behavior of the map helper's next step from the receiver's Java type: a
 * JSIteratorHelperObject goes to next along with the frame, and any other value goes to
 * incompatibleReceiver. The two bits of state_0_ record which paths have been taken. execute tries
 * them in order and defers to executeAndSpecialize, which sets a bit and runs the chosen path,
 * when neither fits.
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

@GeneratedBy(IteratorPrototypeBuiltins.IteratorMapNode.IteratorMapNextNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorMapNodeGen$IteratorMapNextNodeGen extends IteratorPrototypeBuiltins.IteratorMapNode.IteratorMapNextNode implements Introspection.Provider {

    /**
     * Bit 0 is next and bit 1 is incompatibleReceiver; no other data shares this word.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorMapNodeGen$IteratorMapNextNodeGen(JSContext context) {
        super(context);
    }

    /**
     * Returns false only while next is inactive and the value is a JSIteratorHelperObject, so such
     * a receiver is never taken by incompatibleReceiver and instead reaches executeAndSpecialize
     * to activate next; for example, state 0b10 with a helper object gives false, and the node
     * moves to 0b11.
     */
    private boolean fallbackGuard_(int state, Object objVal) {
        if ((state & 0b1) == 0 /* is-not next */ && (objVal instanceof JSIteratorHelperObject)) {
            return false;
        }
        return true;
    }

    @Override
    protected Object execute(VirtualFrame frameValue, Object objValue) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active next */ && objValue instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject objValue1 = (JSIteratorHelperObject) objValue;
                return next(frameValue, objValue1);
            }
            // With state 0b11, a non-helper value fails the first check and the guard returns
            // true, so it goes to incompatibleReceiver.
            if ((state_0 & 0b10) != 0 /* is-active incompatibleReceiver */ && fallbackGuard_(state_0, objValue)) {
                return incompatibleReceiver(objValue);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, objValue);
    }

    private Object executeAndSpecialize(VirtualFrame frameValue, Object objValue) {
        int state_0 = state_0_;
        if (objValue instanceof JSIteratorHelperObject) {
            JSIteratorHelperObject objValue1_ = (JSIteratorHelperObject) objValue;
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active next */;
            return next(frameValue, objValue1_);
        }
        // Every value that is not a JSIteratorHelperObject lands here, so this method always picks
        // a path.
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatibleReceiver */;
        return incompatibleReceiver(objValue);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // With no other bits in the state, state & (state - 1) is zero exactly when one bit is
            // set: 0b01 or 0b10 give MONOMORPHIC, and 0b11 gives POLYMORPHIC.
            if ((state_0 & (state_0 - 1)) == 0 /* at most one of next, incompatibleReceiver */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and each later slot holds a name and a byte 1 or 0 for whether that path
        // is active; no cached data is kept for either path.
        Object[] introspectionInfo = new Object[3];
        introspectionInfo[0] = 0;
        int state_0 = this.state_0_;
        Object[] nextCachedData = new Object[3];
        nextCachedData[0] = "next";
        if ((state_0 & 0b1) != 0) {
            nextCachedData[1] = (byte) 1;
        }
        if (nextCachedData[1] == null) {
            nextCachedData[1] = (byte) 0;
        }
        introspectionInfo[1] = nextCachedData;
        Object[] incompatibleReceiverCachedData = new Object[3];
        incompatibleReceiverCachedData[0] = "incompatibleReceiver";
        if ((state_0 & 0b10) != 0) {
            incompatibleReceiverCachedData[1] = (byte) 1;
        }
        if (incompatibleReceiverCachedData[1] == null) {
            incompatibleReceiverCachedData[1] = (byte) 0;
        }
        introspectionInfo[2] = incompatibleReceiverCachedData;
        return Introspection.Provider.create(introspectionInfo);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorMapNode.IteratorMapNextNode create(JSContext context) {
        return new IteratorPrototypeBuiltinsFactory$IteratorMapNodeGen$IteratorMapNextNodeGen(context);
    }
}
