/*
 * Runs the map builtin as a node whose two argument children are evaluated on each call, then
 * dispatches on whether the second value passes isCallable: map when it does, unsupported when it
 * does not. state_0_ holds one bit per path, set only in executeAndSpecialize after compiled code
 * is invalidated. execute checks both bits, so either path, once seen, runs without another
 * transfer. executeVoid reuses execute and drops its result.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorMapNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorMapNodeGen extends IteratorPrototypeBuiltins.IteratorMapNode implements Introspection.Provider {

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;

    /**
     * Bit 0 marks map as active and bit 1 marks unsupported; the word holds nothing else, so
     * getCost needs no mask.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorMapNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Entries missing from a null or short array leave the child null.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // A new array is built on each call, so callers may change it without touching the node's
        // own children.
        return new JavaScriptNode[] {arguments0_, arguments1_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        // A zero state skips both guards and goes straight to specialization on the first call.
        if (state_0 != 0 /* is-active */) {
            // With state 0b11 and a non-callable value, isCallable runs in both guards before
            // unsupported is chosen.
            if ((state_0 & 0b1) != 0 /* is-active map */ && isCallable(arguments1Value_)) {
                return map(arguments0Value_, arguments1Value_);
            }
            if ((state_0 & 0b10) != 0 /* is-active unsupported */ && !(isCallable(arguments1Value_))) {
                return unsupported(arguments0Value_, arguments1Value_);
            }
        }
        // Reached on the first call or when the value's kind matches no active path, for example a
        // callable second argument while only unsupported (0b10) is set.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value) {
        int state_0 = state_0_;
        if (isCallable(arguments1Value)) {
            // The bit is set before map runs, so it stays set even if map throws.
            this.state_0_ = state_0 = state_0 | 0b1 /* add-active map */;
            return map(arguments0Value, arguments1Value);
        }
        if (!(isCallable(arguments1Value))) {
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active unsupported */;
            // Here unsupported's result is returned as the node's value rather than null.
            return unsupported(arguments0Value, arguments1Value);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arguments0Value, arguments1Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // For example, 0b01 & 0b00 = 0 gives MONOMORPHIC, and 0b11 & 0b10 = 0b10 gives
            // POLYMORPHIC.
            if ((state_0 & (state_0 - 1)) == 0 /* at most one of map, unsupported */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Result layout: 0, then a name and a byte 1 or 0 for map and for unsupported, with no
        // cached data.
        Object[] introspectionInfo = new Object[3];
        introspectionInfo[0] = 0;
        int state_0 = this.state_0_;
        Object[] mapCachedData = new Object[3];
        mapCachedData[0] = "map";
        if ((state_0 & 0b1) != 0) {
            mapCachedData[1] = (byte) 1;
        }
        if (mapCachedData[1] == null) {
            mapCachedData[1] = (byte) 0;
        }
        introspectionInfo[1] = mapCachedData;
        Object[] unsupportedCachedData = new Object[3];
        unsupportedCachedData[0] = "unsupported";
        if ((state_0 & 0b10) != 0) {
            unsupportedCachedData[1] = (byte) 1;
        }
        if (unsupportedCachedData[1] == null) {
            unsupportedCachedData[1] = (byte) 0;
        }
        introspectionInfo[2] = unsupportedCachedData;
        return Introspection.Provider.create(introspectionInfo);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorMapNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // The JSContext and builtin go to the superclass, and the argument nodes become the
        // children.
        return new IteratorPrototypeBuiltinsFactory$IteratorMapNodeGen(context, builtin, arguments);
    }
}
