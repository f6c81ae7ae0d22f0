/*
 * Copies a range of a string into a destination object through `doCopy`, using one specialization
 * that needs an interop library node. The first call misses the fast path and goes to
 * `executeAndSpecialize`. That method creates and adopts the library, sets bit 0 of `state_0_`,
 * and runs the copy. Later calls go straight to `doCopy`. The int `state_0_` is shared: bit 0
 * marks the specialization active, bits 1–7 hold inlined `ToIndexableNode` state, and bits 8–17
 * hold five two-bit condition profiles.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(TruffleString.CopyToNativeMemoryNode.class)
final class TruffleStringFactory$CopyToNativeMemoryNodeGen extends TruffleString.CopyToNativeMemoryNode {

    /**
     * Updater over `state_0_` through which each inlined helper below reads and writes only its
     * own slice of bits.
     */
    private static final InlineSupport.StateField STATE_0_CopyToNativeMemoryNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Seven bits starting at bit 1 (bits 1–7), which leaves bit 0 free for the specialization
     * flag.
     */
    @SuppressWarnings("unused") private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_CopyToNativeMemoryNode_UPDATER.subUpdater(1, 7)));
    /**
     * Each condition profile takes two bits, so the five profiles fill bits 8–9, 10–11, 12–13,
     * 14–15 and 16–17 without overlapping.
     */
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_UTF16_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_CopyToNativeMemoryNode_UPDATER.subUpdater(8, 2)));
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_UTF16_S0_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_CopyToNativeMemoryNode_UPDATER.subUpdater(10, 2)));
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_UTF32_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_CopyToNativeMemoryNode_UPDATER.subUpdater(12, 2)));
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_UTF32_S0_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_CopyToNativeMemoryNode_UPDATER.subUpdater(14, 2)));
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_UTF32_S1_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_CopyToNativeMemoryNode_UPDATER.subUpdater(16, 2)));

    private static final TruffleStringFactory.CopyToNativeMemoryNodeGen.Uncached UNCACHED = new TruffleStringFactory.CopyToNativeMemoryNodeGen.Uncached();

    /**
     * Compilation-final, so compiled code treats the active bit as a constant and must be
     * invalidated before it changes.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Cached library, stored as a plain `Node` child and handed to `doCopy` unchanged.
     */
    @Node.Child private Node interopLibrary_;

    private TruffleStringFactory$CopyToNativeMemoryNodeGen() {
    }

    @Override
    public void execute(AbstractTruffleString a, int offsetA, Object dest, int offsetDest, int length, TruffleString.Encoding encoding) {
        int state_0 = state_0_;
        // The fast path needs both the active bit and a non-null library; if either is missing,
        // control falls through to specialization.
        if ((state_0 & 0b1) != 0 /* is-active doCopy(AbstractTruffleString, int, Object, int, int, Encoding, Node, ToIndexableNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */) {
            Node interopLibrary__ = this.interopLibrary_;
            if (interopLibrary__ != null) {
                doCopy(a, offsetA, dest, offsetDest, length, encoding, interopLibrary__, INLINED_TO_INDEXABLE_NODE_, INLINED_UTF16_PROFILE_, INLINED_UTF16_S0_PROFILE_, INLINED_UTF32_PROFILE_, INLINED_UTF32_S0_PROFILE_, INLINED_UTF32_S1_PROFILE_);
                return;
            }
        }
        // Any miss deoptimizes first, because `state_0_` is compilation-final and is about to be
        // rewritten.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(a, offsetA, dest, offsetDest, length, encoding);
    }

    private void executeAndSpecialize(AbstractTruffleString a, int offsetA, Object dest, int offsetDest, int length, TruffleString.Encoding encoding) {
        int state_0 = state_0_;
        // `insert` adopts the new library as a child of this node before it is used.
        Node interopLibrary__ = insert((TStringAccessor.createInteropLibrary()));
        Objects.requireNonNull(interopLibrary__, "Specialization 'doCopy(AbstractTruffleString, int, Object, int, int, Encoding, Node, ToIndexableNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile)' cache 'interopLibrary' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence orders the library store ahead of the state store, so a reader that sees bit 0
        // also sees `interopLibrary_` set.
        VarHandle.storeStoreFence();
        this.interopLibrary_ = interopLibrary__;
        // Only bit 0 is ORed in, so profile and indexable bits already written into `state_0_` are
        // kept.
        state_0_ = state_0_ = state_0 | 0b1 /* add-active doCopy(AbstractTruffleString, int, Object, int, int, Encoding, Node, ToIndexableNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */;
        this.state_0_ = state_0_;
        doCopy(a, offsetA, dest, offsetDest, length, encoding, interopLibrary__, INLINED_TO_INDEXABLE_NODE_, INLINED_UTF16_PROFILE_, INLINED_UTF16_S0_PROFILE_, INLINED_UTF32_PROFILE_, INLINED_UTF32_S0_PROFILE_, INLINED_UTF32_S1_PROFILE_);
    }

    @Override
    public NodeCost getCost() {
        // With a single specialization, the node is either uninitialized or monomorphic.
        if ((this.state_0_ & 0b1) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static TruffleString.CopyToNativeMemoryNode create() {
        return new TruffleStringFactory.CopyToNativeMemoryNodeGen();
    }

    @NeverDefault
    public static TruffleString.CopyToNativeMemoryNode getUncached() {
        return UNCACHED;
    }

}
