/*
 * Dispatches a shared invoke on a receiver for a node object that keeps no fields of its own: its
 * state bits and cache references live in the host node and are reached through the inline
 * target's state and reference fields. Calls first try a linked list of up to five per-receiver
 * library entries. Once a sixth kind of receiver turns up, the list is dropped and every later
 * call goes through an uncached library behind a boundary. executeShared is the fast path;
 * executeAndSpecialize runs after compiled code is invalidated and is the only place that adds
 * entries or switches to the uncached path.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.util.Objects;

@DenyReplace
@GeneratedBy(PolyglotValueDispatch.InteropValue.SharedInvokeNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$SharedInvokeNodeGen$Inlined extends PolyglotValueDispatch.InteropValue.SharedInvokeNode {

    /**
     * Eight host bits: bit 0 marks the cached list active, bit 1 marks the uncached path active,
     * bits 2-3 belong to the uncached path's host-value converter, and bits 4-7 belong to its four
     * branch profiles.
     */
    private final InlineSupport.StateField state;
    /**
     * Head of the cached entry list; each entry carries its own library and its own state word for
     * the cached-path converter and profiles, so entries never share profile bits.
     */
    private final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data> defaultCache;
    /**
     * Reference slot handed to the uncached path's host-value converter as its inline storage.
     */
    private final InlineSupport.ReferenceField<java.lang.Object> default1ToHostValueField;
    /**
     * The default0 members are bound to fields of each list entry, not of the host, so calls pass
     * the entry rather than thisNode as the node argument.
     */
    private final PolyglotLanguageContext.ToHostValueNode default0ToHostValue;
    private final InlinedBranchProfile default0InvalidArgument;
    private final InlinedBranchProfile default0Arity;
    private final InlinedBranchProfile default0Unsupported;
    private final InlinedBranchProfile default0UnknownIdentifier;
    /**
     * The default1 members use bits of the host's state field and the default1ToHostValueField
     * slot.
     */
    private final PolyglotLanguageContext.ToHostValueNode default1ToHostValue;
    private final InlinedBranchProfile default1InvalidArgument;
    private final InlinedBranchProfile default1Arity;
    private final InlinedBranchProfile default1Unsupported;
    private final InlinedBranchProfile default1UnknownIdentifier;

    PolyglotValueDispatchFactory$InteropValueFactory$SharedInvokeNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        assert inlineTarget.getTargetClass().isAssignableFrom(PolyglotValueDispatch.InteropValue.SharedInvokeNode.class);
        // Claims eight bits of the host's state field; the count must match the 8-bit
        // RequiredField declared by the inline factory.
        this.state = inlineTarget.getState(0, 8);
        this.defaultCache = inlineTarget.getReference(1, PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data.class);
        this.default1ToHostValueField = inlineTarget.getReference(2, java.lang.Object.class);
        // Converter bits 0-1 and profile bits 2-5 of each entry's own state word are carved out
        // here, and the converter's reference is an Object field of the entry.
        this.default0ToHostValue = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.DEFAULT0__SHARED_INVOKE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(0, 2), InlineSupport.ReferenceField.create(PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data.lookup_(), "default0_toHostValue__field1_", java.lang.Object.class)));
        this.default0InvalidArgument = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.DEFAULT0__SHARED_INVOKE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(2, 1)));
        this.default0Arity = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.DEFAULT0__SHARED_INVOKE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(3, 1)));
        this.default0Unsupported = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.DEFAULT0__SHARED_INVOKE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(4, 1)));
        this.default0UnknownIdentifier = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.DEFAULT0__SHARED_INVOKE_NODE_DEFAULT0_STATE_0_UPDATER.subUpdater(5, 1)));
        // Bits 2-7 follow the two specialization bits 0-1, so each of the eight claimed host bits
        // is used exactly once.
        this.default1ToHostValue = PolyglotLanguageContextFactory.ToHostValueNodeGen.inline(InlineSupport.InlineTarget.create(PolyglotLanguageContext.ToHostValueNode.class, this.state.subUpdater(2, 2), this.default1ToHostValueField));
        this.default1InvalidArgument = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, this.state.subUpdater(4, 1)));
        this.default1Arity = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, this.state.subUpdater(5, 1)));
        this.default1Unsupported = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, this.state.subUpdater(6, 1)));
        this.default1UnknownIdentifier = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, this.state.subUpdater(7, 1)));
    }

    @Override
    @ExplodeLoop
    protected java.lang.Object executeShared(Node thisNode, PolyglotLanguageContext context, java.lang.Object receiver, java.lang.String identifier, java.lang.Object[] arguments) {
        int state_ = state.get(thisNode);
        // Zero in both low bits means the node was never specialized, so the call goes straight to
        // specialization.
        if ((state_ & 0b11) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            if ((state_ & 0b1) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                // Walks the list from the newest entry; the first library that accepts the
                // receiver handles the call, with the entry passed as the node so its own profile
                // bits are used.
                PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data s = defaultCache.get(thisNode);
                while (s != null) {
                    if (s.objects_.accepts(receiver)) {
                        return PolyglotValueDispatch.InteropValue.SharedInvokeNode.doDefault(s, context, receiver, identifier, arguments, s.objects_, default0ToHostValue, default0InvalidArgument, default0Arity, default0Unsupported, default0UnknownIdentifier);
                    }
                    s = s.next_;
                }
            }
            // Reached when bit 0 is clear or no entry accepted the receiver; with bit 1 set the
            // call goes through the boundary instead of respecializing.
            if ((state_ & 0b10) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
                return default1Boundary(state_, thisNode, context, receiver, identifier, arguments);
            }
        }
        // Nothing matched, so compiled code built on the current state is discarded before the
        // state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisNode, context, receiver, identifier, arguments);
    }

    /**
     * Kept out of compiled code because the uncached library is looked up on each call for
     * whatever receiver arrives.
     */
    @TruffleBoundary
    private java.lang.Object default1Boundary(int state_, Node thisNode, PolyglotLanguageContext context, java.lang.Object receiver, java.lang.String identifier, java.lang.Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Makes thisNode the current encapsulating node while the uncached library runs; the
        // finally block puts the previous one back even if the call throws.
        Node prev_ = encapsulating_.set(thisNode);
        try {
            InteropLibrary objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Runs only with assertions enabled and checks that the inline fields can be used with
            // thisNode.
            assert InlineSupport.validate(thisNode, this.state, default1ToHostValueField, this.state, this.state, this.state, this.state) /* doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
            return PolyglotValueDispatch.InteropValue.SharedInvokeNode.doDefault(thisNode, context, receiver, identifier, arguments, objects__, default1ToHostValue, default1InvalidArgument, default1Arity, default1Unsupported, default1UnknownIdentifier);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

    private java.lang.Object executeAndSpecialize(Node thisNode, PolyglotLanguageContext context, java.lang.Object receiver, java.lang.String identifier, java.lang.Object[] arguments) {
        int state_ = state.get(thisNode);
        // Once bit 1 is set the list is never searched again, so the switch to the uncached path
        // is one-way.
        if ((state_ & 0b10) == 0 /* is-not doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */) {
            while (true) {
                InteropLibrary objects__ = null;
                int count0_ = 0;
                // Volatile read so a list head published by another thread's compareAndSet is
                // seen; prev keeps the head this attempt started from.
                PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data s = defaultCache.getVolatile(thisNode);
                PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data prev = s;
                while (s != null) {
                    if (s.objects_.accepts(receiver)) {
                        break;
                    }
                    // count0_ counts entries that rejected the receiver, so with five entries
                    // present and none accepting it ends at 5.
                    count0_++;
                    s = s.next_;
                }
                if (s == null) {
                    // A new entry is made only while fewer than five exist: with 0 to 4 entries
                    // one is added, and with 5 the code falls through to the uncached path.
                    if (count0_ < (5)) {
                        // The new entry links to the old head and becomes the new head, inserted
                        // under thisNode; its library is created for this receiver and inserted
                        // under the entry.
                        s = thisNode.insert(new PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data(prev));
                        objects__ = s.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                        // A null library is refused here rather than stored in the list.
                        objects__ = Objects.requireNonNull(objects__, "Specialization 'doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s.objects_ = objects__;
                        // Publishes the entry only if the head is still prev; if another thread
                        // changed the list meanwhile, this entry is dropped and the newer list is
                        // searched, which may already hold a match.
                        if (!(defaultCache.compareAndSet(thisNode, prev, s))) {
                            // the cache was changed concurrently, search again
                            continue;
                        }
                        // Marks the list active only after the new head is in place.
                        state_ = state_ | 0b1 /* add-active doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                        state.set(thisNode, state_);
                    }
                }
                // s is non-null here either from a match in the search or from the entry just
                // added.
                if (s != null) {
                    return PolyglotValueDispatch.InteropValue.SharedInvokeNode.doDefault(s, context, receiver, identifier, arguments, s.objects_, default0ToHostValue, default0InvalidArgument, default0Arity, default0Unsupported, default0UnknownIdentifier);
                }
                // Only reached when the five-entry limit blocked a new entry.
                break;
            }
        }
        // Fallback: drops every cached entry, clears bit 0, sets bit 1, then serves this call with
        // the uncached library; for example, state 0b1 with five entries becomes 0b10 with an
        // empty list, and bits 2-7 are kept.
        InteropLibrary objects__ = null;
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(thisNode);
            try {
                objects__ = (PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
                // Clearing the head releases the entries and their libraries; the fast path won't
                // read them because bit 0 is cleared just below.
                defaultCache.set(thisNode, null);
                state_ = state_ & 0xfffffffe /* remove-active doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                state_ = state_ | 0b10 /* add-active doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                state.set(thisNode, state_);
                assert InlineSupport.validate(thisNode, this.state, default1ToHostValueField, this.state, this.state, this.state, this.state) /* doDefault(Node, PolyglotLanguageContext, Object, String, Object[], InteropLibrary, ToHostValueNode, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile, InlinedBranchProfile) */;
                return PolyglotValueDispatch.InteropValue.SharedInvokeNode.doDefault(thisNode, context, receiver, identifier, arguments, objects__, default1ToHostValue, default1InvalidArgument, default1Arity, default1Unsupported, default1UnknownIdentifier);
            } finally {
                encapsulating_.set(prev_);
            }
        }
    }

}
