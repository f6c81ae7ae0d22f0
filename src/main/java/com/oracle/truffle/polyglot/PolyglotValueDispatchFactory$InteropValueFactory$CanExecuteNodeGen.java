/*
 * Routes each call to CanExecuteNode.doCached with an InteropLibrary chosen for the receiver. In
 * state_0_, bit 0 means up to five per-receiver libraries are kept in a newest-first chain of
 * Cached0Data entries. Bit 1 means every call uses an uncached library looked up behind a
 * boundary. executeImpl tries these in that order and otherwise calls executeAndSpecialize. That
 * method adds an entry with compareAndSet or, once five exist, drops the chain and turns on the
 * uncached path for good.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.CanExecuteNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$CanExecuteNodeGen extends PolyglotValueDispatch.InteropValue.CanExecuteNode {

    /**
     * Gives volatile reads and compareAndSet on cached0_cache, so threads specializing at the same
     * time do not lose each other's entries.
     */
    static final InlineSupport.ReferenceField<PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data> CACHED0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached0_cache", PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data.class);

    /**
     * Only bits 0 and 1 are used, so a nonzero state means initialized and getCost can test the
     * whole word.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data cached0_cache;

    private PolyglotValueDispatchFactory$InteropValueFactory$CanExecuteNodeGen(PolyglotValueDispatch.InteropValue messageNode) {
        super(messageNode);
    }

    @Override
    @ExplodeLoop
    protected Object executeImpl(PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                // Unrolled at most five deep under compilation; the first accepting entry serves
                // the call.
                for (PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data s = cached0_cache; s != null; s = s.next_) {
                    if ((s.executables_.accepts(receiver))) {
                        return PolyglotValueDispatch.InteropValue.CanExecuteNode.doCached(languageContext, receiver, arguments, s, s.executables_);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
                return cached1Boundary(state_0, languageContext, receiver, arguments);
            }
        }
        // No active path covers this receiver, so compiled code that folded state_0_ is dropped
        // before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(languageContext, receiver, arguments);
    }

    /**
     * Looks up an uncached library on each call; the boundary keeps that lookup out of compiled
     * code. This node is the encapsulating node for the call and the previous one is restored
     * afterwards.
     */
    @CompilerDirectives.TruffleBoundary
    private Object cached1Boundary(int s0_, PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        Node thisNode_ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            return PolyglotValueDispatch.InteropValue.CanExecuteNode.doCached(languageContext, receiver, arguments, this, PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver));
        } finally {
            EncapsulatingNodeReference.getCurrent().set(thisNode_);
        }
    }

    private Object executeAndSpecialize(PolyglotLanguageContext languageContext, Object receiver, Object[] arguments) {
        int state_0 = state_0_;
        // With bit 1 set the chain is gone and is never rebuilt.
        if ((state_0 & 0b10) == 0 /* is-not-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */) {
            // retried whenever another thread replaced the cache head concurrently
            while (true) {
                int count0_ = 0;
                int limit0_ = 5;
                PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data s0_;
                PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data oldHead = CACHED0_CACHE_UPDATER.getVolatile(this);
                s0_ = oldHead;
                while (s0_ != null) {
                    if ((s0_.executables_.accepts(receiver))) {
                        break;
                    }
                    s0_ = s0_.next_;
                    count0_++;
                }
                if (s0_ == null) {
                    // For example, with five entries that all reject the receiver, count0_ is 5,
                    // no entry is added and the uncached path below is taken.
                    if (count0_ < (limit0_)) {
                        s0_ = insert(new PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data(oldHead));
                        InteropLibrary executables = s0_.insert(PolyglotValueDispatchFactory.INTEROP_LIBRARY_.create(receiver));
                        Objects.requireNonNull(executables, "Specialization 'doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary)' cache 'executables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.executables_ = executables;
                        // If another thread moved the head first, the new entry is dropped and the
                        // search starts again from the fresh head.
                        if (!CACHED0_CACHE_UPDATER.compareAndSet(this, oldHead, s0_)) {
                            continue;
                        }
                        state_0 = state_0 | 0b1 /* add-active doCached(PolyglotLanguageContext, Object, Object[], Node, InteropLibrary) */;
                        // Set after the compareAndSet, so the bit is never seen before its entry
                        // is reachable.
                        state_0_ = state_0;
                    }
                }
                // s0_ is null only when the limit was reached; otherwise the found or new entry
                // serves as both node and library holder.
                if (s0_ != null) {
                    return PolyglotValueDispatch.InteropValue.CanExecuteNode.doCached(languageContext, receiver, arguments, s0_, s0_.executables_);
                }
                break;
            }
        }
        {
            Node thisNode_ = EncapsulatingNodeReference.getCurrent().set(this);
            try {
                InteropLibrary uncached = PolyglotValueDispatchFactory.INTEROP_LIBRARY_.getUncached(receiver);
                // Clearing bit 0 together with the chain means executeImpl goes straight to the
                // boundary call from now on.
                cached0_cache = null;
                state_0_ = state_0 & ~0b1 | 0b10;
                return PolyglotValueDispatch.InteropValue.CanExecuteNode.doCached(languageContext, receiver, arguments, this, uncached);
            } finally {
                EncapsulatingNodeReference.getCurrent().set(thisNode_);
            }
        }
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // True when only one of the two bits is set. With just the uncached path,
            // cached0_cache is null and the node counts as monomorphic.
            if (((state_0 & (state_0 - 1)) ) == 0) {
                PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen.Cached0Data cached0_ = this.cached0_cache;
                if (cached0_ == null || (((cached0_.next_) == null))) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.CanExecuteNode create(PolyglotValueDispatch.InteropValue messageNode) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.CanExecuteNodeGen(messageNode);
    }

}
