/*
 * Splits a string with a regular expression by choosing between two implementations in
 * SplitInternalNode: doCached, which is specialized for one compiled TRegex object, and
 * doUncached, which accepts any regex. execute runs the fast path: it reads the low two bits of
 * state_0_, checks that the three shared child nodes exist and, for doCached, that the regex
 * object is the cached one. On any miss it drops to the interpreter, and executeAndSpecialize
 * picks and records a specialization, creating the shared children on first use. The three state
 * ints are bit fields: bits 0 and 1 of state_0_ select the specialization, and every other bit
 * belongs to an inlined helper node or profile. Once doUncached is chosen, the cache entry is
 * dropped, and the shown code never turns doCached back on.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.strings.TruffleString.SubstringByteIndexNode;
import com.oracle.truffle.js.builtins.helper.JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode;
import com.oracle.truffle.js.builtins.RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode;
import com.oracle.truffle.js.builtins.RegExpPrototypeBuiltins.JSRegExpSplitNode;
import com.oracle.truffle.js.builtins.RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode;
import com.oracle.truffle.js.builtins.RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitInternalNode;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSArrayObject;
import com.oracle.truffle.js.runtime.builtins.JSRegExp;
import com.oracle.truffle.js.runtime.builtins.JSRegExpObject;
import com.oracle.truffle.js.runtime.util.TRegexUtil.InteropReadBooleanMemberNode;
import com.oracle.truffle.js.runtime.util.TRegexUtil.InteropReadIntMemberNode;
import com.oracle.truffle.js.runtime.util.TRegexUtil.InteropReadMemberNode;
import com.oracle.truffle.js.runtime.util.TRegexUtil.InvokeGetGroupBoundariesMethodNode;
import com.oracle.truffle.js.runtime.util.TRegexUtilFactory;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Node for the split helper, built only through create() because the constructor is private.
 * Implementing Provider lets tools ask getIntrospectionData which specialization is active and
 * what it has cached.
 */
@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitInternalNode.class)
public final class RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen extends JSRegExpSplitNode.SplitInternalNode implements Provider {

    /**
     * Handles for atomic updates of the three int state words. Each inlined helper below is given
     * a sub-updater that covers its own bit range of one of these words, so helpers never overlap.
     */
    private static final StateField STATE_0_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    private static final StateField STATE_1_UPDATER = StateField.create(MethodHandles.lookup(), "state_1_");
    private static final StateField STATE_2_UPDATER = StateField.create(MethodHandles.lookup(), "state_2_");
    /**
     * Atomic handle to cached_cache. executeAndSpecialize reads the field with getVolatile and
     * installs a new entry with compareAndSet, so two threads specializing at the same time cannot
     * both silently install an entry.
     */
    static final ReferenceField<RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData> CACHED_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cached_cache", RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData.class);
    /**
     * The readFlags helper keeps its state in bits 2 and 3 of state_0_ and one child slot,
     * readFlags_field1_. It starts at bit 2 because bits 0 and 1 hold the specialization flags.
     */
    private static final InteropReadMemberNode INLINED_READ_FLAGS = TRegexUtilFactory.InteropReadMemberNodeGen.inline(InlineTarget.create(InteropReadMemberNode.class, STATE_0_UPDATER.subUpdater(2, 2), ReferenceField.create(MethodHandles.lookup(), "readFlags_field1_", Node.class)));
    /**
     * Takes bits 4 to 8 of state_0_ (five bits) and two child slots.
     */
    private static final InteropReadBooleanMemberNode INLINED_READ_STICKY = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineTarget.create(InteropReadBooleanMemberNode.class, STATE_0_UPDATER.subUpdater(4, 5), ReferenceField.create(MethodHandles.lookup(), "readSticky_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "readSticky_field2_", Node.class)));
    /**
     * Takes bits 9 to 13 of state_0_ and two child slots, directly after the sticky reader.
     */
    private static final InteropReadBooleanMemberNode INLINED_READ_UNICODE = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineTarget.create(InteropReadBooleanMemberNode.class, STATE_0_UPDATER.subUpdater(9, 5), ReferenceField.create(MethodHandles.lookup(), "readUnicode_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "readUnicode_field2_", Node.class)));
    /**
     * Takes bits 14 to 18 of state_0_ and two child slots.
     */
    private static final InteropReadBooleanMemberNode INLINED_READ_UNICODE_SETS = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineTarget.create(InteropReadBooleanMemberNode.class, STATE_0_UPDATER.subUpdater(14, 5), ReferenceField.create(MethodHandles.lookup(), "readUnicodeSets_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "readUnicodeSets_field2_", Node.class)));
    /**
     * RemoveStickyFlagNode takes bits 0 to 29 of state_1_ and twelve child slots, the largest
     * share of any helper here, which is why it gets a state word nearly to itself.
     */
    private static final RemoveStickyFlagNode INLINED_REMOVE_STICKY_FLAG = RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$RemoveStickyFlagNodeGen.inline(InlineTarget.create(RemoveStickyFlagNode.class, STATE_1_UPDATER.subUpdater(0, 30),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field1_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field2_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field3_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field4_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field5_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field6_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field7_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field8_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field9_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field10_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field11_", Node.class),
            ReferenceField.create(MethodHandles.lookup(), "removeStickyFlag_field12_", Node.class)));
    /**
     * Takes bits 21 to 25 of state_0_. Bits 19 and 20 in between belong to the sticky-flag
     * profile.
     */
    private static final InteropReadBooleanMemberNode INLINED_READ_IS_MATCH = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineTarget.create(InteropReadBooleanMemberNode.class, STATE_0_UPDATER.subUpdater(21, 5), ReferenceField.create(MethodHandles.lookup(), "readIsMatch_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "readIsMatch_field2_", Node.class)));
    /**
     * Takes bits 26 to 30 of state_0_ and two child slots.
     */
    private static final InteropReadIntMemberNode INLINED_READ_GROUP_COUNT = TRegexUtilFactory.InteropReadIntMemberNodeGen.inline(InlineTarget.create(InteropReadIntMemberNode.class, STATE_0_UPDATER.subUpdater(26, 5), ReferenceField.create(MethodHandles.lookup(), "readGroupCount_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "readGroupCount_field2_", Node.class)));
    /**
     * Takes bits 0 to 4 of state_2_ and two child slots. It is a separate instance from
     * INLINED_GET_END, so the two keep separate state.
     */
    private static final InvokeGetGroupBoundariesMethodNode INLINED_GET_START = TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.inline(InlineTarget.create(InvokeGetGroupBoundariesMethodNode.class, STATE_2_UPDATER.subUpdater(0, 5), ReferenceField.create(MethodHandles.lookup(), "getStart_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "getStart_field2_", Node.class)));
    /**
     * Takes bits 5 to 9 of state_2_ and two child slots.
     */
    private static final InvokeGetGroupBoundariesMethodNode INLINED_GET_END = TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.inline(InlineTarget.create(InvokeGetGroupBoundariesMethodNode.class, STATE_2_UPDATER.subUpdater(5, 5), ReferenceField.create(MethodHandles.lookup(), "getEnd_field1_", Node.class), ReferenceField.create(MethodHandles.lookup(), "getEnd_field2_", Node.class)));
    /**
     * Takes seven bits of state_2_, bits 10 to 16, and one child slot.
     */
    private static final AdvanceStringIndexUnicodeNode INLINED_ADVANCE_STRING_INDEX_UNICODE = RegExpPrototypeBuiltinsFactory.AdvanceStringIndexUnicodeNodeGen.inline(InlineTarget.create(AdvanceStringIndexUnicodeNode.class, STATE_2_UPDATER.subUpdater(10, 7), ReferenceField.create(MethodHandles.lookup(), "advanceStringIndexUnicode_field1_", Node.class)));
    /**
     * A two-bit condition profile at bits 17 and 18 of state_2_.
     */
    private static final InlinedConditionProfile INLINED_SIZE_IS_ZERO = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_2_UPDATER.subUpdater(17, 2)));
    /**
     * A two-bit condition profile at bits 19 and 20 of state_2_.
     */
    private static final InlinedConditionProfile INLINED_RESULT_IS_NULL = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_2_UPDATER.subUpdater(19, 2)));
    /**
     * Takes bits 30 and 31 of state_1_. Together with the 30 bits of the sticky-flag remover, this
     * fills state_1_.
     */
    private static final InlinedConditionProfile INLINED_IS_UNICODE = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_1_UPDATER.subUpdater(30, 2)));
    /**
     * Takes bits 19 and 20 of state_0_, between the unicodeSets reader and the isMatch reader.
     */
    private static final InlinedConditionProfile INLINED_STICKY_FLAG_SET = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(19, 2)));
    /**
     * A one-bit branch profile in bit 31, the last free bit of state_0_. After it, all 32 bits of
     * state_0_ are assigned.
     */
    private static final InlinedBranchProfile INLINED_PREMATURE_RETURN_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(31, 1)));

    /**
     * Bit 0 means doCached is active and bit 1 means doUncached is active. The remaining bits
     * belong to the inlined helpers declared above. CompilationFinal lets compiled code treat the
     * current value as a constant, which is why execute invalidates compiled code before anything
     * changes it.
     */
    private @CompilationFinal @UnsafeAccessedField int state_0_;
    /**
     * Shared only by the sticky-flag remover (bits 0 to 29) and the isUnicode profile (bits 30 and
     * 31).
     */
    private @CompilationFinal @UnsafeAccessedField int state_1_;
    /**
     * Holds the group-boundary readers, the unicode index advancer and two condition profiles, in
     * bits 0 to 20.
     */
    private @CompilationFinal @UnsafeAccessedField int state_2_;
    /**
     * Child slots for nodes that the inlined helpers create lazily. The helpers reach these slots
     * through the ReferenceField handles passed at 51 to 72, not by field name, so renaming a slot
     * means changing its handle string too.
     */
    @Child @UnsafeAccessedField private Node readFlags_field1_;
    @Child @UnsafeAccessedField private Node readSticky_field1_;
    @Child @UnsafeAccessedField private Node readSticky_field2_;
    @Child @UnsafeAccessedField private Node readUnicode_field1_;
    @Child @UnsafeAccessedField private Node readUnicode_field2_;
    @Child @UnsafeAccessedField private Node readUnicodeSets_field1_;
    @Child @UnsafeAccessedField private Node readUnicodeSets_field2_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field1_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field2_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field3_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field4_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field5_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field6_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field7_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field8_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field9_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field10_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field11_;
    @Child @UnsafeAccessedField private Node removeStickyFlag_field12_;
    @Child @UnsafeAccessedField private Node readIsMatch_field1_;
    @Child @UnsafeAccessedField private Node readIsMatch_field2_;
    @Child @UnsafeAccessedField private Node readGroupCount_field1_;
    @Child @UnsafeAccessedField private Node readGroupCount_field2_;
    @Child @UnsafeAccessedField private Node getStart_field1_;
    @Child @UnsafeAccessedField private Node getStart_field2_;
    @Child @UnsafeAccessedField private Node getEnd_field1_;
    @Child @UnsafeAccessedField private Node getEnd_field2_;
    /**
     * Shared by both specializations. This node and the next two are created once, on the first
     * specialization, and kept after that. Both fast paths in execute require all three to be
     * non-null.
     */
    @Child private JSFunctionCallNode constructorCall;
    /**
     * Created with the realm seen on the first specialization and the flag false. Later calls
     * reuse it, whatever realm they pass.
     */
    @Child private JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex;
    @Child private SubstringByteIndexNode substringNode;
    @Child @UnsafeAccessedField private Node advanceStringIndexUnicode_field1_;
    /**
     * The only cache entry. It holds the compiled regex that doCached was specialized for. It is
     * null before the first specialization and is cleared again when doUncached takes over.
     */
    @Child @UnsafeAccessedField private RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData cached_cache;

    /**
     * Instances start with every state word zero and every child null, so the first execute always
     * falls through to executeAndSpecialize.
     */
    private RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen() {
    }

    /**
     * Fast path with no allocation or locking. It tries doCached first, then doUncached. Any guard
     * that fails leads to respecialization rather than an error.
     */
    @Override
    protected JSArrayObject execute(JSRegExpObject rxObj, TruffleString s, long lengthA, JSContext realm, JSRegExpSplitNode arg4) {
        // The state word is read once into a local, so every bit test in this call sees the same
        // snapshot.
        int state_0 = state_0_;
        // True if either specialization bit is set. A node that has never run goes straight to the
        // slow path.
        if ((state_0 & 0b11) != 0 /* is-active doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) || doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
                RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData s1_ = cached_cache;
                if (s1_ != null) {
                    JSFunctionCallNode constructorCall_ = this.constructorCall;
                    if (constructorCall_ != null) {
                        JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex_ = this.execIgnoreLastIndex;
                        if (execIgnoreLastIndex_ != null) {
                            SubstringByteIndexNode substringNode_ = this.substringNode;
                            if (substringNode_ != null) {
                                // Compares by identity, not equals. The cached entry is valid only
                                // for the exact compiled regex object that rxObj currently holds.
                                // A different compiled object fails this test even if it has the
                                // same source and flags.
                                if (JSRegExp.getCompiledRegex(rxObj) == s1_.tRegexCompiledRegex_) {
                                    return SplitInternalNode.doCached(rxObj, s, lengthA, realm, arg4, this, s1_.tRegexCompiledRegex_, INLINED_READ_FLAGS, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_REMOVE_STICKY_FLAG, INLINED_READ_IS_MATCH, INLINED_READ_GROUP_COUNT, INLINED_GET_START, INLINED_GET_END, constructorCall_, execIgnoreLastIndex_, substringNode_, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_IS_UNICODE, INLINED_STICKY_FLAG_SET, INLINED_PREMATURE_RETURN_BRANCH);
                                }
                            }
                        }
                    }
                }
            }
            // Also reached when doCached is active but its guard failed. In that case bit 1 is
            // clear, so control falls through to respecialization.
            if ((state_0 & 0b10) != 0 /* active[1] && !is-state_0 doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) && doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
                JSFunctionCallNode constructorCall_1 = this.constructorCall;
                if (constructorCall_1 != null) {
                    JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex_1 = this.execIgnoreLastIndex;
                    if (execIgnoreLastIndex_1 != null) {
                        SubstringByteIndexNode substringNode_1 = this.substringNode;
                        if (substringNode_1 != null) {
                            return SplitInternalNode.doUncached(rxObj, s, lengthA, realm, arg4, this, INLINED_READ_FLAGS, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_REMOVE_STICKY_FLAG, INLINED_READ_IS_MATCH, INLINED_READ_GROUP_COUNT, INLINED_GET_START, INLINED_GET_END, constructorCall_1, execIgnoreLastIndex_1, substringNode_1, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_IS_UNICODE, INLINED_STICKY_FLAG_SET, INLINED_PREMATURE_RETURN_BRANCH);
                        }
                    }
                }
            }
        }
        // Reached when the node is uninitialized or a guard missed. Compiled code that depends on
        // the current state is discarded before executeAndSpecialize rewrites the state and
        // children in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(rxObj, s, lengthA, realm, arg4);
    }

    /**
     * Decides on a specialization, records it in state_0_ and cached_cache, and runs it for this
     * call. The first call creates a cache entry for rxObj's compiled regex and runs doCached. A
     * later call with a different compiled regex finds the entry for the old regex, may not add a
     * second one, and switches the node to doUncached for good.
     */
    private JSArrayObject executeAndSpecialize(JSRegExpObject rxObj, TruffleString s, long lengthA, JSContext realm, JSRegExpSplitNode arg4) {
        int state_0 = state_0_;
        RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData s1_ = null;
        // Cached entries are considered only while doUncached is inactive. Once bit 1 is set, this
        // block is skipped and control goes straight to the uncached setup below.
        if ((state_0 & 0b10) == 0 /* is-not-state_0 doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            // The loop repeats only when the compareAndSet at 207 loses a race. Every other path
            // returns or breaks on the first pass.
            while (true) {
                // Counts existing entries that failed their guard. The limit checked at 170 is 1,
                // so one non-matching entry is enough to stop a new one from being made.
                int count0_ = 0;
                // A volatile read, so an entry published by another thread's compareAndSet is seen
                // fully initialized.
                s1_ = CACHED_CACHE_UPDATER.getVolatile(this);
                RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData s1_original = s1_;
                if (s1_ != null) {
                    // An existing entry is usable only if all three shared nodes exist and its
                    // regex is the identical object rxObj now holds.
                    if (!((constructorCall != null) && (execIgnoreLastIndex != null) && (substringNode != null) && JSRegExp.getCompiledRegex(rxObj) == s1_.tRegexCompiledRegex_)) {
                        count0_++;
                        s1_ = null;
                    }
                }
                // Example: the first call with regex A finds no entry, count0_ stays 0 and 0 < 1,
                // so an entry for A is built. A later call with regex B finds A's entry, count0_
                // becomes 1, and 1 < 1 is false, so s1_ stays null and the loop breaks to
                // doUncached.
                if (s1_ == null && count0_ < (1)) {
                    // The regex is read once and then checked against a second read, so the entry
                    // is built only if the guard that execute will test holds for the value being
                    // cached.
                    Object tRegexCompiledRegex__ = JSRegExp.getCompiledRegex(rxObj);
                    if (JSRegExp.getCompiledRegex(rxObj) == tRegexCompiledRegex__) {
                        // insert adopts the new CachedData as a child of this node before it is
                        // filled in.
                        s1_ = insert(new RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData());
                        // A null compiled regex throws a NullPointerException with this message.
                        // The check comes before the store, so null is never kept as a cached
                        // value.
                        Objects.requireNonNull(tRegexCompiledRegex__, "Specialization 'doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'tRegexCompiledRegex' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.tRegexCompiledRegex_ = tRegexCompiledRegex__;
                        // The shared node is created only if no earlier specialization made it.
                        // Here it is adopted by the cache entry s1_ through s1_.insert, while the
                        // reference is kept in this node's own field.
                        JSFunctionCallNode constructorCall__ = this.constructorCall;
                        if (constructorCall__ == null) {
                            constructorCall__ = s1_.insert((JSFunctionCallNode.createNew()));
                            // A null from the factory throws IllegalStateException, because a null
                            // field is how this class recognizes that a shared node is not yet
                            // created.
                            if (constructorCall__ == null) {
                                throw new IllegalStateException("Specialization 'doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'constructorCall' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        // The field is written only while it is still null, so a node already
                        // installed by another path is never replaced.
                        if (this.constructorCall == null) {
                            this.constructorCall = constructorCall__;
                        }
                        JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex__ = this.execIgnoreLastIndex;
                        if (execIgnoreLastIndex__ == null) {
                            // The exec node is created with the realm of the call that specializes
                            // first and with the flag false.
                            execIgnoreLastIndex__ = s1_.insert((JSRegExpExecIntlIgnoreLastIndexNode.create(realm, false)));
                            if (execIgnoreLastIndex__ == null) {
                                throw new IllegalStateException("Specialization 'doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'execIgnoreLastIndex' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        if (this.execIgnoreLastIndex == null) {
                            this.execIgnoreLastIndex = execIgnoreLastIndex__;
                        }
                        SubstringByteIndexNode substringNode__ = this.substringNode;
                        if (substringNode__ == null) {
                            // Same lazy creation for the substring node, again adopted by the
                            // cache entry.
                            substringNode__ = s1_.insert((SubstringByteIndexNode.create()));
                            if (substringNode__ == null) {
                                throw new IllegalStateException("Specialization 'doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'substringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        if (this.substringNode == null) {
                            this.substringNode = substringNode__;
                        }
                        // another thread replaced the cache in the meantime: start over
                        if (!CACHED_CACHE_UPDATER.compareAndSet(this, s1_original, s1_)) {
                            // The retry reads cached_cache again. Shared nodes assigned in the
                            // failed attempt stay in their fields and are picked up by the null
                            // checks at 176 to 203.
                            continue;
                        }
                        // Bit 0 is set only after the entry has been published by compareAndSet,
                        // so the fast path never sees the doCached bit without an entry behind it.
                        state_0 = state_0 | 0b1 /* add-active-state_0 doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */;
                        state_0_ = state_0;
                    }
                }
                // s1_ is either a matching existing entry or the new one. The shared nodes are
                // read from the fields here, because they may have been installed by an earlier
                // call rather than in this pass.
                if (s1_ != null) {
                    return SplitInternalNode.doCached(rxObj, s, lengthA, realm, arg4, this, s1_.tRegexCompiledRegex_, INLINED_READ_FLAGS, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_REMOVE_STICKY_FLAG, INLINED_READ_IS_MATCH, INLINED_READ_GROUP_COUNT, INLINED_GET_START, INLINED_GET_END, this.constructorCall, this.execIgnoreLastIndex, this.substringNode, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_IS_UNICODE, INLINED_STICKY_FLAG_SET, INLINED_PREMATURE_RETURN_BRANCH);
                }
                // No entry can be used, either because the limit is reached or because the guard
                // failed on the fresh read. Control falls through to the doUncached setup.
                break;
            }
        }
        // doUncached gets this node itself as its node argument, so the inlined helpers keep using
        // this node's state words and child slots.
        RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitInternalNode uncached = this;
        // The shared nodes are created lazily again, this time adopted directly by this node. When
        // a doCached attempt came first, they already exist and are reused.
        JSFunctionCallNode constructorCall__ = this.constructorCall;
        if (constructorCall__ == null) {
            constructorCall__ = insert((JSFunctionCallNode.createNew()));
            if (constructorCall__ == null) {
                throw new IllegalStateException("Specialization 'doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'constructorCall' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (this.constructorCall == null) {
            // The store-store fence keeps the writes that build and adopt the new node from being
            // reordered after the store that publishes it. A thread that reads the field without a
            // lock therefore sees a complete node.
            VarHandle.storeStoreFence();
            this.constructorCall = constructorCall__;
        }
        JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex__ = this.execIgnoreLastIndex;
        if (execIgnoreLastIndex__ == null) {
            execIgnoreLastIndex__ = insert((JSRegExpExecIntlIgnoreLastIndexNode.create(realm, false)));
            if (execIgnoreLastIndex__ == null) {
                throw new IllegalStateException("Specialization 'doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'execIgnoreLastIndex' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (this.execIgnoreLastIndex == null) {
            // Same ordering guarantee for the exec node before it becomes visible.
            VarHandle.storeStoreFence();
            this.execIgnoreLastIndex = execIgnoreLastIndex__;
        }
        SubstringByteIndexNode substringNode__ = this.substringNode;
        if (substringNode__ == null) {
            substringNode__ = insert((SubstringByteIndexNode.create()));
            if (substringNode__ == null) {
                throw new IllegalStateException("Specialization 'doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'substringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (this.substringNode == null) {
            // Same ordering guarantee for the substring node.
            VarHandle.storeStoreFence();
            this.substringNode = substringNode__;
        }
        // The cache entry is dropped, because doCached cannot run again once bit 1 is set.
        cached_cache = null;
        // The mask 0xfffffffe clears only bit 0, and the OR sets bit 1. This turns off doCached
        // and turns on doUncached in one write while keeping every helper bit from the local
        // snapshot.
        state_0_ = state_0 & 0xfffffffe /* remove-active-state_0 doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */ | 0b10 /* add-active-state_0 doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */;
        // The locals are passed rather than the fields, so this call uses the nodes that were just
        // checked or created, even if another thread writes the fields concurrently.
        return SplitInternalNode.doUncached(rxObj, s, lengthA, realm, arg4, uncached, INLINED_READ_FLAGS, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_REMOVE_STICKY_FLAG, INLINED_READ_IS_MATCH, INLINED_READ_GROUP_COUNT, INLINED_GET_START, INLINED_GET_END, constructorCall__, execIgnoreLastIndex__, substringNode__, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_IS_UNICODE, INLINED_STICKY_FLAG_SET, INLINED_PREMATURE_RETURN_BRANCH);
    }

    /**
     * Derived only from bits 0 and 1 of state_0_. No bits gives UNINITIALIZED, one active
     * specialization gives MONOMORPHIC, and both give POLYMORPHIC. Example: after a call with
     * regex A and then one with regex B, state_0_ has 0b10 in its low bits, the count is 1, and
     * the result is MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-uninitialized doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) && !is-active doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            int count = 0;
            count += Integer.bitCount((state_0 & 0b1) /* is-active doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */);
            count += Integer.bitCount((state_0 & 0b10) /* is-active doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */);
            // The count is at least 1 in this branch, because the test above ruled out both bits
            // being clear.
            return count == 0 ? NodeCost.NONE : count == 1 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Builds data with a leading 0 followed by one triple for each specialization: its name, a
     * status byte, and a list of its cached values.
     */
    @Override
    public Introspection getIntrospectionData() {
        int state_0 = state_0_;
        // Three slots: the leading marker and one info triple each for doCached and doUncached, in
        // the order they are tried.
        Object[] data = new Object[3];
        data[0] = 0;
        {
            Object[] info = new Object[3];
            info[0] = "doCached";
            // doCached counts as active (status 1) only if bit 0 is set and all three shared nodes
            // exist, which are the same conditions the fast path relies on.
            if ((state_0 & 0b1) != 0 /* is-active doCached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, Object, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */ && this.constructorCall != null && this.execIgnoreLastIndex != null && this.substringNode != null) {
                info[1] = (byte) (1);
                List<Object> cachedList = new ArrayList<>();
                RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen$CachedData s1_ = cached_cache;
                if (s1_ != null) {
                    // One row per entry: the cached regex, then the helpers, shared nodes and
                    // profiles in the order doCached receives them. An empty list means bit 0 was
                    // set but there was no entry at that moment.
                    cachedList.add(Arrays.asList(s1_.tRegexCompiledRegex_, INLINED_READ_FLAGS, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_REMOVE_STICKY_FLAG, INLINED_READ_IS_MATCH, INLINED_READ_GROUP_COUNT, INLINED_GET_START, INLINED_GET_END, this.constructorCall, this.execIgnoreLastIndex, this.substringNode, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_IS_UNICODE, INLINED_STICKY_FLAG_SET, INLINED_PREMATURE_RETURN_BRANCH));
                }
                info[2] = cachedList;
            }
            // Status 2 is reported when doUncached is active, meaning doCached has been replaced.
            // Status 0 means doCached has not been chosen yet.
            if (info[1] == null) {
                if ((state_0 & 0b10) != 0 /* is-active doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
                    info[1] = (byte) (2);
                } else {
                    info[1] = (byte) (0);
                }
            }
            data[1] = info;
        }
        {
            Object[] info = new Object[3];
            info[0] = "doUncached";
            // doUncached reports 1 only with bit 1 set and all three shared nodes present.
            // Otherwise it reports 0, since nothing replaces it.
            if ((state_0 & 0b10) != 0 /* is-active doUncached(JSRegExpObject, TruffleString, long, JSContext, JSRegExpSplitNode, Node, InteropReadMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, RemoveStickyFlagNode, InteropReadBooleanMemberNode, InteropReadIntMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, JSFunctionCallNode, JSRegExpExecIntlIgnoreLastIndexNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */ && this.constructorCall != null && this.execIgnoreLastIndex != null && this.substringNode != null) {
                info[1] = (byte) (1);
                List<Object> cachedList = new ArrayList<>();
                // The same values as the doCached row but without a regex, because doUncached
                // caches none.
                cachedList.add(Arrays.asList(INLINED_READ_FLAGS, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_REMOVE_STICKY_FLAG, INLINED_READ_IS_MATCH, INLINED_READ_GROUP_COUNT, INLINED_GET_START, INLINED_GET_END, this.constructorCall, this.execIgnoreLastIndex, this.substringNode, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_IS_UNICODE, INLINED_STICKY_FLAG_SET, INLINED_PREMATURE_RETURN_BRANCH));
                info[2] = cachedList;
            }
            if (info[1] == null) {
                info[1] = (byte) (0);
            }
            data[2] = info;
        }
        // The nested arrays are wrapped into the Introspection object that tools read.
        return Provider.create(data);
    }

    /**
     * Returns a fresh, unspecialized node. NeverDefault declares that the result is never null,
     * which lets callers store it in a cached field where null means not yet created.
     */
    @NeverDefault
    public static JSRegExpSplitNode.SplitInternalNode create() {
        return new RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitInternalNodeGen();
    }
}
