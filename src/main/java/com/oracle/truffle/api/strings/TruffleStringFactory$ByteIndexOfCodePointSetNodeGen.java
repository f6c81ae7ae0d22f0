/*
 * Cached code-point-set search with two paths selected by the low bits of state_0_. Bit 0 marks
 * the specialized path, which keeps one IndexOfSpecializedData holding a set and the node built
 * from it. Bit 1 marks the generic path through indexOfUncached. execute tries the active paths in
 * that order; if neither applies, it drops to the interpreter and calls executeAndSpecialize. That
 * method reuses or creates the single cache record, or, once a second distinct set arrives,
 * discards the record and switches to the generic path, which it never leaves again. Helper state
 * is packed into state_0_, state_1_ and the record's own int through field updaters.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.ByteIndexOfCodePointSetNode.class)
final class TruffleStringFactory$ByteIndexOfCodePointSetNodeGen extends TruffleString.ByteIndexOfCodePointSetNode {

    /**
     * Two updaters over the same state_0_ field; the helpers built from them start at bit 2
     * because bits 0 and 1 are the path flags.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_0_ByteIndexOfCodePointSetNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField INDEX_OF_SPECIALIZED__BYTE_INDEX_OF_CODE_POINT_SET_NODE_INDEX_OF_SPECIALIZED_STATE_0_UPDATER = InlineSupport.StateField.create(TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData.lookup_(), "indexOfSpecialized_state_0_");
    private static final InlineSupport.StateField STATE_1_ByteIndexOfCodePointSetNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    /**
     * The single cache record, read and published through INDEX_OF_SPECIALIZED_CACHE_UPDATER; it
     * is null before the first specialization and again after the switch to the generic path.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData indexOfSpecialized_cache;
    static final InlineSupport.ReferenceField<TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData> INDEX_OF_SPECIALIZED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "indexOfSpecialized_cache", TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData.class);

    /**
     * Bits 2 to 8 of state_0_ (offset 2, length 7), just above the two path flags.
     */
    private static final TruffleString.ToIndexableNode INLINED_TO_INDEXABLE_NODE = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_UPDATER.subUpdater(2, 7)));
    private static final TruffleString.ToIndexableNode INLINED_INDEX_OF_SPECIALIZED_TO_INDEXABLE_NODE = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_ByteIndexOfCodePointSetNode_UPDATER.subUpdater(2, 7)));
    /**
     * The precise code range helper keeps its 25 bits in the cache record's own state int, so that
     * state goes away with the record.
     */
    private static final TStringInternalNodes.GetPreciseCodeRangeNode INLINED_INDEX_OF_SPECIALIZED_GET_PRECISE_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetPreciseCodeRangeNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetPreciseCodeRangeNode.class, INDEX_OF_SPECIALIZED__BYTE_INDEX_OF_CODE_POINT_SET_NODE_INDEX_OF_SPECIALIZED_STATE_0_UPDATER.subUpdater(0, 25)));
    /**
     * The generic path's code range helper has state_1_ to itself, 25 bits from offset 0.
     */
    private static final TStringInternalNodes.GetCodeRangeForIndexCalculationNode INLINED_INDEX_OF_UNCACHED_GET_CODE_RANGE_NODE_ = TStringInternalNodesFactory.GetCodeRangeForIndexCalculationNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.GetCodeRangeForIndexCalculationNode.class, STATE_1_ByteIndexOfCodePointSetNode_UPDATER.subUpdater(0, 25)));
    /**
     * Bits 9 to 29 of state_0_ (offset 9, length 21), leaving the top two bits unused.
     */
    private static final TruffleStringIterator.InternalNextNode INLINED_INDEX_OF_UNCACHED_NEXT_NODE_ = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, STATE_0_ByteIndexOfCodePointSetNode_UPDATER.subUpdater(9, 21)));

    private static final TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.Uncached UNCACHED = new TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.Uncached();

    private TruffleStringFactory$ByteIndexOfCodePointSetNodeGen() {
    }

    @Override
    public int execute(AbstractTruffleString a, int fromIndex, int maxIndex, TruffleString.CodePointSet set) {
        int state_0 = state_0_;
        // With both flags clear nothing is specialized yet, so control goes straight to the slow
        // path.
        if ((state_0 & 0b11) != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active indexOfSpecialized */) {
                TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData indexOfSpecialized_cache = this.indexOfSpecialized_cache;
                if (indexOfSpecialized_cache != null) {
                    // The cached search node is used only for the exact set object it was built
                    // from.
                    if (set == (indexOfSpecialized_cache.cachedCodePointSet_)) {
                        return TruffleString.ByteIndexOfCodePointSetNode.indexOfSpecialized(a, fromIndex, maxIndex, set, indexOfSpecialized_cache, INLINED_INDEX_OF_SPECIALIZED_TO_INDEXABLE_NODE, INLINED_INDEX_OF_SPECIALIZED_GET_PRECISE_CODE_RANGE_NODE_, indexOfSpecialized_cache.cachedCodePointSet_, indexOfSpecialized_cache.internalNode_);
                    }
                }
            }
            // On a set miss this path is taken only if the generic flag is already on; otherwise
            // the miss falls through to respecialization.
            if ((state_0 & 0b10) != 0 /* is-active indexOfUncached */) {
                return indexOfUncached(a, fromIndex, maxIndex, set, INLINED_TO_INDEXABLE_NODE, INLINED_INDEX_OF_UNCACHED_GET_CODE_RANGE_NODE_, INLINED_INDEX_OF_UNCACHED_NEXT_NODE_);
            }
        }
        // The state is about to change, so compiled code that assumed the old bits is invalidated
        // first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(a, fromIndex, maxIndex, set);
    }

    private int executeAndSpecialize(AbstractTruffleString a, int fromIndex, int maxIndex, TruffleString.CodePointSet set) {
        int state_0 = state_0_;
        TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData s0_ = null;
        // Once the generic flag is on, no cache record is ever created again; the loop is skipped
        // and the call goes generic.
        if ((state_0 & 0b10) == 0 /* is-not-active indexOfUncached */) {
            while (true) {
                int count0_ = 0;
                // Volatile read so that a record published by another thread is seen in full.
                TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData cache = INDEX_OF_SPECIALIZED_CACHE_UPDATER.getVolatile(this);
                TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData oldCache = cache;
                if (cache != null) {
                    if (set == (cache.cachedCodePointSet_)) {
                        s0_ = cache;
                    } else {
                        // count0_ counts cached records that did not match; with a limit of one,
                        // any mismatch prevents a new record.
                        count0_++;
                        cache = null;
                    }
                }
                // Example: the first call with set S finds no record, count0_ is 0, so a record
                // for S is made. A later call with set T finds S, count0_ becomes 1, 1 < 1 fails,
                // cache stays null, and control breaks to the fallback.
                if (cache == null && count0_ < (1)) {
                    cache = insert(new TruffleStringFactory.ByteIndexOfCodePointSetNodeGen.IndexOfSpecializedData());
                    s0_ = cache;
                    cache.cachedCodePointSet_ = set;
                    // Inserting the node built from the set under the record places it in the tree
                    // beneath this node.
                    cache.internalNode_ = cache.insert(cache.cachedCodePointSet_.createNode());
                    // The record is published only if the field still holds oldCache; if not, the
                    // new record is dropped and the loop rereads the field.
                    if (!INDEX_OF_SPECIALIZED_CACHE_UPDATER.compareAndSet(this, oldCache, cache)) {
                        // another thread published a cache entry first, retry
                        continue;
                    }
                    // The flag is raised only by a thread whose record the CAS placed in the
                    // field.
                    state_0 = state_0 | 0b1 /* add-indexOfSpecialized */;
                    this.state_0_ = state_0;
                }
                if (cache != null) {
                    return TruffleString.ByteIndexOfCodePointSetNode.indexOfSpecialized(a, fromIndex, maxIndex, set, s0_, INLINED_INDEX_OF_SPECIALIZED_TO_INDEXABLE_NODE, INLINED_INDEX_OF_SPECIALIZED_GET_PRECISE_CODE_RANGE_NODE_, cache.cachedCodePointSet_, cache.internalNode_);
                }
                break;
            }
        }
        // Failed to specialize, using uncached fallback now
        indexOfSpecialized_cache = null;
        // Clearing bit 0 together with the record and raising bit 1 makes the switch permanent,
        // because executeAndSpecialize tests bit 1 before anything else.
        state_0 &= (int) ~(0b1 /* remove-indexOfSpecialized */);
        state_0 = state_0 | 0b10 /* add-indexOfUncached */;
        this.state_0_ = state_0;
        return indexOfUncached(a, fromIndex, maxIndex, set, INLINED_TO_INDEXABLE_NODE, INLINED_INDEX_OF_UNCACHED_GET_CODE_RANGE_NODE_, INLINED_INDEX_OF_UNCACHED_NEXT_NODE_);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-uninitialized */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // For example, state 0b10 after the fallback gives bitCount 1 and so MONOMORPHIC.
            if (Integer.bitCount(state_0 & 0b11) == 1 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    /**
     * Creates a new specialized {@link TruffleString.ByteIndexOfCodePointSetNode} node.
     */
    @NeverDefault
    public static TruffleString.ByteIndexOfCodePointSetNode create() {
        return new TruffleStringFactory.ByteIndexOfCodePointSetNodeGen();
    }

    /**
     * Returns the uncached version of {@link TruffleString.ByteIndexOfCodePointSetNode}.
     */
    @NeverDefault
    public static TruffleString.ByteIndexOfCodePointSetNode getUncached() {
        return UNCACHED;
    }
}
