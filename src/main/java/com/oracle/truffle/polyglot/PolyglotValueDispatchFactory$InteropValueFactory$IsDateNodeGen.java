/*
 * Answers whether a receiver is a date by passing IsDateNode.doCached an InteropLibrary suited to
 * that receiver. executeImpl first tries a list of up to five receiver-specialized libraries, then
 * the uncached library if the node has switched to it. Otherwise executeAndSpecialize runs in the
 * interpreter and either adds a list entry or, once the list is full, gives up the list for the
 * uncached library. state_0_ records which mode is active, and getCost derives the node's cost
 * from it and from the list length.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsDateNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$IsDateNodeGen extends PolyglotValueDispatch.InteropValue.IsDateNode {

    /**
     * Allows volatile reads and compare-and-set of cached0_cache, so threads racing to specialize
     * cannot overwrite each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data.class);

    // bit 0: cached libraries in use, bit 1: uncached library in use
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * List head; the most recently added entry comes first.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$IsDateNodeGen(PolyglotValueDispatch.InteropValue value) {
        super(value);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext context0, Object receiver0, Object[] arguments0) {
        int state_0 = state_0_;
        // Only the two mode bits are stored in this word, so any nonzero value means the node has
        // specialized.
        if (state_0 != 0) {
            if ((state_0 & 0b1) != 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data s0_ = cached0_cache;
                // Unrolled in compiled code because the list is bounded; the first library that
                // accepts the receiver wins.
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver0))) {
                        return PolyglotValueDispatch.InteropValue.IsDateNode.doCached(context0, receiver0, arguments0, s0_, s0_.objects_);
                    }
                    s0_ = s0_.next_;
                }
            }
            if ((state_0 & 0b10) != 0) {
                return cached1Boundary(state_0, context0, receiver0, arguments0);
            }
        }
        // Leaves compiled code before the state changes, because the node is about to specialize
        // for a receiver no mode covers.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(context0, receiver0, arguments0);
    }

    /**
     * Uncached lookups stay out of compiled code. This node is the current encapsulating node
     * while doCached runs, and the previous one is restored in finally.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int state_0, PolyglotLanguageContext context0, Object receiver0, Object[] arguments0) {
        final Node node__ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            return PolyglotValueDispatch.InteropValue.IsDateNode.doCached(context0, receiver0, arguments0, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver0));
        } finally {
            EncapsulatingNodeReference.getCurrent().set(node__);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext context0, Object receiver0, Object[] arguments0) {
        int state_0 = state_0_;
        PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data s0_ = null;
        // Skipped once the uncached library is in use, so a node that gave up its list never
        // builds a new one.
        if ((state_0 & 0b10) == 0) {
            while (true) {
                int count0_ = 0;
                // Read fresh on each pass of the retry loop, so entries added by another thread
                // are found before a duplicate is created.
                s0_ = CACHED0_CACHE_UPDATER.getVolatile(this);
                PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data p0_ = s0_;
                while (s0_ != null) {
                    if ((s0_.objects_.accepts(receiver0))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++;
                }
                if (s0_ == null) {
                    // Example: walking three entries leaves count0_ at 3, which is below the limit
                    // of 5, so a fourth entry is prepended.
                    if (count0_ < (5)) {
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data(p0_));
                        // The library is created from this receiver, and its accepts check decides
                        // which later receivers this entry serves.
                        InteropLibrary objects__ = s0_.insert((PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver0)));
                        // Throws NullPointerException if the factory returns null, so a null
                        // library is never stored.
                        Objects.requireNonNull(objects__, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'objects' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.objects_ = objects__;
                        // Losing the race means the head moved; the loop restarts and searches the
                        // newer list.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, p0_, s0_)) {
                            continue;
                        }
                        // The cached mode is marked active only after the entry is published.
                        state_0 = state_0 | 0b1;
                        state_0_ = state_0;
                    }
                }
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.IsDateNode.doCached(context0, receiver0, arguments0, s0_, s0_.objects_);
                }
                // Reached only when the list is full, holding five entries and none of them
                // accepting the receiver.
                break;
            }
        }
        Node node__ = null;
        int bci__ = -1;
        final Node prev__ = node__ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen thisNode;
            InteropLibrary objects__;
            objects__ = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver0);
            PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen rewriteNode = thisNode = this;
            bci__ = 0;
            // Dropping the list and switching from bit 0 to bit 1 sends every later call to the
            // uncached library.
            cached0_cache = null;
            state_0 = state_0 & 0xfffffffe;
            state_0 = state_0 | 0b10;
            state_0_ = state_0;
            return PolyglotValueDispatch.InteropValue.IsDateNode.doCached(context0, receiver0, arguments0, rewriteNode, objects__);
        } finally {
            EncapsulatingNodeReference.getCurrent().set(prev__);
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // True when exactly one mode bit is set. Example: state 0b10 is monomorphic because
            // the list is null in that mode, and state 0b01 is monomorphic only with a single
            // entry.
            if ((state_0 & (state_0 - 1)) == 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data s0_ = cached0_cache;
                if ((s0_ == null || s0_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Never returns null; each call wraps the given value in a new node.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.IsDateNode create(PolyglotValueDispatch.InteropValue value) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen(value);
    }
}
