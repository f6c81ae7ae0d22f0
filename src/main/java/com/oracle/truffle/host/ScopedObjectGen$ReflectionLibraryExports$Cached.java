/*
 * Lets reflective message sends reach HostMethodScope.ScopedObject receivers through a
 * specializing node that sits in a node tree. The first send finds bit 0 of state_0_ clear, so it
 * leaves compiled code and goes to executeAndSpecialize. That method inserts a dispatched
 * ReflectionLibrary child, publishes it and sets the bit. Every later send reuses that child on
 * the fast path. Bits 1 and 2 of the same int hold the two inlined branch profiles, so all three
 * flags share one word.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.library.Message;
import com.oracle.truffle.api.library.ReflectionLibrary;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(HostMethodScope.ScopedObject.class)
final class ScopedObjectGen$ReflectionLibraryExports$Cached extends ReflectionLibrary {
    /**
     * Gives bit-level access to state_0_ by field name; the profiles below each take one-bit
     * slices of it.
     */
    private static final InlineSupport.StateField STATE_0_SendNode__UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Error profile lives in bit 1 of state_0_, next to the activation bit 0.
     */
    private static final InlinedBranchProfile INLINED_SEEN_ERROR_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_SendNode__UPDATER.subUpdater(1, 1)));
    private static final InlinedBranchProfile INLINED_SEEN_OTHER_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_SendNode__UPDATER.subUpdater(2, 1)));
    /**
     * Marked compilation-final, so compiled code treats the value as constant and any change must
     * first invalidate that code.
     */
    @CompilationFinal
    @InlineSupport.UnsafeAccessedField
    private int state_0_;
    @Child
    private ReflectionLibrary library_;

    protected ScopedObjectGen$ReflectionLibraryExports$Cached() {
    }

    @Override
    public boolean accepts(Object receiver_) {
        assert !(receiver_ instanceof HostMethodScope.ScopedObject) || ScopedObjectGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // Only ScopedObject instances are accepted; the assertion also requires that such
        // receivers report no dynamic dispatch target.
        return receiver_ instanceof HostMethodScope.ScopedObject;
    }

    @Override
    public Object send(Object receiver_, Message message, Object... arguments) throws Exception {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert NodeUtil.assertAdopted(this);

        HostMethodScope.ScopedObject receiver = (HostMethodScope.ScopedObject) receiver_;
        {
            int state_0 = state_0_;
            // The fast path needs both the active bit and a non-null child; otherwise control
            // falls through to specialization.
            if ((state_0 & 0b1) != 0 /* is-active send(ScopedObject, Message, Object[], Node, ReflectionLibrary, InlinedBranchProfile, InlinedBranchProfile) */) {
                ReflectionLibrary library__ = library_;
                if (library__ != null) {
                    return receiver.send(message, arguments, this, library__, INLINED_SEEN_ERROR_, INLINED_SEEN_OTHER_);
                }
            }
        }
        // State is about to change, so compiled code that assumed the old state is discarded
        // first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiver, message, arguments);
    }

    private Object executeAndSpecialize(HostMethodScope.ScopedObject receiver, Message message, Object[] arguments) throws Exception {
        int state_0 = state_0_;
        // The dispatched library is created with a limit of 5 and adopted as a child of this node.
        ReflectionLibrary library__ = this.insert(ScopedObjectGen.REFLECTION_LIBRARY_.createDispatched(5));
        library__ = Objects.requireNonNull(library__, "Specialization 'send(ScopedObject, Message, Object[], Node, ReflectionLibrary, InlinedBranchProfile, InlinedBranchProfile)' cache 'library' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the child's construction stores before its publication in library_, so a reader
        // that sees the field set sees a complete node.
        VarHandle.storeStoreFence();
        library_ = library__;
        // The bit is set only after library_ is stored; the fast path's null check covers a reader
        // that sees the bit early.
        state_0 = state_0 | 0b1 /* add-active send(ScopedObject, Message, Object[], Node, ReflectionLibrary, InlinedBranchProfile, InlinedBranchProfile) */;
        state_0_ = state_0;
        return receiver.send(message, arguments, this, library__, INLINED_SEEN_ERROR_, INLINED_SEEN_OTHER_);
    }

    @Override
    public NodeCost getCost() {
        // Bit 0 clear means no send has specialized yet.
        if ((state_0_ & 1) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }
}
