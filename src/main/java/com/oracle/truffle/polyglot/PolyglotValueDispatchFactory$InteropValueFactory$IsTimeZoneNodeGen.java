/*
 * Answers the time-zone check for a polyglot value by calling doCached with an InteropLibrary that
 * suits the receiver. executeImpl walks a list of up to five cached libraries, each held in a
 * Cached0Data entry, and calls doCached with the first one that accepts the receiver. On a miss it
 * leaves compiled code, and executeAndSpecialize either prepends a new entry or, once the list is
 * full, drops the list. In that case it switches for good to an uncached library that is called
 * behind a boundary. The int state_0_ records which of these two modes is active and is read by
 * every path.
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

import java.lang.invoke.MethodHandles;
import java.util.Objects;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsTimeZoneNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsTimeZoneNodeGen extends PolyglotValueDispatch.InteropValue.IsTimeZoneNode {

    /**
     * Finds cached0_cache by its name, so renaming that field breaks this handle; it performs the
     * volatile read and the compare-and-set that publish new entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data.class);

    /**
     * Bit 0b1 means the cached list is in use and bit 0b10 means the uncached path is in use; zero
     * means nothing has run yet.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsTimeZoneNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data s0_ = cached0_cache;
                while (s0_ != null) {
                    // Entries are checked newest first; a receiver that no entry accepts falls
                    // through to the uncached path or to specialization.
                    if ((s0_.objects_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.IsTimeZoneNode.doCached(context, receiver, arguments, s0_, s0_.objects_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                return cached1Boundary(state_0, context, receiver, arguments);
            }
        }
        // No active path matched, so compiled code is invalidated before the node rewrites its
        // state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context, receiver, arguments);
    }

    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Registers this node as the current encapsulating node while the uncached library runs,
        // and the finally block restores the previous node so nested calls stay intact.
        Node prev_ = encapsulating_.set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsTimeZoneNode.doCached(context, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data cached_ = null;
        if ((state_0 & 0b10) == 0) /* is-not-exclude doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */ {
            // retry until the new cache entry is published without a concurrent change
            while (true) {
                int count0_ = 0;
                PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data s0_original = s0_;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver))) {
                        cached_ = s0_;
                        break;
                    }
                    count0_++;
                    s0_ = s0_.next_;
                }
                // Adds an entry only when none accepted the receiver and fewer than five exist.
                // For example, with five non-matching entries count0_ reaches 5, nothing is added,
                // and control drops to the uncached path below.
                if (s0_ == null && count0_ < (5)) {
                    // The new entry links to the head read above, so it becomes the new head once
                    // it is published.
                    s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen.Cached0Data(s0_original));
                    cached_ = s0_;
                    InteropLibrary objects__ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver)));
                    Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s0_.objects_ = objects__;
                    // If another thread changed the head since the volatile read, this entry is
                    // discarded and the whole search repeats.
                    if (!CACHED0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                        continue;
                    }
                    state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                    state_0_ = state_0;
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.IsTimeZoneNode.doCached(context, receiver, arguments, cached_, s0_.objects_);
                }
                break;
            }
        }
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            InteropLibrary objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
            // Clearing the list and bit 0b1 while setting 0b10 makes the uncached path permanent,
            // since the cached branch above runs only while 0b10 is clear.
            cached0_cache = null;
            state_0_ = state_0 & 0xfffffffe | 0b10 /* add-exclude doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
            return PolyglotValueDispatch.InteropValue.IsTimeZoneNode.doCached(context, receiver, arguments, this, objects__);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0 /* is-active */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */ && (cached0_cache == null || (cached0_cache.next_ == null))) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsTimeZoneNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsTimeZoneNodeGen(value);
    }

}
