/*
 * Routes each call to AsTimeZoneNode.doCached with an InteropLibrary picked for the receiver. Bit
 * 0 of state_0_ enables a newest-first chain of at most five Cached0Data entries, each holding a
 * library for the receivers it accepts. Bit 1 enables a fallback that looks up an uncached library
 * on every call, behind a boundary. executeImpl tries the chain, then the fallback, and otherwise
 * hands over to executeAndSpecialize. That method either adds an entry with compareAndSet or, once
 * five exist, drops the chain and turns on the fallback for good.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsTimeZoneNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$AsTimeZoneNodeGen extends PolyglotValueDispatch.InteropValue.AsTimeZoneNode {

    /**
     * Updater for the cached0_state_0_ int inside each Cached0Data entry, so the profile built
     * from it stores its bit in the entry rather than in this node.
     */
    private static final InlineSupport.StateField CACHED0__AS_TIME_ZONE_NODE_CACHED0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data.lookup_(), "cached0_state_0_");
    private static final InlineSupport.StateField STATE_0_AsTimeZoneNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data.class);
    /**
     * Profile for the cached path: it uses bit 0 of the state of whichever Cached0Data entry
     * doCached receives as its node, so each entry records its own branch.
     */
    private static final InlinedBranchProfile INLINED_CACHED0_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, CACHED0__AS_TIME_ZONE_NODE_CACHED0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * Profile for the fallback path, kept in bit 2 of state_0_; bits 0 and 1 hold the active
     * specializations, which is why the state checks below mask with 0b11.
     */
    private static final InlinedBranchProfile INLINED_CACHED1_UNSUPPORTED_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_AsTimeZoneNode_UPDATER.subUpdater(2, 1)));

    /**
     * Bit 0 means the cached chain is active, bit 1 means the uncached fallback is active, and bit
     * 2 holds the fallback profile. Compiled code folds these bits, so it must be invalidated
     * before they change.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Head of the cache chain, newest entry first. It is written with compareAndSet in
     * executeAndSpecialize and set to null when the fallback takes over.
     */
    @InlineSupport.UnsafeAccessedField @Node.Child private PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$AsTimeZoneNodeGen(PolyglotValueDispatch.InteropValue messageNode) {
        super(messageNode);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        // If neither specialization bit is set, the node is still uninitialized and goes straight
        // to specialization.
        if ((state_0 & 0b11) != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                // Unrolled under compilation since the chain holds at most five entries; the first
                // entry whose library accepts the receiver serves the call.
                for (PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data s = cached0_cache; s != null; s = s.next_) {
                    if ((s.objects_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.AsTimeZoneNode.doCached(languageContext, receiver, arguments, s, s.objects_, INLINED_CACHED0_UNSUPPORTED_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
                return cached1Boundary(state_0, languageContext, receiver, arguments);
            }
        }
        // Reached on first use, or when no entry accepts the receiver and the fallback is off;
        // compiled code is dropped because state_0_ and the chain are about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(languageContext, receiver, arguments);
    }

    /**
     * Fallback path, kept behind a boundary so the per-call uncached library lookup stays out of
     * compiled code.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int s0_, PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        // Publishes this node as the encapsulating node for the uncached calls; the previous node
        // is restored in finally even when doCached throws.
        Node thisNode_ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            return PolyglotValueDispatch.InteropValue.AsTimeZoneNode.doCached(languageContext, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver), INLINED_CACHED1_UNSUPPORTED_);
        } finally {
            EncapsulatingNodeReference.getCurrent().set(thisNode_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        // Once the fallback is active the chain is never rebuilt, so every miss goes to the
        // uncached path.
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) {
            // retried whenever another thread replaced the cache head concurrently
            while (true) {
                int count0_ = 0;
                int limit0_ = 5;
                PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data s0_;
                PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data oldHead = CACHED0_CACHE_UPDATER.getVolatile(this);
                s0_ = oldHead;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++;
                }
                if (s0_ == null) {
                    // Entries are added only while fewer than five exist. With five entries that
                    // all reject a sixth receiver, count0_ reaches 5 and 5 < 5 fails, so s0_ stays
                    // null and control falls through to the fallback.
                    if (count0_ < (limit0_)) {
                        // The new entry takes oldHead as its next_, so on success it becomes the
                        // head; it is adopted as a child before its library is created inside it.
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data(oldHead));
                        InteropLibrary objects = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        Objects.requireNonNull(objects, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.objects_ = objects;
                        // Fails if another thread changed the head since it was read; the new
                        // entry is dropped and the search restarts, so a receiver just cached
                        // elsewhere is found rather than duplicated.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, oldHead, s0_)) {
                            continue;
                        }
                        // Bit 0 is set only after the entry is reachable from cached0_cache, so a
                        // reader that sees the bit also finds the entry.
                        state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */;
                        state_0_ = state_0;
                    }
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.AsTimeZoneNode.doCached(languageContext, receiver, arguments, s0_, s0_.objects_, INLINED_CACHED0_UNSUPPORTED_);
                }
                break;
            }
        }
        {
            Node thisNode_ = EncapsulatingNodeReference.getCurrent().set(this);
            try {
                InteropLibrary uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
                // Swaps bit 0 for bit 1 and keeps the profile bit, for example 0b101 becomes
                // 0b110; after this, executeImpl skips the chain entirely.
                cached0_cache = null;
                state_0_ = state_0 & ~0b1 | 0b10;
                return PolyglotValueDispatch.InteropValue.AsTimeZoneNode.doCached(languageContext, receiver, arguments, this, uncached, INLINED_CACHED1_UNSUPPORTED_);
            } finally {
                EncapsulatingNodeReference.getCurrent().set(thisNode_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero when at most one specialization bit is set: 0b01 or 0b10 pass,
            // while 0b11 gives 0b01 and is reported as polymorphic.
            if ((((state_0 & 0b11 /* has-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */) & (((state_0 & 0b11 /* has-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary, InlinedBranchProfile) */)) - 1))) == 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data cached0_ = this.cached0_cache;
                // Monomorphic when only the fallback is active (chain null) or when the chain has
                // a single entry.
                if (cached0_ == null || (((cached0_.next_) == null))) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Only way to build the node, since the constructor is private; the result is never null.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.AsTimeZoneNode create(PolyglotValueDispatch.InteropValue messageNode) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen(messageNode);
    }

}
