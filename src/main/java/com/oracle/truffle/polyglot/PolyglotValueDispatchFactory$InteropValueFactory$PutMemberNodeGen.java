/*
 * Writes a member on a polyglot receiver through doCached, using one dispatched InteropLibrary
 * that is created on the first call and reused afterwards. executeImpl takes the fast path when
 * bit 0 of state_0_ is set and the library field is filled. Otherwise it invalidates compiled
 * code, and executeAndSpecialize creates and publishes the library and then sets bit 0. The other
 * bits of state_0_ hold the packed state of the inlined guest-value converter and three branch
 * profiles.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.PutMemberNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$PutMemberNodeGen extends PolyglotValueDispatch.InteropValue.PutMemberNode {

    /**
     * Bit 0 of state_0_ marks the node as specialized, bits 1-3 belong to the converter, and bits
     * 4, 5 and 6 belong to the three profiles.
     */
    private static final InlineSupport.StateField STATE_0_PutMemberNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Dispatched library adopted as a child; it is written only once, in executeAndSpecialize.
     */
    @Node.Child private InteropLibrary objects_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object toGuestValue__field1_;

    /**
     * Converter state sits just above the specialization bit, with its reference held in
     * toGuestValue__field1_.
     */
    private static final PolyglotLanguageContext.ToGuestValueNode INLINED_TO_GUEST_VALUE_ = PolyglotLanguageContextFactory.ToGuestValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, PolyglotValueDispatchFactory.InteropValueFactory.PutMemberNodeGen.STATE_0_PutMemberNode_UPDATER.subUpdater(1, 3), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "toGuestValue__field1_", Object.class)));
    private static final InlinedBranchProfile INLINED_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutMemberNodeGen.STATE_0_PutMemberNode_UPDATER.subUpdater(4, 1)));
    private static final InlinedBranchProfile INLINED_INVALID_VALUE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutMemberNodeGen.STATE_0_PutMemberNode_UPDATER.subUpdater(5, 1)));
    private static final InlinedBranchProfile INLINED_UNKNOWN_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.PutMemberNodeGen.STATE_0_PutMemberNode_UPDATER.subUpdater(6, 1)));

    private PolyglotValueDispatchFactory$InteropValueFactory$PutMemberNodeGen(PolyglotValueDispatch.InteropValue arg0) {
        super(arg0);
    }

    @Override
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0) {
            InteropLibrary objects__ = this.objects_;
            // The bit alone is not enough: the library must also be visible before the fast path
            // uses it.
            if (objects__ != null) {
                return PolyglotValueDispatch.InteropValue.PutMemberNode.doCached(context, receiver, arguments, this, objects__, INLINED_TO_GUEST_VALUE_, INLINED_UNSUPPORTED_, INLINED_INVALID_VALUE_, INLINED_UNKNOWN_);
            }
        }
        // The node is not yet specialized, so compiled code is invalidated before state_0_ and
        // objects_ are written.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        Object toGuestValue__shared1 = null;
        {
            PolyglotValueDispatchFactory.InteropValueFactory.PutMemberNodeGen node__ = this;
            // A dispatched library with limit 5 keeps up to five receiver-specific libraries
            // inside itself, so one child serves many receiver types.
            InteropLibrary objects__shared2_ = this.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.createDispatched(5));
            Objects.requireNonNull(objects__shared2_, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, ToGuestValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Orders the writes that build the library before the store to objects_, so a thread
            // that sees the field also sees a fully built library.
            VarHandle.storeStoreFence();
            objects_ = objects__shared2_;
            // Bit 0 is set only after objects_ is stored, matching the fast path's check order.
            state_0_ = state_0 = state_0 | 0b1;
            return PolyglotValueDispatch.InteropValue.PutMemberNode.doCached(context, receiver, arguments, node__, objects__shared2_, INLINED_TO_GUEST_VALUE_, INLINED_UNSUPPORTED_, INLINED_INVALID_VALUE_, INLINED_UNKNOWN_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // There is only one specialization, so the node is either unused or monomorphic.
        if ((state_0 & 0b1) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.PutMemberNode create(PolyglotValueDispatch.InteropValue arg0) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.PutMemberNodeGen(arg0);
    }
}
