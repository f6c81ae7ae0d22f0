/*
 * Node that runs next on a for-in iterator. Each execute evaluates one argument and uses the low
 * bits of state_0_ to choose a path: bit 0 means the iterator path is ready, with three helper
 * child nodes and five inlined profiles; bit 1 means the invalid-receiver path has been taken. If
 * no active path accepts the value, execute leaves compiled code, and executeAndSpecialize
 * installs whatever that path needs, sets its bit and runs it. getCost and getIntrospectionData
 * read the same bits, so the reported state matches what execute dispatches on.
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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.js.builtins.helper.ListGetNode;
import com.oracle.truffle.js.builtins.helper.ListGetNodeGen;
import com.oracle.truffle.js.builtins.helper.ListSizeNode;
import com.oracle.truffle.js.builtins.helper.ListSizeNodeGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.HasOnlyShapePropertiesNode;
import com.oracle.truffle.js.nodes.access.HasOnlyShapePropertiesNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSForInIteratorObject;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(ForInIteratorPrototypeBuiltins.ForInIteratorPrototypeNextNode.class)
public final class ForInIteratorPrototypeBuiltinsFactory$ForInIteratorPrototypeNextNodeGen extends ForInIteratorPrototypeBuiltins.ForInIteratorPrototypeNextNode implements Introspection.Provider {

    /**
     * One updater over state_0_; each profile below uses its own sub-range of bits.
     */
    private final static InlineSupport.StateField STATE_0_ForInIteratorPrototypeNextNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Bits 2-3 (width 2); bits 0 and 1 are the path flags, so profile bits begin at 2.
     */
    private final static InlinedConditionProfile INLINED_NEXT_VALUES_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ForInIteratorPrototypeNextNode_UPDATER.subUpdater(2, 2)));
    /**
     * Bit 4 (width 1).
     */
    private final static InlinedBranchProfile INLINED_NEXT_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ForInIteratorPrototypeNextNode_UPDATER.subUpdater(4, 1)));
    /**
     * Bit 5 (width 1).
     */
    private final static InlinedBranchProfile INLINED_NEXT_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ForInIteratorPrototypeNextNode_UPDATER.subUpdater(5, 1)));
    /**
     * Bits 6-7 (width 2).
     */
    private final static InlinedConditionProfile INLINED_NEXT_FAST_OWN_KEYS_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ForInIteratorPrototypeNextNode_UPDATER.subUpdater(6, 2)));
    /**
     * Bits 8-9 (width 2), the highest bits used.
     */
    private final static InlinedConditionProfile INLINED_NEXT_SAME_SHAPE_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ForInIteratorPrototypeNextNode_UPDATER.subUpdater(8, 2)));

    /**
     * Bit 0 marks next as active, bit 1 marks invalidReceiver as active, and bits 2-9 hold profile
     * data; compiled code treats the value as a constant.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @Node.Child private JavaScriptNode arguments0_;
    /**
     * Stays null until executeAndSpecialize first sees an iterator; after that it is stored once
     * and never replaced.
     */
    @Node.Child private ListGetNode next_listGet_;
    @Node.Child private ListSizeNode next_listSize_;
    @Node.Child private HasOnlyShapePropertiesNode next_hasOnlyShapePropertiesNode_;

    private ForInIteratorPrototypeBuiltinsFactory$ForInIteratorPrototypeNextNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the receiver is read; any further array entries are ignored.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_ };
    }

    // The fallback only declines iterator objects while next(...) is not yet active.
    private boolean fallbackGuard_(int state_0, Object arg0Value) {
        // Example: with state 0b10 and an iterator argument, this returns false, so execute falls
        // through to specialization, which then activates next instead of rejecting the iterator.
        if ((state_0 & 0b1) == 0 && arg0Value instanceof JSForInIteratorObject) {
            return false;
        }
        return true;
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reading the state once gives every check in this call the same value.
        int state_0 = state_0_;
        Object arg0Value = arguments0_.execute(frameValue);
        // If neither bit is set, no path is ready yet, so execution goes straight to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active next(VirtualFrame, JSForInIteratorObject, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, ListGetNode, ListSizeNode, HasOnlyShapePropertiesNode) || invalidReceiver(Object) */) {
            if ((state_0 & 0b1) != 0 /* is-active next(VirtualFrame, JSForInIteratorObject, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, ListGetNode, ListSizeNode, HasOnlyShapePropertiesNode) */) {
                if ((arg0Value instanceof JSForInIteratorObject)) {
                    JSForInIteratorObject arg0Value_ = (JSForInIteratorObject) arg0Value;
                    // Each child is copied to a local and null-checked; all three are stored
                    // before bit 0 is set, so on this path they are normally present.
                    ListGetNode next_listGet__ = this.next_listGet_;
                    if (next_listGet__ != null) {
                        ListSizeNode next_listSize__ = this.next_listSize_;
                        if (next_listSize__ != null) {
                            HasOnlyShapePropertiesNode next_hasOnlyShapePropertiesNode__ = this.next_hasOnlyShapePropertiesNode_;
                            if (next_hasOnlyShapePropertiesNode__ != null) {
                                return next(frameValue, arg0Value_, INLINED_NEXT_VALUES_PROFILE_, INLINED_NEXT_ERROR_BRANCH_, INLINED_NEXT_GROW_PROFILE_, INLINED_NEXT_FAST_OWN_KEYS_PROFILE_, INLINED_NEXT_SAME_SHAPE_PROFILE_, next_listGet__, next_listSize__, next_hasOnlyShapePropertiesNode__);
                            }
                        }
                    }
                }
            }
            // Handles values the iterator path did not accept, such as any non-iterator once bit 1
            // is set.
            if ((state_0 & 0b10) != 0 /* is-active invalidReceiver(Object) */) {
                if (fallbackGuard_(state_0, arg0Value)) {
                    return invalidReceiver(arg0Value);
                }
            }
        }
        // No active path matched: compiled code is invalidated so that, when it is compiled again,
        // it includes the newly activated path.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(frameValue, arg0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Runs in the interpreter. Any JSForInIteratorObject activates next; every other value,
     * including null, activates invalidReceiver. The path chosen is then run for this value.
     */
    private JSObject executeAndSpecialize(VirtualFrame frameValue, Object arg0) {
        int state_0 = state_0_;
        if (arg0 instanceof JSForInIteratorObject) {
            JSForInIteratorObject arg0Value = (JSForInIteratorObject) arg0;
            ListGetNode listGetNode;
            // insert adopts the new node as a child of this node before it is used.
            listGetNode = insert(ListGetNodeGen.create());
            // The helper is required to be non-null, because execute treats a null child as not
            // yet set up.
            listGetNode = Objects.requireNonNull(listGetNode, "Specialization 'next(VirtualFrame, JSForInIteratorObject, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, ListGetNode, ListSizeNode, HasOnlyShapePropertiesNode)' cache 'listGet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the child's construction visible before its field is, so a thread
            // that reads the field sees a fully built node.
            VarHandle.storeStoreFence();
            next_listGet_ = listGetNode;
            ListSizeNode listSizeNode;
            listSizeNode = insert(ListSizeNodeGen.create());
            listSizeNode = Objects.requireNonNull(listSizeNode, "Specialization 'next(VirtualFrame, JSForInIteratorObject, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, ListGetNode, ListSizeNode, HasOnlyShapePropertiesNode)' cache 'listSize' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            next_listSize_ = listSizeNode;
            HasOnlyShapePropertiesNode hasOnlyShapePropertiesNode;
            hasOnlyShapePropertiesNode = insert(HasOnlyShapePropertiesNodeGen.create());
            hasOnlyShapePropertiesNode = Objects.requireNonNull(hasOnlyShapePropertiesNode, "Specialization 'next(VirtualFrame, JSForInIteratorObject, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, ListGetNode, ListSizeNode, HasOnlyShapePropertiesNode)' cache 'hasOnlyShapePropertiesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            next_hasOnlyShapePropertiesNode_ = hasOnlyShapePropertiesNode;
            // Bit 0 is set only after all three children are stored, so a thread that sees the bit
            // will find them present.
            state_0_ = state_0 = state_0 | 0b1 /* add-active next(VirtualFrame, JSForInIteratorObject, InlinedConditionProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, ListGetNode, ListSizeNode, HasOnlyShapePropertiesNode) */;
            // The local child references are passed directly, saving a re-read of the fields.
            return next(frameValue, arg0Value, INLINED_NEXT_VALUES_PROFILE_, INLINED_NEXT_ERROR_BRANCH_, INLINED_NEXT_GROW_PROFILE_, INLINED_NEXT_FAST_OWN_KEYS_PROFILE_, INLINED_NEXT_SAME_SHAPE_PROFILE_, listGetNode, listSizeNode, hasOnlyShapePropertiesNode);
        }
        // No child nodes are needed here; only the bit is recorded before rejecting the value.
        this.state_0_ = state_0 = state_0 | 0b10 /* add-active invalidReceiver(Object) */;
        return invalidReceiver(arg0);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No bits set means neither path has run yet.
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit. For example, 0b01 or 0b10 gives 0, which is
            // monomorphic; 0b11 gives 0b10, which is polymorphic.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active  */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, followed by one entry per specialization in dispatch order: next, then
        // invalidReceiver.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] nextInfo = new Object[3];
        nextInfo[0] = "next";
        // next is reported active only when its bit is set and all three children exist, the same
        // condition execute checks.
        if ((state_0 & 0b1) != 0 && next_listGet_ != null && next_listSize_ != null && next_hasOnlyShapePropertiesNode_ != null) {
            nextInfo[1] = (byte) 0b1;
            List<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {
                    INLINED_NEXT_VALUES_PROFILE_, //
                    INLINED_NEXT_ERROR_BRANCH_, //
                    INLINED_NEXT_GROW_PROFILE_, //
                    INLINED_NEXT_FAST_OWN_KEYS_PROFILE_, //
                    INLINED_NEXT_SAME_SHAPE_PROFILE_, //
                    next_listGet_, //
                    next_listSize_, //
                    next_hasOnlyShapePropertiesNode_ //
            }));
            nextInfo[2] = cached;
        } else {
            // When inactive, no cached list is attached.
            nextInfo[1] = (byte) 0b0;
        }
        data[1] = nextInfo;
        Object[] invalidReceiverInfo = new Object[3];
        invalidReceiverInfo[0] = "invalidReceiver";
        // invalidReceiver keeps no cached values, so only its active flag is reported.
        invalidReceiverInfo[1] = (byte) ((state_0 & 0b10) == 0 ? 0b0 : 0b1);
        data[2] = invalidReceiverInfo;
        return Introspection.Provider.create(data);
    }

    @NeverDefault
    public static ForInIteratorPrototypeBuiltins.ForInIteratorPrototypeNextNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new ForInIteratorPrototypeBuiltinsFactory$ForInIteratorPrototypeNextNodeGen(context, builtin, arguments);
    }

}
