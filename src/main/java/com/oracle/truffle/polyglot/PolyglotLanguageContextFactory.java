/*
 * Three node families route a value, or an array of values, to static handler methods of
 * PolyglotLanguageContext, picking the handler from bit flags that record which cases have been
 * seen so far. A call first tries the active cases in order, and when none applies it deoptimizes
 * and runs executeAndSpecialize, which sets a flag and may add a cache entry. Caches keyed on the
 * exact runtime class keep at most three entries, and the array node keeps one array of
 * per-element nodes; overflow or a mismatch drops the cache and switches for good to a generic
 * case. Cache lists are published with compareAndSet so that concurrent specializers retry rather
 * than lose entries. Inlined variants keep their state and cache in fields of the node passed in
 * as the first argument.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredFields;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Children;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.util.Objects;

/**
 * Holds only nested classes; nothing is instantiated from the outer class itself.
 */
@GeneratedBy(PolyglotLanguageContext.class)
final class PolyglotLanguageContextFactory {

    /**
     * Self-contained node with its own state and cache fields, plus factories for an inlined form
     * and a shared stateless form.
     */
    @GeneratedBy(PolyglotLanguageContext.ToGuestValueNode.class)
    static final class ToGuestValueNodeGen extends PolyglotLanguageContext.ToGuestValueNode {

        /**
         * Atomic accessor for cached_cache, so that executeAndSpecialize can read the list head
         * with volatile semantics and swap in a new head with compareAndSet.
         */
        static final ReferenceField<CachedData> CACHED_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached_cache",
                        CachedData.class);
        /**
         * One shared instance is returned by every getUncached call.
         */
        private static final Uncached UNCACHED = new Uncached();

        /**
         * Bit 0 means the null case is active, bit 1 the per-class cache, and bit 2 the catch-all;
         * zero means no call has specialized yet.
         */
        @CompilationFinal private int state;
        /**
         * Head of a linked list of cached classes; each new entry is put in front, and the list
         * never grows past three entries.
         */
        @UnsafeAccessedField @CompilationFinal private CachedData cached_cache;

        private ToGuestValueNodeGen() {
        }

        /**
         * Fast path: checks the active cases in a fixed order and never changes state, so compiled
         * code stays valid until a value misses all of them.
         */
        @Override
        @ExplodeLoop
        Object execute(Node node, PolyglotLanguageContext context, Object value) {
            int $state = state;
            // A zero state always falls through to specialization, so the very first call takes
            // the slow path.
            if ($state != 0) {
                if ((($state & 0b1)) != 0 /* is-active DoNull(Object) */ && (value == null)) {
                    return PolyglotLanguageContext.ToGuestValueNode.doNull(this, context,
                                    value);
                }
                // Matching uses exact class identity, so a subclass of a cached class counts as a
                // miss and gets its own entry.
                if ((($state & 0b10)) != 0 /* is-active DoCached(Object) */ && (value != null)) {
                    CachedData s1_ = cached_cache;
                    for (; s1_ != null; s1_ = s1_.next) {
                        if (value.getClass() == s1_.cachedReceiver) {
                            return PolyglotLanguageContext.ToGuestValueNode.doCached(this, context,
                                            value, s1_.cachedReceiver);
                        }
                    }
                }
                // The catch-all test has no null guard, so a null that arrives after the catch-all
                // is active but before the null case was ever seen also lands here.
                if ((($state & 0b100)) != 0 /* is-active DoUncached(Object) */) {
                    return PolyglotLanguageContext.ToGuestValueNode.doUncached(this, context, value);
                }
            }
            // Invalidates any compiled code that assumed the current state, because the
            // specialization that follows may change the flags.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(node, context, value);
        }

        /**
         * Slow path: decides the case for a value that missed, records it in state, and then
         * performs the call itself so the current invocation still gets a result.
         */
        private Object executeAndSpecialize(Node node, PolyglotLanguageContext context, Object value) {
            int $state = state;
            // Null is handled first and does not depend on the other flags, so the null case can
            // be added even after the catch-all is active.
            if ((value == null)) {
                state = ($state = $state | 0b1 /* add-active DoNull(Object) */);
                return PolyglotLanguageContext.ToGuestValueNode.doNull(this, context, value);
            }
            // Once the catch-all is active the cache is never rebuilt, which keeps the node from
            // moving back to a more specialized state.
            if ((($state & 0b100)) == 0 /* is-not-active DoUncached(Object) */ && (value != null)) {
                while (true) {
                    int count = 0;
                    // Reads the head afresh on each retry so that entries added by another thread
                    // are seen before a duplicate is created.
                    CachedData head = CACHED_CACHE_UPDATER.getVolatile(this);
                    CachedData allocate = head;
                    // Walks the list to find an entry for this class and counts the entries it
                    // passes; on a miss, count ends equal to the list length.
                    while (allocate != null) {
                        if (value.getClass() == allocate.cachedReceiver) {
                            break;
                        }
                        allocate = allocate.next;
                        count++;
                    }
                    if (allocate == null) {
                        Class<?> c = value.getClass();
                        // The limit admits a new entry only while the list is shorter than three:
                        // classes A, B and C get entries, and a fourth class D finds count 3 here
                        // and drops to the catch-all below.
                        if (value.getClass() == c && count < 3) {
                            allocate = new CachedData(head);
                            allocate.cachedReceiver = c;
                            // If another thread changed the head since it was read, the new entry
                            // is discarded and the whole lookup restarts from the fresh head.
                            if (!CACHED_CACHE_UPDATER.compareAndSet(this, head, allocate)) continue;
                            state = ($state = $state | 0b10 /* add-active DoCached(Object) */);
                        }
                    }
                    // Reached either by an existing entry found in the scan or by the entry just
                    // published.
                    if (allocate != null) {
                        return PolyglotLanguageContext.ToGuestValueNode.doCached(this, context, value, allocate.cachedReceiver);
                    }
                    // Only reached when the limit blocked a new entry, so control goes on to the
                    // catch-all transition.
                    break;
                }
            }
            // Switching to the catch-all drops the whole cache and clears the cached flag, so
            // later calls no longer scan any list; the null flag is kept.
            this.cached_cache = null;
            state = ($state = $state & ~0b10 /* remove-active DoCached(Object) */);
            state = ($state = $state | 0b100 /* add-active DoUncached(Object) */);
            return PolyglotLanguageContext.ToGuestValueNode.doUncached(this, context, value);
        }

        /**
         * Reports how specialized the node is: state 0b10 with one cached class, or a single flag
         * with no list, gives MONOMORPHIC, while two or more cached classes, or several flags,
         * give POLYMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int $state = state;
            if (($state) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // The test x & (x - 1) == 0 holds exactly when at most one bit is set; for example
                // 0b100 & 0b011 is 0, while 0b110 & 0b101 is 0b100.
                if (($state & ($state - 1)) == 0 /* is-single-active */) {
                    CachedData s1_ = this.cached_cache;
                    if ((s1_) == null) {
                        return NodeCost.MONOMORPHIC;
                    } else if (s1_.next == null) {
                        return NodeCost.MONOMORPHIC;
                    }
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        /**
         * Each call returns a fresh node with zero state.
         */
        @NeverDefault
        public static PolyglotLanguageContext.ToGuestValueNode create() {
            return new ToGuestValueNodeGen();
        }

        @NeverDefault
        public static PolyglotLanguageContext.ToGuestValueNode getUncached() {
            return UNCACHED;
        }

        /**
         * The caller must supply three state bits and one reference slot, which Inlined reads as
         * indexes 0 and 1 of the target.
         */
        @NeverDefault
        public static PolyglotLanguageContext.ToGuestValueNode inline(@RequiredFields({@RequiredField(value = StateField.class, bits = 3), @RequiredField(value = ReferenceField.class, type = Object.class)}) InlineTarget target) {
            return new Inlined(target);
        }

        /**
         * Cache entry; next is fixed when the entry is made, so publishing a new head never alters
         * entries already visible to readers.
         */
        @GeneratedBy(PolyglotLanguageContext.ToGuestValueNode.class)
        @DenyReplace
        static final class CachedData implements SpecializationDataNode {

            @CompilationFinal final CachedData next;
            /**
             * Set once, before the entry is published by compareAndSet, and not changed
             * afterwards.
             */
            @CompilationFinal Class<?> cachedReceiver;

            CachedData(CachedData next) {
                this.next = next;
            }
        }

        /**
         * Same decision logic as the outer node, but state and cache are read and written through
         * field handles on the node passed to execute, so one instance can serve every node that
         * embeds it.
         */
        @GeneratedBy(PolyglotLanguageContext.ToGuestValueNode.class)
        @DenyReplace
        static final class Inlined extends PolyglotLanguageContext.ToGuestValueNode {

            private final StateField state;
            private final ReferenceField<CachedData> cached_cache;
            /**
             * Assertions are checked with this class's status, so the target check in the
             * constructor runs only when assertions are on for this class.
             */
            private static final boolean assertionsOff = !PolyglotLanguageContextFactory.class.desiredAssertionStatus();

            Inlined(InlineTarget target) {
                // Guards against binding the handles to a target declared for an unrelated node
                // type.
                if (!assertionsOff && !target.getTargetClass().isAssignableFrom(PolyglotLanguageContext.ToGuestValueNode.class)) {
                    throw new AssertionError();
                }
                // Bits 0 to 2 of the target's state field hold the three case flags, in the same
                // layout as the outer node's state.
                this.state = target.getState(0, 3);
                this.cached_cache = target.getReference(1, CachedData.class);
            }

            @Override
            @ExplodeLoop
            Object execute(Node node, PolyglotLanguageContext context, Object value) {
                // State is read from the given node rather than from this object; the handlers
                // also receive that node in place of this.
                int $state = state.get(node);
                if ($state != 0) {
                    if ((($state & 0b1)) != 0 /* is-active DoNull(Object) */ && (value == null)) {
                        return PolyglotLanguageContext.ToGuestValueNode.doNull(node, context,
                                        value);
                    }
                    if ((($state & 0b10)) != 0 /* is-active DoCached(Object) */ && (value != null)) {
                        CachedData s1_ = cached_cache.get(node);
                        for (; s1_ != null; s1_ = s1_.next) {
                            if (value.getClass() == s1_.cachedReceiver) {
                                return PolyglotLanguageContext.ToGuestValueNode.doCached(node,
                                                context, value, s1_.cachedReceiver);
                            }
                        }
                    }
                    if ((($state & 0b100)) != 0 /* is-active DoUncached(Object) */) {
                        return PolyglotLanguageContext.ToGuestValueNode.doUncached(node, context, value);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(node, context, value);
            }

            /**
             * Mirrors the outer slow path step by step, with each field access going through the
             * target handles on node.
             */
            private Object executeAndSpecialize(Node node, PolyglotLanguageContext context, Object value) {
                int $state = state.get(node);
                if ((value == null)) {
                    state.set(node, ($state = $state | 0b1 /* add-active DoNull(Object) */));
                    return PolyglotLanguageContext.ToGuestValueNode.doNull(node, context, value);
                }
                if ((($state & 0b100)) == 0 /* is-not-active DoUncached(Object) */ && (value != null)) {
                    while (true) {
                        int count = 0;
                        // The volatile read pairs with compareAndSet below, so the retry loop
                        // behaves as in the outer node.
                        CachedData head = cached_cache.getVolatile(node);
                        CachedData allocate = head;
                        while (allocate != null) {
                            if (value.getClass() == allocate.cachedReceiver) {
                                break;
                            }
                            allocate = allocate.next;
                            count++;
                        }
                        if (allocate == null) {
                            Class<?> c = value.getClass();
                            // Same three-entry limit as the outer node: a fourth class goes to the
                            // catch-all.
                            if (value.getClass() == c && count < 3) {
                                allocate = new CachedData(head);
                                allocate.cachedReceiver = c;
                                if (!cached_cache.compareAndSet(node, head, allocate)) continue;
                                state.set(node, ($state = $state | 0b10 /* add-active DoCached(Object) */));
                            }
                        }
                        if (allocate != null) {
                            return PolyglotLanguageContext.ToGuestValueNode.doCached(node, context, value, allocate.cachedReceiver);
                        }
                        break;
                    }
                }
                // Clears the list and moves to the catch-all, keeping the null flag as the outer
                // node does.
                cached_cache.set(node, null);
                state.set(node, ($state = $state & ~0b10 /* remove-active DoCached(Object) */));
                state.set(node, ($state = $state | 0b100 /* add-active DoUncached(Object) */));
                return PolyglotLanguageContext.ToGuestValueNode.doUncached(node, context, value);
            }

            /**
             * Its state lives in the embedding node, so it is not attached to a parent itself.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }
        }

        /**
         * Stateless form that checks only for null and sends everything else to the catch-all
         * handler, never caching classes.
         */
        @GeneratedBy(PolyglotLanguageContext.ToGuestValueNode.class)
        @DenyReplace
        static final class Uncached extends PolyglotLanguageContext.ToGuestValueNode {

            /**
             * The boundary keeps this call out of partial evaluation, so compiled callers make it
             * as a plain call.
             */
            @Override
            @TruffleBoundary
            Object execute(Node node, PolyglotLanguageContext context, Object value) {
                if ((value == null)) {
                    return PolyglotLanguageContext.ToGuestValueNode.doNull(node, context, value);
                }
                return PolyglotLanguageContext.ToGuestValueNode.doUncached(node, context, value);
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Only an inlined form exists for the array node; it embeds its own branch profile and one
     * ToGuestValueNode in the caller's state bits.
     */
    @GeneratedBy(PolyglotLanguageContext.ToGuestValuesNode.class)
    static final class ToGuestValuesNodeGen {
        /**
         * Needs seven state bits, a reference slot for the cached array holder, and a slot for the
         * embedded single-value node's cache.
         */
        @NeverDefault
        public static PolyglotLanguageContext.ToGuestValuesNode inline(@RequiredFields({@RequiredField(value = StateField.class, bits = 7), @RequiredField(value = ReferenceField.class, type = Node.class), @RequiredField(value = ReferenceField.class, type = Object.class)}) InlineTarget target) {
            return new Inlined(target);
        }

        @GeneratedBy(PolyglotLanguageContext.ToGuestValuesNode.class)
        @DenyReplace
        static final class CachedData extends Node implements SpecializationDataNode {

            /**
             * One node per array index; its length is the array length this cache entry accepts.
             */
            @Children PolyglotLanguageContext.ToGuestValueNode[] toGuestValues;

            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }
        }

        @GeneratedBy(PolyglotLanguageContext.ToGuestValuesNode.class)
        @DenyReplace
        static final class Inlined extends PolyglotLanguageContext.ToGuestValuesNode {

            private final StateField state;
            private final ReferenceField<CachedData> cached_cache;
            private final ReferenceField<Object> genericToGuestField1;
            private final InlinedBranchProfile needsCopy;
            private final PolyglotLanguageContext.ToGuestValueNode genericToGuest;
            private static final boolean assertionsOff = !PolyglotLanguageContextFactory.class.desiredAssertionStatus();

            Inlined(InlineTarget target) {
                if (!assertionsOff && !target.getTargetClass().isAssignableFrom(PolyglotLanguageContext.ToGuestValuesNode.class)) {
                    throw new AssertionError();
                }
                // Bits 0 to 2 are the case flags (empty, cached, generic); the remaining four bits
                // are lent out to the embedded profile and single-value node.
                this.state = target.getState(0, 7);
                this.cached_cache = target.getReference(1, CachedData.class);
                this.genericToGuestField1 = target.getReference(2, Object.class);
                // Takes one bit at offset 3 for the branch profile handed to both the cached and
                // generic handlers.
                this.needsCopy = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, state.subUpdater(3, 1)));
                // Takes three bits at offset 4 and reference index 2, matching the layout
                // ToGuestValueNodeGen.inline requires.
                this.genericToGuest = ToGuestValueNodeGen.inline(InlineTarget.create(PolyglotLanguageContext.ToGuestValueNode.class, state.subUpdater(4, 3), genericToGuestField1));
            }

            @Override
            Object[] execute(Node node, PolyglotLanguageContext context, Object[] values) {
                int $state = state.get(node);
                // Only the low three bits are case flags, so profile or nested-node bits alone do
                // not count as a specialized state.
                if ((($state & 0b111)) != 0 /* is-active DoZero(Object) || DoCached(Object, ToGuestValueNode[], InlinedBranchProfile) || DoGeneric(Object, ToGuestValueNode, InlinedBranchProfile) */) {
                    if ((($state & 0b1)) != 0 /* is-active DoZero(Object) */ && (values.length == 0)) {
                        return PolyglotLanguageContext.ToGuestValuesNode.doZero(context, values);
                    }
                    if ((($state & 0b10)) != 0 /* is-active DoCached(Object, ToGuestValueNode[], InlinedBranchProfile) */) {
                        CachedData s1_cached_ = cached_cache.get(node);
                        // The cached array serves only arrays of its exact length; any other
                        // length misses and goes to specialization.
                        if ((s1_cached_ != null) && (values.length == s1_cached_.toGuestValues.length)) {
                            return PolyglotLanguageContext.ToGuestValuesNode.doCached(node, context, values, s1_cached_.toGuestValues, needsCopy);
                        }
                    }
                    if ((($state & 0b100)) != 0 /* is-active DoGeneric(Object, ToGuestValueNode, InlinedBranchProfile) */) {
                        // Checks, with assertions on, that the node really owns the state and
                        // field the embedded single-value node uses.
                        assert InlineSupport.validate(node, state, genericToGuestField1);
                        return PolyglotLanguageContext.ToGuestValuesNode.doGeneric(node, context, values, genericToGuest, needsCopy);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(node, context, values);
            }

            private Object[] executeAndSpecialize(Node node, PolyglotLanguageContext context, Object[] values) {
                int $state = state.get(node);
                // The empty case is added only while neither the cached nor the generic case is
                // active. Example: lengths 0, then 2, then 0 give the empty case, then a cached
                // array of two nodes (which clears the empty flag), then a miss on length 0 that
                // ends in the generic case.
                if ((($state & 0b110)) == 0 /* is-not-active DoCached(Object, ToGuestValueNode[], InlinedBranchProfile) || DoGeneric(Object, ToGuestValueNode, InlinedBranchProfile) */ && (values.length == 0)) {
                    state.set(node, ($state = $state | 0b1 /* add-active DoZero(Object) */));
                    return PolyglotLanguageContext.ToGuestValuesNode.doZero(context, values);
                }
                if ((($state & 0b100)) == 0 /* is-not-active DoGeneric(Object, ToGuestValueNode, InlinedBranchProfile) */) {
                    while (true) {
                        int count = 0;
                        CachedData head = cached_cache.getVolatile(node);
                        CachedData allocate = head;
                        // only a single cached entry is kept; a length mismatch counts as a miss
                        if (allocate != null && values.length != allocate.toGuestValues.length) {
                            count++;
                            allocate = null;
                        }
                        if ((allocate == null) && (count < (1))) {
                            // Builds one node per element for this length and adopts the array
                            // under node before it is checked and stored.
                            PolyglotLanguageContext.ToGuestValueNode[] toGuestValues_ = (PolyglotLanguageContext.ToGuestValueNode[]) node.insert(PolyglotLanguageContext.ToGuestValuesNode.createArray(values.length));
                            // Guards the case where createArray returns an array of another
                            // length; the entry is then not made and the call falls through to the
                            // generic case.
                            if (values.length == toGuestValues_.length) {
                                // The holder is inserted as a child of node so that its children
                                // array belongs to the tree.
                                allocate = node.insert(new CachedData());
                                Objects.requireNonNull(allocate.insert(toGuestValues_), "Specialization 'doCached(Node, PolyglotLanguageContext, Object[], ToGuestValueNode[], InlinedBranchProfile)' cache 'toGuestValues' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                allocate.toGuestValues = toGuestValues_;
                                // A lost race discards this holder and restarts with the head
                                // another thread installed, which may then count as a match or a
                                // mismatch.
                                if (!cached_cache.compareAndSet(node, head, allocate)) continue;
                                // The empty flag is cleared when the cached case is added, so
                                // later empty arrays are decided again on the slow path.
                                state.set(node, ($state = $state & ~0b1 /* remove-active DoZero(Object) */));
                                state.set(node, ($state = $state | 0b10 /* add-active DoCached(Object, ToGuestValueNode[], InlinedBranchProfile) */));
                            }
                        }
                        if (allocate != null) {
                            return PolyglotLanguageContext.ToGuestValuesNode.doCached(node, context, values, allocate.toGuestValues, needsCopy);
                        }
                        break;
                    }
                }
                // The generic transition drops the cached holder and clears both the empty and
                // cached flags, leaving only bit 2 among the case flags.
                cached_cache.set(node, null);
                state.set(node, ($state = $state & ~0b11 /* remove-active DoZero(Object), DoCached(Object, ToGuestValueNode[], InlinedBranchProfile) */));
                state.set(node, ($state = $state | 0b100 /* add-active DoGeneric(Object, ToGuestValueNode, InlinedBranchProfile) */));
                assert InlineSupport.validate(node, state, genericToGuestField1);
                return PolyglotLanguageContext.ToGuestValuesNode.doGeneric(node, context, values, genericToGuest, needsCopy);
            }

            /**
             * State and children live in the caller's node, so this instance is never adopted.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }

    /**
     * Only an inlined form exists; it maps a value to a handler plus a dispatch object looked up
     * once per exact class.
     */
    @GeneratedBy(PolyglotLanguageContext.ToHostValueNode.class)
    static final class ToHostValueNodeGen {
        /**
         * Needs two state bits and one reference slot for the cache list.
         */
        @NeverDefault
        public static PolyglotLanguageContext.ToHostValueNode inline(@RequiredFields({@RequiredField(value = StateField.class, bits = 2), @RequiredField(value = ReferenceField.class, type = Object.class)}) InlineTarget target) {
            return new Inlined(target);
        }

        /**
         * Cache entry pairing an exact class with the dispatch object computed for it; next is
         * fixed at construction.
         */
        @GeneratedBy(PolyglotLanguageContext.ToHostValueNode.class)
        @DenyReplace
        static final class CachedData implements SpecializationDataNode {

            @CompilationFinal final CachedData next;
            @CompilationFinal Class<?> cachedClass;
            /**
             * Set from lookupDispatch before the entry is published, and never null.
             */
            @CompilationFinal PolyglotValueDispatch cachedValue;

            CachedData(CachedData next) {
                this.next = next;
            }
        }

        @GeneratedBy(PolyglotLanguageContext.ToHostValueNode.class)
        @DenyReplace
        static final class Inlined extends PolyglotLanguageContext.ToHostValueNode {

            private final StateField state;
            private final ReferenceField<CachedData> cached_cache;
            private static final boolean assertionsOff = !PolyglotLanguageContextFactory.class.desiredAssertionStatus();

            Inlined(InlineTarget target) {
                if (!assertionsOff && !target.getTargetClass().isAssignableFrom(PolyglotLanguageContext.ToHostValueNode.class)) {
                    throw new AssertionError();
                }
                // Bit 0 flags the cached case and bit 1 the generic case.
                this.state = target.getState(0, 2);
                this.cached_cache = target.getReference(1, CachedData.class);
            }

            @Override
            @ExplodeLoop
            Object execute(Node node, PolyglotLanguageContext context, Object value) {
                int $state = state.get(node);
                if ($state != 0) {
                    // Walks at most three entries; a value whose class is not listed falls through
                    // to the generic test or to specialization.
                    if ((($state & 0b1)) != 0 /* is-active DoCached(Object, Class<>, PolyglotValueDispatch) */) {
                        CachedData s0_ = cached_cache.get(node);
                        for (; s0_ != null; s0_ = s0_.next) {
                            // Exact class identity again, so every distinct runtime class needs
                            // its own entry.
                            if (value.getClass() == s0_.cachedClass) {
                                PolyglotValueDispatch cachedValue__ = (s0_.cachedValue);
                                return doCached(context, value, s0_.cachedClass, cachedValue__);
                            }
                        }
                    }
                    if ((($state & 0b10)) != 0 /* is-active DoGeneric(Object) */) {
                        return doGeneric(context, value);
                    }
                }
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(node, context, value);
            }

            /**
             * Slow path: reuses a matching entry, adds one if fewer than three exist, and
             * otherwise switches permanently to the generic case.
             */
            private Object executeAndSpecialize(Node node, PolyglotLanguageContext context, Object value) {
                int $state = state.get(node);
                // Once generic is active, the cached list is never consulted or rebuilt.
                if ((($state & 0b10)) == 0 /* is-not-active DoGeneric(Object) */) {
                    while (true) {
                        int count = 0;
                        CachedData head = cached_cache.getVolatile(node);
                        CachedData allocate = head;
                        while (allocate != null) {
                            if (value.getClass() == allocate.cachedClass) {
                                break;
                            }
                            allocate = allocate.next;
                            count++;
                        }
                        if (allocate == null) {
                            Class<?> cachedClass__ = (Class<?>) value.getClass();
                            if (value.getClass() == cachedClass__ && count < 3) {
                                allocate = new CachedData(head);
                                allocate.cachedClass = cachedClass__;
                                // lookupDispatch runs for each new class before publication; if
                                // compareAndSet then fails, the loop repeats and the lookup may
                                // run again.
                                PolyglotValueDispatch cachedValue__ = ((lookupDispatch(context, value)));
                                // A null lookup result throws here, before the entry is published,
                                // so no entry ever holds a null dispatch.
                                allocate.cachedValue = Objects.requireNonNull(cachedValue__, "Specialization 'doCached(PolyglotLanguageContext, Object, Class<>, PolyglotValueDispatch)' cache 'cachedValue' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                if (!cached_cache.compareAndSet(node, head, allocate)) continue;
                                state.set(node, ($state = $state | 0b1 /* add-active DoCached(Object, Class<>, PolyglotValueDispatch) */));
                            }
                        }
                        // Reached for a found entry or one just installed; a class blocked by the
                        // limit skips this and goes to the generic case.
                        if (allocate != null) {
                            PolyglotValueDispatch cachedValue__ = (allocate.cachedValue);
                            return doCached(context, value, allocate.cachedClass, cachedValue__);
                        }
                        break;
                    }
                }
                // Moving to generic drops every cached class and its dispatch, so all later calls
                // go through doGeneric.
                cached_cache.set(node, null);
                state.set(node, ($state = $state & ~0b1 /* remove-active DoCached(Object, Class<>, PolyglotValueDispatch) */));
                state.set(node, ($state = $state | 0b10 /* add-active DoGeneric(Object) */));
                return doGeneric(context, value);
            }

            /**
             * The state lives in the embedding node, so this instance is never attached to a
             * parent.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
