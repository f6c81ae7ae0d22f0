/*
 * Runs the reduce builtin as a node with three argument children: the second must pass isCallable
 * to reach reduce and fail it to reach incompatible, and in both cases the third value must be a
 * Java Object[]. state_0_ keeps one bit per path plus one bit for an inlined LongToIntOrDoubleNode
 * that is handed to reduce. The fast paths in execute and executeVoid read those bits. Anything
 * else goes through executeAndSpecialize after compiled code is invalidated, and a third value
 * that is not an Object[] ends in UnsupportedSpecializationException.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.LongToIntOrDoubleNode;
import com.oracle.truffle.js.nodes.cast.LongToIntOrDoubleNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(IteratorPrototypeBuiltins.IteratorReduceNode.class)
public final class IteratorPrototypeBuiltinsFactory$IteratorReduceNodeGen extends IteratorPrototypeBuiltins.IteratorReduceNode implements Introspection.Provider {

    /**
     * Handle onto state_0_ so that the inlined node can keep its state in this node's word.
     */
    private static final InlineSupport.StateField STATE_0_IteratorReduceNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The LongToIntOrDoubleNode used by reduce has no field of its own here; it owns one bit of
     * state_0_ starting at bit 2, above the two path flags.
     */
    private static final LongToIntOrDoubleNode INLINED_REDUCE_COUNTER_TO_J_S_NUMBER_ = LongToIntOrDoubleNodeGen.inline(InlineSupport.InlineTarget.create(LongToIntOrDoubleNode.class, IteratorPrototypeBuiltinsFactory$IteratorReduceNodeGen.STATE_0_IteratorReduceNode_UPDATER.subUpdater(2, 1)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;

    /**
     * Bit 0 is reduce, bit 1 is incompatible, and bit 2 belongs to the inlined node; the path bits
     * are only ever added.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private IteratorPrototypeBuiltinsFactory$IteratorReduceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
        // Each child past the end of a null or short array stays null.
        this.arguments2_ = arguments != null && arguments.length > 2 ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_, arguments1_, arguments2_};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        // The pattern match both tests and casts the third value, so reduce always gets an
        // Object[]; because of the && order, isCallable runs only once the first two tests pass.
        if ((state_0 & 0b1) != 0 /* is-active reduce */ && arguments2Value_ instanceof Object[] arguments2Value && isCallable(arguments1Value_)) {
            return reduce(arguments0Value_, arguments1Value_, arguments2Value, INLINED_REDUCE_COUNTER_TO_J_S_NUMBER_);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // Handing the whole call to execute before the children run here keeps each child from
        // being evaluated twice.
        if ((state_0 & 0b1) != 0 /* is-active reduce */) {
            execute(frameValue);
            return;
        }
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        // The same Object[] condition applies to incompatible, so a non-array third value falls
        // through to specialization even with the flag set.
        if ((state_0 & 0b10) != 0 /* is-active incompatible */ && arguments2Value_ instanceof Object[] arguments2Value && !(isCallable(arguments1Value_))) {
            incompatible(arguments0Value_, arguments1Value_, arguments2Value);
            return;
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        // The tests are repeated per path because each path has its own guard pair; a callable
        // function with an Object[] stops at reduce and never reaches the second check.
        if (arguments2Value instanceof Object[]) {
            Object[] arguments2Value1_ = (Object[]) arguments2Value;
            if (isCallable(arguments1Value)) {
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active reduce */;
                return reduce(arguments0Value, arguments1Value, arguments2Value1_, INLINED_REDUCE_COUNTER_TO_J_S_NUMBER_);
            }
        }
        if (arguments2Value instanceof Object[]) {
            Object[] arguments2Value3 = (Object[]) arguments2Value;
            if (!(isCallable(arguments1Value))) {
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active incompatible */;
                // incompatible yields no value, so execute returns null on this path.
                incompatible(arguments0Value, arguments1Value, arguments2Value3);
                return null;
            }
        }
        // A third value that is not an Object[], such as null, fails both instanceof tests and
        // ends here, reporting the three child nodes and their values.
        throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_, this.arguments2_}, arguments0Value, arguments1Value, arguments2Value);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // The mask 0b11 leaves out the inlined node's bit 2: 0b100 is UNINITIALIZED, 0b101 is
        // MONOMORPHIC, and 0b111 reduces to 0b11 & 0b10 = 0b10, so POLYMORPHIC.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* at most one of reduce, incompatible */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0; slots 1 and 2 describe reduce and incompatible as a name, a byte 1 or 0
        // for active, and, for an active reduce only, a list holding the inlined node.
        Object[] introspectionInfo = new Object[3];
        introspectionInfo[0] = 0;
        int state_0 = this.state_0_;
        Object[] reduceCachedData = new Object[3];
        reduceCachedData[0] = "reduce";
        if ((state_0 & 0b1) != 0) {
            reduceCachedData[1] = (byte) 1;
            ArrayList<Object> inlinedNodes_ = new ArrayList<>();
            inlinedNodes_.add(Arrays.asList(new Object[] {INLINED_REDUCE_COUNTER_TO_J_S_NUMBER_}));
            reduceCachedData[2] = inlinedNodes_;
        }
        if (reduceCachedData[1] == null) {
            reduceCachedData[1] = (byte) 0;
        }
        introspectionInfo[1] = reduceCachedData;
        Object[] incompatibleCachedData = new Object[3];
        incompatibleCachedData[0] = "incompatible";
        if ((state_0 & 0b10) != 0) {
            incompatibleCachedData[1] = (byte) 1;
        }
        if (incompatibleCachedData[1] == null) {
            incompatibleCachedData[1] = (byte) 0;
        }
        introspectionInfo[2] = incompatibleCachedData;
        return Introspection.Provider.create(introspectionInfo);
    }

    @NeverDefault
    public static IteratorPrototypeBuiltins.IteratorReduceNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        // Each call returns a new node holding the given context, builtin and argument nodes.
        return new IteratorPrototypeBuiltinsFactory$IteratorReduceNodeGen(context, builtin, arguments);
    }
}
