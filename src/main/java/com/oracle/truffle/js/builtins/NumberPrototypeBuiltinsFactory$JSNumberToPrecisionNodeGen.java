/*
 * Implements the JavaScript Number.prototype.toPrecision builtin as a self-specializing node: each
 * call evaluates the receiver and precision argument nodes, then tries the specializations already
 * enabled in state_0_, in a fixed order. A miss drops to the interpreter, where
 * executeAndSpecialize picks the first case whose guards hold, enables its bit and runs it. The
 * cases are a JSNumberObject receiver, a primitive number, a foreign object, and everything else,
 * each except the last split by whether the precision is undefined. Foreign receivers keep up to
 * five cached InteropLibrary entries before switching to one uncached library. The toStringNode
 * and toNumberNode children are shared by every case that needs them.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToNumberNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSNumberObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Registered specialization bits in state_0_: 0b1 toPrecisionUndefined, 0b10 toPrecision, 0b100
 * primitive undefined, 0b1000 primitive, 0b10000 and 0b100000 cached and uncached foreign
 * undefined, 0b1000000 and 0b10000000 cached and uncached foreign, 0b100000000 toPrecisionOther.
 * Bit 9 belongs to the inlined error profile, and state_1_ bits 0 to 6 belong to the inlined
 * IsNumberNode.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberToPrecisionNode.class)
public final class NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen extends NumberPrototypeBuiltins.JSNumberToPrecisionNode implements Introspection.Provider {

    /**
     * Field handles that let inlined profiles and nodes keep their state inside this node's int
     * fields instead of in separate objects.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    /**
     * Atomic accessors for the heads of the two foreign-object cache lists, used for volatile
     * reads and compare-and-set when a new entry is prepended.
     */
    static final InlineSupport.ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data> TO_PRECISION_FOREIGN_OBJECT_UNDEFINED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toPrecisionForeignObjectUndefined0_cache", NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data.class);
    static final InlineSupport.ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data> TO_PRECISION_FOREIGN_OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toPrecisionForeignObject0_cache", NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data.class);

    /**
     * Compilation-final bit sets: compiled code treats them as constants, so any change must be
     * preceded by deoptimizing, as execute does before executeAndSpecialize.
     */
    @InlineSupport.UnsafeAccessedField @CompilerDirectives.CompilationFinal private int state_0_;
    @InlineSupport.UnsafeAccessedField @CompilerDirectives.CompilationFinal private int state_1_;
    /**
     * Child nodes that produce the receiver (this value) and the precision argument; both are
     * evaluated on every call before any guard is checked.
     */
    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    /**
     * Shared conversion children, created lazily by the first specialization that needs them and
     * reused by all others; a null value means not yet created, so the creator must never yield
     * null.
     */
    @Node.Child private JSToStringNode toStringNode;
    @Node.Child private JSToNumberNode toNumberNode;
    /**
     * Branch profile for error paths, stored in bit 9 of state_0_, which lies outside the
     * 0b111111111 mask used for specialization bits.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(9, 1)));
    /**
     * Number check for primitive receivers, keeping its own state in the low seven bits of
     * state_1_.
     */
    private static final IsNumberNode INLINED_IS_NUMBER = IsNumberNodeGen.inline(InlineSupport.InlineTarget.create(IsNumberNode.class, STATE_1_UPDATER.subUpdater(0, 7)));
    /**
     * Heads of singly linked lists, one entry per InteropLibrary that accepted a foreign receiver;
     * each list holds at most five entries before the uncached form takes over.
     */
    @InlineSupport.UnsafeAccessedField @Node.Child private NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data toPrecisionForeignObjectUndefined0_cache;
    @InlineSupport.UnsafeAccessedField @Node.Child private NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data toPrecisionForeignObject0_cache;

    /**
     * Private so that instances are made through create; the context and builtin go to the
     * superclass.
     */
    private NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // A null or short arguments array leaves the matching child null rather than failing here.
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1_ = arguments != null && arguments.length > 1 ? arguments[1] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a new array on each call, so callers can change it without touching this node's
        // children.
        return new JavaScriptNode[] { arguments0_, arguments1_ };
    }

    /**
     * Loop unrolling lets the partial evaluator flatten the walks over the foreign caches, which
     * hold at most five entries each.
     */
    @ExplodeLoop
    @Override
    public Object execute(VirtualFrame frameValue) {
        // One read of the state keeps every check in this call consistent, even if another thread
        // specializes the node at the same time.
        int stateSnapshot_ = state_0_;
        // Both arguments are evaluated before dispatch, so any side effects of argument evaluation
        // happen even when the call ends up specializing.
        Object arg0Value_ = this.arguments0_.execute(frameValue);
        Object arg1Value_ = this.arguments1_.execute(frameValue);
        // Zero here means nothing has been specialized yet, so control goes straight to
        // executeAndSpecialize.
        if ((stateSnapshot_ & 0b111111111) != 0 /* is-active any specialization */) {
            // The first two bits cover only JSNumberObject receivers; the cast is reused by both
            // branches below.
            if ((stateSnapshot_ & 0b11) != 0 /* is-active toPrecisionUndefined || toPrecision */ && arg0Value_ instanceof JSNumberObject) {
                JSNumberObject arg0Value_1 = (JSNumberObject) arg0Value_;
                // The shared child is re-checked for null because a set bit alone does not show
                // that this thread sees the stored child.
                if ((stateSnapshot_ & 0b1) != 0 /* is-active toPrecisionUndefined(JSNumberObject, Object, JSToStringNode) */) {
                    JSToStringNode toStringNode__ = this.toStringNode;
                    if (toStringNode__ != null) {
                        if (JSGuards.isUndefined(arg1Value_)) {
                                return toPrecisionUndefined(arg0Value_1, arg1Value_, toStringNode__);
                        }
                    }
                }
                if ((stateSnapshot_ & 0b10) != 0 /* is-active toPrecision(JSNumberObject, Object, JSToNumberNode, InlinedBranchProfile) */) {
                    JSToNumberNode toNumberNode_ = this.toNumberNode;
                    if (toNumberNode_ != null) {
                        if (!(JSGuards.isUndefined(arg1Value_))) {
                                return toPrecision(arg0Value_1, arg1Value_, toNumberNode_, INLINED_ERROR_BRANCH);
                        }
                    }
                }
            }
            // Mask 0b111111100 covers bits 2 to 8, every case except the two JSNumberObject ones,
            // so a node used only with number objects skips this whole block.
            if ((stateSnapshot_ & 0b111111100) != 0 /* is-active primitive, foreign object or other specializations */) {
                if ((stateSnapshot_ & 0b100) != 0 /* is-active toPrecisionPrimitiveUndefined(Object, Object, IsNumberNode, JSToStringNode) */) {
                    JSToStringNode toStringNode__1 = this.toStringNode;
                    if (toStringNode__1 != null) {
                        // Both primitive branches reuse the inlined number check with this node as
                        // the state holder, because its state lives in state_1_.
                        if (INLINED_IS_NUMBER.execute(this, arg0Value_)) {
                            if (JSGuards.isUndefined(arg1Value_)) {
                                        return NumberPrototypeBuiltins.JSNumberToPrecisionNode.toPrecisionPrimitiveUndefined(arg0Value_, arg1Value_, INLINED_IS_NUMBER, toStringNode__1);
                            }
                        }
                    }
                }
                if ((stateSnapshot_ & 0b1000) != 0 /* is-active toPrecisionPrimitive(Object, Object, IsNumberNode, JSToNumberNode, InlinedBranchProfile) */) {
                    JSToNumberNode toNumberNode_1 = this.toNumberNode;
                    if (toNumberNode_1 != null) {
                        if (INLINED_IS_NUMBER.execute(this, arg0Value_)) {
                            if (!(JSGuards.isUndefined(arg1Value_))) {
                                    return toPrecisionPrimitive(arg0Value_, arg1Value_, INLINED_IS_NUMBER, toNumberNode_1, INLINED_ERROR_BRANCH);
                            }
                        }
                    }
                }
                // Foreign undefined-precision receivers: first the cached list (bit 4), then the
                // uncached form (bit 5). Bit 4 is cleared when bit 5 is set, so at most one of
                // these is active.
                if ((stateSnapshot_ & 0b110000) != 0 /* is-active cached or uncached toPrecisionForeignObjectUndefined */) {
                    if ((stateSnapshot_ & 0b10000) != 0 /* is-active toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary) */) {
                        // The first entry is unrolled out of the loop; every entry repeats the
                        // same guards, and the first library whose accepts holds serves the call.
                        NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data s3_ = this.toPrecisionForeignObjectUndefined0_cache;
                        if (s3_ != null) {
                            JSToStringNode toString0Node__ = this.toStringNode;
                            if (toString0Node__ != null) {
                                if (s3_.interop_.accepts(arg0Value_)) {
                                    if ((JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                                        if (JSGuards.isUndefined(arg1Value_)) {
                                                return toPrecisionForeignObjectUndefined(arg0Value_, arg1Value_, toString0Node__, s3_.interop_);
                                        }
                                    }
                                }
                            }
                            // The remaining entries are walked in list order; if no entry accepts
                            // the receiver, control falls through to the later cases and finally
                            // to specialization.
                            s3_ = s3_.next_;
                            while (s3_ != null) {
                                toString0Node__ = this.toStringNode;
                                if (toString0Node__ != null) {
                                    if (s3_.interop_.accepts(arg0Value_)) {
                                        if ((JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                                            if (JSGuards.isUndefined(arg1Value_)) {
                                                    return toPrecisionForeignObjectUndefined(arg0Value_, arg1Value_, toString0Node__, s3_.interop_);
                                            }
                                        }
                                    }
                                }
                                s3_ = s3_.next_;
                            }
                        }
                    }
                    // The uncached form needs only the guard, since it asks for a library for each
                    // receiver on every call.
                    if ((stateSnapshot_ & 0b100000) != 0 /* is-active uncached toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary) */) {
                        JSToStringNode toStringNode0_;
                        toStringNode0_ = this.toStringNode;
                        if (toStringNode0_ != null) {
                            if ((JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                                if (JSGuards.isUndefined(arg1Value_)) {
                                            // Runs behind a boundary so the uncached library
                                            // lookup and call stay out of compiled code.
                                            return toPrecisionForeignObjectUndefined1Boundary(stateSnapshot_, arg0Value_, arg1Value_, toStringNode0_);
                                }
                            }
                        }
                    }
                }
                // Same two-level scheme as above for receivers whose precision is defined: cached
                // list under bit 6, uncached under bit 7.
                if ((stateSnapshot_ & 0b11000000) != 0 /* is-active cached or uncached toPrecisionForeignObject */) {
                    if ((stateSnapshot_ & 0b1000000) != 0 /* is-active toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary) */) {
                        NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data s8_ = this.toPrecisionForeignObject0_cache;
                        if (s8_ != null) {
                            JSToNumberNode toNumberNode0__ = this.toNumberNode;
                            if (toNumberNode0__ != null) {
                                if (s8_.interop_.accepts(arg0Value_)) {
                                    if ((JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                                        if (!(JSGuards.isUndefined(arg1Value_))) {
                                                return toPrecisionForeignObject(arg0Value_, arg1Value_, this, toNumberNode0__, INLINED_ERROR_BRANCH, s8_.interop_);
                                        }
                                    }
                                }
                            }
                            s8_ = s8_.next_;
                            while (s8_ != null) {
                                toNumberNode0__ = this.toNumberNode;
                                if (toNumberNode0__ != null) {
                                    if (s8_.interop_.accepts(arg0Value_)) {
                                        if ((JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                                            if (!(JSGuards.isUndefined(arg1Value_))) {
                                                    return toPrecisionForeignObject(arg0Value_, arg1Value_, this, toNumberNode0__, INLINED_ERROR_BRANCH, s8_.interop_);
                                            }
                                        }
                                    }
                                }
                                s8_ = s8_.next_;
                            }
                        }
                    }
                    // Reached only once more than five distinct libraries were needed, or a list
                    // was abandoned, for this case.
                    if ((stateSnapshot_ & 0b10000000) != 0 /* is-active uncached toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary) */) {
                        JSToNumberNode toNumberNode0_;
                        toNumberNode0_ = this.toNumberNode;
                        if (toNumberNode0_ != null) {
                            if ((JSGuards.isForeignObjectOrNumber(arg0Value_))) {
                                if (!(JSGuards.isUndefined(arg1Value_))) {
                                        return toPrecisionForeignObject1Boundary(stateSnapshot_, arg0Value_, arg1Value_, toNumberNode0_);
                                }
                            }
                        }
                    }
                }
                // The catch-all case runs only when the receiver is neither a JS number object,
                // nor a number, nor foreign-or-number; those values must be served by an earlier
                // branch.
                if ((stateSnapshot_ & 0b100000000) != 0 /* is-active toPrecisionOther(Object, Object) */) {
                    if ((!(JSGuards.isJSNumber(arg0Value_)))) {
                        if ((!(JSGuards.isNumber(arg0Value_)))) {
                            if ((!(JSGuards.isForeignObjectOrNumber(arg0Value_)))) {
                                return toPrecisionOther(arg0Value_, arg1Value_);
                            }
                        }
                    }
                }
            }
        }
        // Every enabled guard failed, so compiled code is invalidated before the compilation-final
        // state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arg0Value_, arg1Value_);
    }

    /**
     * Keeps the uncached interop work out of compiled code. For the duration of the call this node
     * is made the encapsulating node, so uncached operations can find a location; the previous
     * node is restored in finally, even on exceptions.
     */
    @CompilerDirectives.TruffleBoundary
    private Object toPrecisionForeignObjectUndefined1Boundary(int stateSnapshot_, Object arg0Value, Object arg1Value, JSToStringNode toStringNode0_) {
        // The encapsulating reference is per thread; saving prev_ allows correct nesting when the
        // foreign value calls back into other nodes.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return toPrecisionForeignObjectUndefined(arg0Value, arg1Value, toStringNode0_, NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same boundary pattern as above, for the defined-precision foreign case, passing this node
     * and the shared error profile.
     */
    @CompilerDirectives.TruffleBoundary
    private Object toPrecisionForeignObject1Boundary(int stateSnapshot_, Object arg0Value, Object arg1Value, JSToNumberNode toNumberNode0_) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return toPrecisionForeignObject(arg0Value, arg1Value, this, toNumberNode0_, INLINED_ERROR_BRANCH, NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * The result is dropped; the conversion still runs because its errors and side effects must
     * happen.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Runs in the interpreter only. It tests the cases in the same order as execute, enables the
     * bit of the first whose guards hold and calls it directly. Foreign receivers fill a cached
     * list of up to five libraries, after which the list is dropped for an uncached library.
     * Example: a sixth distinct foreign receiver with undefined precision walks five entries, so
     * count4_ is 5 and no entry is added, and state 0b10000 becomes 0b100000.
     */
    private Object executeAndSpecialize(Object arg0Value, Object arg1Value) {
        int stateSnapshot_ = state_0_;
        // Number objects are sorted first on whether the precision is undefined; the two branches
        // cover all values, so such a receiver never reaches the later cases.
        if (arg0Value instanceof JSNumberObject) {
            JSNumberObject arg0Value_ = (JSNumberObject) arg0Value;
            if (JSGuards.isUndefined(arg1Value)) {
                JSToStringNode toStringNode__ = this.toStringNode;
                if (toStringNode__ == null) {
                    // insert adopts the new child into this node's tree before it is used.
                    toStringNode__ = (JSToStringNode) super.insert((JSToStringNode.create()));
                    if (toStringNode__ == null) {
                        throw new IllegalStateException("Specialization 'toPrecisionUndefined(JSNumberObject, Object, JSToStringNode)' contains a shared cache with name 'toStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    // Re-checked so a child already published by another thread is kept. The fence
                    // makes the inserted child fully visible before its reference is, because
                    // readers in execute take no lock.
                    if (this.toStringNode == null) {
                        VarHandle.storeStoreFence();
                        this.toStringNode = toStringNode__;
                    }
                }
                // The local copy is updated together with the field, so later branches in this
                // call build on the newly set bit.
                this.state_0_ = stateSnapshot_ = stateSnapshot_ | 0b1 /* add-active toPrecisionUndefined(JSNumberObject, Object, JSToStringNode) */;
                return this.toPrecisionUndefined(arg0Value_, arg1Value, toStringNode__);
            }
            if (!(JSGuards.isUndefined(arg1Value))) {
                JSToNumberNode toNumberNode_ = this.toNumberNode;
                if (toNumberNode_ == null) {
                    toNumberNode_ = (JSToNumberNode) super.insert((JSToNumberNode.create()));
                    if (toNumberNode_ == null) {
                        throw new IllegalStateException("Specialization 'toPrecision(JSNumberObject, Object, JSToNumberNode, InlinedBranchProfile)' contains a shared cache with name 'toNumberNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    if (this.toNumberNode == null) {
                        VarHandle.storeStoreFence();
                        this.toNumberNode = toNumberNode_;
                    }
                }
                this.state_0_ = stateSnapshot_ = stateSnapshot_ | 0b10 /* add-active toPrecision(JSNumberObject, Object, JSToNumberNode, InlinedBranchProfile) */;
                return this.toPrecision(arg0Value_, arg1Value, toNumberNode_, INLINED_ERROR_BRANCH);
            }
        }
        // Primitive number receivers, with the same undefined or defined split and the same shared
        // children as the object cases above.
        if (INLINED_IS_NUMBER.execute(this, arg0Value)) {
            if (JSGuards.isUndefined(arg1Value)) {
                JSToStringNode toStringNode__1 = this.toStringNode;
                if (toStringNode__1 == null) {
                    toStringNode__1 = (JSToStringNode) super.insert((JSToStringNode.create()));
                    if (toStringNode__1 == null) {
                        throw new IllegalStateException("Specialization 'toPrecisionPrimitiveUndefined(Object, Object, IsNumberNode, JSToStringNode)' contains a shared cache with name 'toStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    if (this.toStringNode == null) {
                        VarHandle.storeStoreFence();
                        this.toStringNode = toStringNode__1;
                    }
                }
                this.state_0_ = stateSnapshot_ = stateSnapshot_ | 0b100 /* add-active toPrecisionPrimitiveUndefined(Object, Object, IsNumberNode, JSToStringNode) */;
                return NumberPrototypeBuiltins.JSNumberToPrecisionNode.toPrecisionPrimitiveUndefined(arg0Value, arg1Value, INLINED_IS_NUMBER, toStringNode__1);
            }
            if (!(JSGuards.isUndefined(arg1Value))) {
                JSToNumberNode toNumberNode_1 = this.toNumberNode;
                if (toNumberNode_1 == null) {
                    toNumberNode_1 = (JSToNumberNode) super.insert((JSToNumberNode.create()));
                    if (toNumberNode_1 == null) {
                        throw new IllegalStateException("Specialization 'toPrecisionPrimitive(Object, Object, IsNumberNode, JSToNumberNode, InlinedBranchProfile)' contains a shared cache with name 'toNumberNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    if (this.toNumberNode == null) {
                        VarHandle.storeStoreFence();
                        this.toNumberNode = toNumberNode_1;
                    }
                }
                this.state_0_ = stateSnapshot_ = stateSnapshot_ | 0b1000 /* add-active toPrecisionPrimitive(Object, Object, IsNumberNode, JSToNumberNode, InlinedBranchProfile) */;
                return this.toPrecisionPrimitive(arg0Value, arg1Value, INLINED_IS_NUMBER, toNumberNode_1, INLINED_ERROR_BRANCH);
            }
        }
        // Once the uncached foreign form is active, the cached list is never grown again.
        if ((stateSnapshot_ & 0b100000) == 0 /* is-not-active uncached toPrecisionForeignObjectUndefined */) {
            // retried whenever another thread changed the cache list concurrently
            while (true) {
                int count4_ = 0;
                // The head is read with a volatile read and kept as the original for the
                // compare-and-set below; if another thread prepends in between, the set fails and
                // the whole search repeats.
                NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data s3_ = TO_PRECISION_FOREIGN_OBJECT_UNDEFINED0_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data s3_original_ = s3_;
                // Looks for an existing entry whose library accepts the receiver; count4_ ends at
                // the list length when none matches.
                for (; s3_ != null; s3_ = s3_.next_) {
                    if (this.toStringNode != null) {
                        if (s3_.interop_.accepts(arg0Value)) {
                            if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
                                if (JSGuards.isUndefined(arg1Value)) {
                                    break;
                                }
                            }
                        }
                    }
                    // Counts only entries that were passed over, so a match leaves the loop before
                    // the limit matters.
                    count4_++;
                }
                if (s3_ == null) {
                    if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
                        if (JSGuards.isUndefined(arg1Value)) {
                            // At most five entries: with count4_ at 0 to 4 a new one is added, and
                            // at 5 s3_ stays null and control moves to the uncached form.
                            if (count4_ < 5) {
                                // The new entry is built from the head read above and adopted into
                                // the tree before its library is inserted into it.
                                s3_ = super.insert(new NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data(s3_original_));
                                JSToStringNode toString0Node_ = this.toStringNode;
                                // The shared string child is created here only if no other case
                                // made it, and is adopted by the new entry rather than by this
                                // node.
                                if (toString0Node_ == null) {
                                    toString0Node_ = s3_.insert((JSToStringNode.create()));
                                    if (toString0Node_ == null) {
                                        throw new IllegalStateException("Specialization 'toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary)' contains a shared cache with name 'toStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                    }
                                    if (this.toStringNode == null) {
                                        this.toStringNode = toString0Node_;
                                    }
                                }
                                // A cached library is made for this receiver and stays valid only
                                // for values it accepts, which execute checks on every later call.
                                InteropLibrary interop = s3_.insert((NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(arg0Value)));
                                Objects.requireNonNull(interop, "Specialization 'toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s3_.interop_ = interop;
                                // Publishes the new head only if it is still the one read; on
                                // failure the loop retries from a fresh read.
                                if (!TO_PRECISION_FOREIGN_OBJECT_UNDEFINED0_CACHE_UPDATER.compareAndSet(this, s3_original_, s3_)) {
                                    continue;
                                }
                                // The bit is set only after a successful publish, so execute never
                                // sees the bit with an unpublished list.
                                stateSnapshot_ = stateSnapshot_ | 0b10000 /* add-active toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary) */;
                                this.state_0_ = stateSnapshot_;
                            }
                        }
                    }
                }
                // Either a matching entry or the newly added one serves the call; a null here
                // means the limit was hit or the guards failed.
                if (s3_ != null) {
                    return toPrecisionForeignObjectUndefined(arg0Value, arg1Value, this.toStringNode, s3_.interop_);
                }
                // Leaves the retry loop; the uncached form or later cases come next.
                break;
            }
        }
        // This node is made the encapsulating node while the uncached library is used, and the
        // previous one is restored in finally.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
                if (JSGuards.isUndefined(arg1Value)) {
                    JSToStringNode toStringNode0_;
                    toStringNode0_ = this.toStringNode;
                    if (toStringNode0_ == null) {
                        toStringNode0_ = (JSToStringNode) super.insert((JSToStringNode.create()));
                        if (toStringNode0_ == null) {
                            throw new IllegalStateException("Specialization 'toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary)' contains a shared cache with name 'toStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        if (this.toStringNode == null) {
                            VarHandle.storeStoreFence();
                            this.toStringNode = toStringNode0_;
                        }
                    }
                    // A shared library that works for any receiver replaces the per-receiver
                    // cached ones.
                    InteropLibrary interop = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
                    // The cached list is dropped and its bit cleared: 0xffffffef clears bit 4
                    // (0b10000), then bit 5 is set, so the two foreign undefined forms are never
                    // both active.
                    this.toPrecisionForeignObjectUndefined0_cache = null;
                    this.state_0_ = stateSnapshot_ = stateSnapshot_ & 0xffffffef /* remove-active toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary) */;
                    stateSnapshot_ |= 0b100000 /* add-active uncached toPrecisionForeignObjectUndefined(Object, Object, JSToStringNode, InteropLibrary) */;
                    this.state_0_ = stateSnapshot_;
                    return toPrecisionForeignObjectUndefined(arg0Value, arg1Value, toStringNode0_, interop);
                }
            }
        } finally {
            encapsulating_.set(prev_);
        }
        // Defined-precision foreign receivers follow the same bounded, lock-free cache scheme as
        // the undefined case above, under bits 6 and 7.
        if ((stateSnapshot_ & 0b10000000) == 0 /* is-not-active uncached toPrecisionForeignObject */) {
            // retried whenever another thread changed the cache list concurrently
            while (true) {
                int count9_ = 0;
                NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data s8_ = TO_PRECISION_FOREIGN_OBJECT0_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data s8_original_ = s8_;
                for (; s8_ != null; s8_ = s8_.next_) {
                    if (this.toNumberNode != null) {
                        if (s8_.interop_.accepts(arg0Value)) {
                            if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
                                if (!(JSGuards.isUndefined(arg1Value))) {
                                    break;
                                }
                            }
                        }
                    }
                    count9_++;
                }
                if (s8_ == null) {
                    if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
                        if (!(JSGuards.isUndefined(arg1Value))) {
                            // The same limit of five entries; a sixth library is not added to the
                            // list.
                            if (count9_ < 5) {
                                s8_ = super.insert(new NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data(s8_original_));
                                JSToNumberNode toNumberNode0_ = this.toNumberNode;
                                if (toNumberNode0_ == null) {
                                    toNumberNode0_ = s8_.insert((JSToNumberNode.create()));
                                    if (toNumberNode0_ == null) {
                                        throw new IllegalStateException("Specialization 'toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary)' contains a shared cache with name 'toNumberNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                    }
                                    if (this.toNumberNode == null) {
                                        this.toNumberNode = toNumberNode0_;
                                    }
                                }
                                InteropLibrary interop = s8_.insert((NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(arg0Value)));
                                Objects.requireNonNull(interop, "Specialization 'toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s8_.interop_ = interop;
                                // A lost race with another thread restarts the search, because the
                                // list that was read may now already hold a matching entry.
                                if (!TO_PRECISION_FOREIGN_OBJECT0_CACHE_UPDATER.compareAndSet(this, s8_original_, s8_)) {
                                    continue;
                                }
                                stateSnapshot_ = stateSnapshot_ | 0b1000000 /* add-active toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary) */;
                                this.state_0_ = stateSnapshot_;
                            }
                        }
                    }
                }
                if (s8_ != null) {
                    // Reads the shared field because the number child may have been created just
                    // above or by another thread.
                    return toPrecisionForeignObject(arg0Value, arg1Value, this, this.toNumberNode, INLINED_ERROR_BRANCH, s8_.interop_);
                }
                break;
            }
        }
        // Uncached defined-precision foreign path, entered when the list is full or the cached
        // form was never usable.
        EncapsulatingNodeReference encapsulating1_ = EncapsulatingNodeReference.getCurrent();
        Node prev1_ = encapsulating1_.set(this);
        try {
            if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
                if (!(JSGuards.isUndefined(arg1Value))) {
                    JSToNumberNode toNumberNode0_;
                    toNumberNode0_ = this.toNumberNode;
                    if (toNumberNode0_ == null) {
                        toNumberNode0_ = (JSToNumberNode) super.insert((JSToNumberNode.create()));
                        if (toNumberNode0_ == null) {
                            throw new IllegalStateException("Specialization 'toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary)' contains a shared cache with name 'toNumberNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        if (this.toNumberNode == null) {
                            VarHandle.storeStoreFence();
                            this.toNumberNode = toNumberNode0_;
                        }
                    }
                    InteropLibrary interop = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arg0Value);
                    this.toPrecisionForeignObject0_cache = null;
                    // 0xffffffbf clears bit 6 (0b1000000) before bit 7 is set, and the list is
                    // nulled so execute no longer walks it.
                    this.state_0_ = stateSnapshot_ = stateSnapshot_ & 0xffffffbf /* remove-active toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary) */;
                    stateSnapshot_ |= 0b10000000 /* add-active uncached toPrecisionForeignObject(Object, Object, Node, JSToNumberNode, InlinedBranchProfile, InteropLibrary) */;
                    this.state_0_ = stateSnapshot_;
                    return toPrecisionForeignObject(arg0Value, arg1Value, this, toNumberNode0_, INLINED_ERROR_BRANCH, interop);
                }
            }
        } finally {
            encapsulating1_.set(prev1_);
        }
        // These receiver kinds reach this point only if no guard combination above took them, and
        // no other case is defined for them, so the call is rejected with both argument nodes and
        // values.
        if ((JSGuards.isJSNumber(arg0Value))) {
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
        } else if ((JSGuards.isNumber(arg0Value))) {
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
        } else if ((JSGuards.isForeignObjectOrNumber(arg0Value))) {
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_}, arg0Value, arg1Value);
        } else {
            // The catch-all bit is set only when all three guards fail for the receiver.
            this.state_0_ = stateSnapshot_ | 0b100000000 /* add-active toPrecisionOther(Object, Object) */;
            return toPrecisionOther(arg0Value, arg1Value);
        }
    }

    /**
     * Reports how specialized the node is from the low nine bits only, ignoring the profile bit.
     * Example: state 0b10000 with two entries in the cached foreign list counts one bit but two
     * entries, so the result is POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int stateSnapshot_ = state_0_;
        if ((stateSnapshot_ & 0b111111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            int count18_ = 0;
            // A count of one is needed for MONOMORPHIC; any two bits, such as 0b11, give
            // POLYMORPHIC.
            if (Integer.bitCount(stateSnapshot_ & 0b111111111) == 1 /* is-single-active */) {
                count18_++;
            }
            if (count18_ == 1) {
                NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data s3_ = this.toPrecisionForeignObjectUndefined0_cache;
                NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data s8_ = this.toPrecisionForeignObject0_cache;
                // Even with a single case, more than one cached library in either list makes the
                // node polymorphic.
                if ((s3_ == null || s3_.next_ == null) && (s8_ == null || s8_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * The only way to build this node; the result is never null.
     */
    @NeverDefault
    public static NumberPrototypeBuiltins.JSNumberToPrecisionNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen(context, builtin, arguments);
    }

    /**
     * Describes each specialization for tools: data[0] is 0, then one array per case with its
     * name, a state byte and the cached values. The byte is 1 when active, 2 for a cached foreign
     * case that the uncached form has replaced, and 0 otherwise.
     */
    @Override
    public Introspection getIntrospectionData() {
        // One slot for the leading 0 plus one for each of the nine specializations.
        Object[] data = new Object[10];
        data[0] = 0;
        int stateSnapshot_ = this.state_0_;
        Object[] s0_ = new Object[3];
        s0_[0] = "toPrecisionUndefined";
        // A case counts as active only if its bit is set and its shared child exists, so a
        // half-done specialization shows as inactive.
        if ((stateSnapshot_ & 0b1) != 0 && toStringNode != null) {
            s0_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{toStringNode}));
            s0_[2] = cached;
        }
        // Inactive cases still get an explicit 0 rather than a null byte.
        if (s0_[1] == null) {
            s0_[1] = (byte) 0;
        }
        data[1] = s0_;
        Object[] s1_ = new Object[3];
        s1_[0] = "toPrecision";
        if ((stateSnapshot_ & 0b10) != 0 && toNumberNode != null) {
            s1_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{toNumberNode, INLINED_ERROR_BRANCH}));
            s1_[2] = cached;
        }
        if (s1_[1] == null) {
            s1_[1] = (byte) 0;
        }
        data[2] = s1_;
        Object[] s2_ = new Object[3];
        s2_[0] = "toPrecisionPrimitiveUndefined";
        if ((stateSnapshot_ & 0b100) != 0 && toStringNode != null) {
            s2_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{INLINED_IS_NUMBER, toStringNode}));
            s2_[2] = cached;
        }
        if (s2_[1] == null) {
            s2_[1] = (byte) 0;
        }
        data[3] = s2_;
        Object[] s3_ = new Object[3];
        s3_[0] = "toPrecisionPrimitive";
        if ((stateSnapshot_ & 0b1000) != 0 && toNumberNode != null) {
            s3_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{INLINED_IS_NUMBER, toNumberNode, INLINED_ERROR_BRANCH}));
            s3_[2] = cached;
        }
        if (s3_[1] == null) {
            s3_[1] = (byte) 0;
        }
        data[4] = s3_;
        Object[] s4_ = new Object[3];
        s4_[0] = "toPrecisionForeignObjectUndefined";
        if ((stateSnapshot_ & 0b10000) != 0 && toStringNode != null) {
            s4_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            for (NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data cache = this.toPrecisionForeignObjectUndefined0_cache; cache != null; cache = cache.next_) {
                cached.add(Arrays.asList(new Object[]{toStringNode, cache.interop_}));
            }
            s4_[2] = cached;
        }
        // A cached foreign case whose bit is clear but whose uncached bit is set is marked 2,
        // showing that it was replaced and will not be used again.
        if (s4_[1] == null) {
            if ((stateSnapshot_ & 0b100000) != 0) {
                s4_[1] = (byte) 2;
            } else {
                s4_[1] = (byte) 0;
            }
        }
        data[5] = s4_;
        Object[] s5_ = new Object[3];
        // The uncached foreign undefined form is reported under the same name as the cached one
        // but in its own slot, with only the shared string child listed.
        s5_[0] = "toPrecisionForeignObjectUndefined";
        if ((stateSnapshot_ & 0b100000) != 0 && toStringNode != null) {
            s5_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{toStringNode}));
            s5_[2] = cached;
        }
        if (s5_[1] == null) {
            s5_[1] = (byte) 0;
        }
        data[6] = s5_;
        Object[] s6_ = new Object[3];
        s6_[0] = "toPrecisionForeignObject";
        if ((stateSnapshot_ & 0b1000000) != 0 && toNumberNode != null) {
            s6_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            for (NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data cache = this.toPrecisionForeignObject0_cache; cache != null; cache = cache.next_) {
                cached.add(Arrays.asList(new Object[]{toNumberNode, INLINED_ERROR_BRANCH, cache.interop_}));
            }
            s6_[2] = cached;
        }
        if (s6_[1] == null) {
            if ((stateSnapshot_ & 0b10000000) != 0) {
                s6_[1] = (byte) 2;
            } else {
                s6_[1] = (byte) 0;
            }
        }
        data[7] = s6_;
        Object[] s7_ = new Object[3];
        s7_[0] = "toPrecisionForeignObject";
        if ((stateSnapshot_ & 0b10000000) != 0 && toNumberNode != null) {
            s7_[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{toNumberNode, INLINED_ERROR_BRANCH}));
            s7_[2] = cached;
        }
        if (s7_[1] == null) {
            s7_[1] = (byte) 0;
        }
        data[8] = s7_;
        Object[] s8_ = new Object[3];
        s8_[0] = "toPrecisionOther";
        // The catch-all has no cached values, so only its state byte is filled.
        if ((stateSnapshot_ & 0b100000000) != 0) {
            s8_[1] = (byte) 1;
        }
        if (s8_[1] == null) {
            s8_[1] = (byte) 0;
        }
        data[9] = s8_;
        // The nested arrays are handed to the introspection helper, which wraps them for tools.
        return Introspection.Provider.create(data);
    }

}
