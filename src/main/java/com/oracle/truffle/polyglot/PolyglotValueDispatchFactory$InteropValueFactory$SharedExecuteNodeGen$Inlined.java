/*
 * Runs the shared execute operation on an interop receiver as a node whose specialization state
 * lives in fields of a host node, passed in as bindings on each call. Bit 0 of the host state
 * selects a cached mode: a linked list of at most five Default0Data entries, each with its own
 * InteropLibrary and state. Bit 1 selects an uncached mode that looks the library up on each call
 * behind a boundary. executeShared is the fast path, and a miss deoptimizes into
 * executeAndSpecialize, which either adds a cache entry or switches for good to the uncached mode
 * and drops the list.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.SharedExecuteNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$SharedExecuteNodeGen$Inlined extends PolyglotValueDispatch.InteropValue.SharedExecuteNode {

    /**
     * Fourteen host bits: bit 0 for cached mode, bit 1 for uncached mode, and bits 2 to 13 for the
     * uncached mode's inlined nodes and profiles.
     */
    private final InlineSupport.StateField state;
    /**
     * Head of the cached entry list in the host; new entries are put in front, so the newest entry
     * is checked first.
     */
    private final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data> default0_cache;
    private final InlineSupport.ReferenceField<Node> default1_toGuestValues__field1_;
    private final InlineSupport.ReferenceField<Object> default1_toGuestValues__field2_;
    private final InlineSupport.ReferenceField<Object> default1_toHostValue__field1_;
    /**
     * The default0 inlined nodes are shared by all cache entries; each call passes the matching
     * entry as their node, so they read and write that entry's own state and fields.
     */
    private final PolyglotLanguageContext.ToGuestValuesNode default0_toGuestValues_;
    private final PolyglotLanguageContext.ToHostValueNode default0_toHostValue_;
    private final InlinedBranchProfile default0_invalidArgument_;
    private final InlinedBranchProfile default0_arity_;
    private final InlinedBranchProfile default0_unsupported_;
    /**
     * The default1 inlined nodes keep their state directly in the host's state and reference
     * fields.
     */
    private final PolyglotLanguageContext.ToGuestValuesNode default1_toGuestValues_;
    private final PolyglotLanguageContext.ToHostValueNode default1_toHostValue_;
    private final InlinedBranchProfile default1_invalidArgument_;
    private final InlinedBranchProfile default1_arity_;
    private final InlinedBranchProfile default1_unsupported_;

    PolyglotValueDispatchFactory$InteropValueFactory$SharedExecuteNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(PolyglotValueDispatch.InteropValue.SharedExecuteNode.class);
        // The indices 0 to 4 must match the order of the required fields declared by the inline
        // method, which lists a 14-bit state field, two Node references and two Object references.
        this.state = target.getState(0, 14);
        this.default0_cache = target.getReference(1, PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data.class);
        this.default1_toGuestValues__field1_ = target.getReference(2, Node.class);
        this.default1_toGuestValues__field2_ = target.getReference(3, Object.class);
        this.default1_toHostValue__field1_ = target.getReference(4, Object.class);
        // Default0 sub-nodes keep their state in each PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data entry's own default0_state_0_
        // field rather than in the host's bits. The ranges are 0-6 ToGuestValues, 7-8 ToHostValue,
        // and 9, 10 and 11 for the profiles.
        this.default0_toGuestValues_ = PolyglotLanguageContextFactory.ToGuestValuesNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValuesNode.class,
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.DEFAULT0__SHARED_EXECUTE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(0, 7),
                InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data.lookup_(), "default0_toGuestValues__field1_", Node.class),
                InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data.lookup_(), "default0_toGuestValues__field2_", Object.class)));
        this.default0_toHostValue_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class,
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.DEFAULT0__SHARED_EXECUTE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(7, 2),
                InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data.lookup_(), "default0_toHostValue__field1_", Object.class)));
        this.default0_invalidArgument_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.DEFAULT0__SHARED_EXECUTE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(9, 1)));
        this.default0_arity_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.DEFAULT0__SHARED_EXECUTE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(10, 1)));
        this.default0_unsupported_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.DEFAULT0__SHARED_EXECUTE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(11, 1)));
        // Bits 0 and 1 hold the mode flags, so the uncached mode's fields start at bit 2: seven
        // bits 2 to 8 for ToGuestValues, two bits 9 to 10 for ToHostValue, then one bit each for
        // the profiles at 11, 12 and 13, which uses exactly the 14 bits requested.
        this.default1_toGuestValues_ = PolyglotLanguageContextFactory.ToGuestValuesNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToGuestValuesNode.class,
                this.state.subUpdater(2, 7),
                this.default1_toGuestValues__field1_,
                this.default1_toGuestValues__field2_));
        this.default1_toHostValue_ = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class,
                this.state.subUpdater(9, 2),
                this.default1_toHostValue__field1_));
        this.default1_invalidArgument_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                this.state.subUpdater(11, 1)));
        this.default1_arity_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                this.state.subUpdater(12, 1)));
        this.default1_unsupported_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                this.state.subUpdater(13, 1)));
    }

    @Override
    @ExplodeLoop
    protected Object executeShared(Node bindings, PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        int state_0 = state.get(bindings);
        // If neither mode bit is set the node is uninitialized and control falls through to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data s0_ = this.default0_cache.get(bindings);
                while (s0_ != null) {
                    // The first entry whose library accepts the receiver handles the call; if none
                    // does, the uncached check follows, and failing that, respecialization.
                    if ((s0_.executables_.accepts(arg1Value))) {
                        return PolyglotValueDispatch.InteropValue.SharedExecuteNode.doDefault(s0_, arg0Value, arg1Value, arg2Value, s0_.executables_, this.default0_toGuestValues_, this.default0_toHostValue_, this.default0_invalidArgument_, this.default0_arity_, this.default0_unsupported_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                return this.default1Boundary(state_0, bindings, arg0Value, arg1Value, arg2Value);
            }
        }
        // Reaching this point means no active mode matched the receiver, so compiled code is
        // invalidated before the state is changed.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(bindings, arg0Value, arg1Value, arg2Value);
    }

    @CompilerDirectives.TruffleBoundary
    private Object default1Boundary(int state_0, Node bindings, PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        EncapsulatingNodeReference encapsulatingNodeReference_ = EncapsulatingNodeReference.getCurrent();
        // Sets the host as the current encapsulating node so that uncached calls can find a
        // location; the finally block restores the previous node even if doDefault throws.
        Node encapsulatingNode_ = encapsulatingNodeReference_.set(bindings);
        try {
            InteropLibrary s1_ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg1Value);
            assert (InlineSupport.validate(bindings, this.state, this.default1_toGuestValues__field1_, this.default1_toGuestValues__field2_, this.state, this.default1_toHostValue__field1_, this.state, this.state, this.state));
            // Passes bindings as the node, so the default1 inlined nodes use the host's own state
            // bits and reference fields.
            return PolyglotValueDispatch.InteropValue.SharedExecuteNode.doDefault(bindings, arg0Value, arg1Value, arg2Value, s1_, this.default1_toGuestValues_, this.default1_toHostValue_, this.default1_invalidArgument_, this.default1_arity_, this.default1_unsupported_);
        } finally {
            encapsulatingNodeReference_.set(encapsulatingNode_);
        }
    }

    private Object executeAndSpecialize(Node bindings, PolyglotLanguageContext arg0Value, Object arg1Value, Object[] arg2Value) {
        int state_0 = state.get(bindings);
        // Once bit 1 is set the uncached mode is final, and no new cache entries are tried.
        if ((state_0 & 0b10) == 0 /* only-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            // The loop retries only when the compareAndSet below loses a race; every other path
            // returns or breaks.
            while (true) {
                int count0_ = 0;
                // A volatile read is used so that entries published by another thread's
                // compareAndSet are seen.
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data s0_ = default0_cache.getVolatile(bindings);
                PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.executables_.accepts(arg1Value))) {
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                // A new entry is made only if no entry matched and fewer than five exist; for
                // example, with five non-accepting entries count0_ is 5, and the code goes to the
                // uncached mode instead.
                if (s0_ == null && count0_ < 5) {
                    // The new entry links to the old head, and insert adopts it under the host
                    // node.
                    s0_ = bindings.insert(new PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data(s0_original));
                    // The library is specialized for this receiver and adopted as the entry's
                    // child, so its accepts check matches receivers like this one later.
                    InteropLibrary s0_executables__ = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(arg1Value));
                    s0_executables__ = Objects.requireNonNull(s0_executables__, "Specialization 'doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'executables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.executables_ = s0_executables__;
                    // If another thread changed the head since it was read, this entry is
                    // discarded and the list is searched again from scratch.
                    if (!default0_cache.compareAndSet(bindings, s0_original, s0_)) {
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                    state.set(bindings, state_0);
                }
                // Here s0_ is either the matching entry that was found or the one just added.
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.SharedExecuteNode.doDefault(s0_, arg0Value, arg1Value, arg2Value, s0_.executables_, this.default0_toGuestValues_, this.default0_toHostValue_, this.default0_invalidArgument_, this.default0_arity_, this.default0_unsupported_);
                }
                // Reached only when the limit stopped a new entry, leading on to the uncached
                // mode.
                break;
            }
        }
        Object result = null;
        EncapsulatingNodeReference encapsulatingNodeReference_ = EncapsulatingNodeReference.getCurrent();
        Node encapsulatingNode_ = encapsulatingNodeReference_.set(bindings);
        try {
            InteropLibrary s1_ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(arg1Value);
            // Drops the whole cached list, since the uncached mode now handles every receiver.
            this.default0_cache.set(bindings, null);
            // Clears bit 0 and sets bit 1 while keeping bits 2 to 13, so later fast-path calls go
            // straight to default1Boundary.
            state_0 = state_0 & 0xfffffffe /* remove-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            state_0 = state_0 | 0b10 /* add-active doDefault(Node, PolyglotLanguageContext, Object, Object[], InteropLibrary, ToGuestValuesNode, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            this.state.set(bindings, state_0);
            assert (InlineSupport.validate(bindings, this.state, this.default1_toGuestValues__field1_, this.default1_toGuestValues__field2_, this.state, this.default1_toHostValue__field1_, this.state, this.state, this.state));
            return PolyglotValueDispatch.InteropValue.SharedExecuteNode.doDefault(bindings, arg0Value, arg1Value, arg2Value, s1_, this.default1_toGuestValues_, this.default1_toHostValue_, this.default1_invalidArgument_, this.default1_arity_, this.default1_unsupported_);
        } finally {
            encapsulatingNodeReference_.set(encapsulatingNode_);
        }
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
