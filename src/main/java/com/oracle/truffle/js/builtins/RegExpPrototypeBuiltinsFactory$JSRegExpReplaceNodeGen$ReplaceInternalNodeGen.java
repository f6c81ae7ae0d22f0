/*
 * Runs a regular-expression replace over a JSRegExpObject and a text by handing every call to one
 * of two static routines, doCached or doUncached. The choice rests on the two low bits of
 * state_0_. execute takes a fast path when an active routine's guard holds; otherwise it
 * deoptimizes and calls executeAndSpecialize. That method either installs a single CachedData
 * entry keyed on the splitter's compiled regex, or switches to doUncached and drops that entry.
 * Both routines share the same exec and length child nodes and the same inlined profiles and
 * interop readers, whose state is packed into bit ranges of state_0_, state_1_ and state_2_.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.builtins.helper.JSRegExpExecIntlNode;
import com.oracle.truffle.js.builtins.helper.ReplaceStringParser;
import com.oracle.truffle.js.nodes.cast.JSToLengthNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSRegExp;
import com.oracle.truffle.js.runtime.builtins.JSRegExpObject;
import com.oracle.truffle.js.runtime.util.TRegexUtil;
import com.oracle.truffle.js.runtime.util.TRegexUtilFactory;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Bit 0 of state_0_ marks doCached as active and bit 1 marks doUncached. Bits 2 through 31 of
 * state_0_, bits 0 through 26 of state_1_ and bits 0 through 4 of state_2_ are lent to the inlined
 * helpers declared below. Any new inlined helper must take a range that none of these already
 * covers.
 */
@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode.class)
public final class RegExpPrototypeBuiltinsFactory$JSRegExpReplaceNodeGen$ReplaceInternalNodeGen extends RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode implements Introspection.Provider {

    /**
     * StateField handles let each inlined helper read and update only its own slice of the packed
     * int fields through subUpdater(offset, length).
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    private static final InlineSupport.StateField STATE_1_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_1_");
    private static final InlineSupport.StateField STATE_2_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_2_");
    /**
     * Reference handle for cached_cache, used with getVolatile and compareAndSet so that
     * concurrent specializations agree on the single cache entry.
     */
    static final InlineSupport.ReferenceField<RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData> CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "cached_cache", RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData.class);
    /**
     * subUpdater(2, 7) gives this helper bits 2 through 8 of state_0_, along with one child field
     * for its own node.
     */
    private static final RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode INLINED_ADVANCE_STRING_INDEX_UNICODE = RegExpPrototypeBuiltinsFactory.AdvanceStringIndexUnicodeNodeGen.inline(InlineSupport.InlineTarget.create(RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode.class, STATE_0_UPDATER.subUpdater(2, 7), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "advanceStringIndexUnicode_field1_", Node.class)));
    /**
     * Each condition profile holds 2 bits: this one bits 9 and 10 of state_0_, the next ones
     * 11–12, 13–14, 15–16 and 17–18 in declaration order.
     */
    private static final InlinedConditionProfile INLINED_UNICODE_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(9, 2)));
    private static final InlinedConditionProfile INLINED_GLOBAL_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(11, 2)));
    private static final InlinedConditionProfile INLINED_STICKY_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(13, 2)));
    private static final InlinedConditionProfile INLINED_NO_MATCH_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(15, 2)));
    private static final InlinedConditionProfile INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(17, 2)));
    /**
     * A branch profile needs only a single bit, here bit 19 of state_0_.
     */
    private static final InlinedBranchProfile INLINED_DOLLAR_PROFILE = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(19, 1)));
    /**
     * Each boolean member reader takes 5 state bits and two child fields: readGlobal has bits
     * 20–24 and readSticky bits 25–29 of state_0_, while the remaining readers move on to
     * state_1_.
     */
    private static final TRegexUtil.InteropReadBooleanMemberNode INLINED_READ_GLOBAL = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, STATE_0_UPDATER.subUpdater(20, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readGlobal_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readGlobal_field2_", Node.class)));
    private static final TRegexUtil.InteropReadBooleanMemberNode INLINED_READ_STICKY = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, STATE_0_UPDATER.subUpdater(25, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readSticky_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readSticky_field2_", Node.class)));
    /**
     * state_0_ has no room left for another 5-bit slice, so readUnicode begins state_1_ at bit 0,
     * followed by readUnicodeSets at 5–9 and readIsMatch at 10–14.
     */
    private static final TRegexUtil.InteropReadBooleanMemberNode INLINED_READ_UNICODE = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, STATE_1_UPDATER.subUpdater(0, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readUnicode_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readUnicode_field2_", Node.class)));
    private static final TRegexUtil.InteropReadBooleanMemberNode INLINED_READ_UNICODE_SETS = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, STATE_1_UPDATER.subUpdater(5, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readUnicodeSets_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readUnicodeSets_field2_", Node.class)));
    private static final TRegexUtil.InteropReadBooleanMemberNode INLINED_READ_IS_MATCH = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, STATE_1_UPDATER.subUpdater(10, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readIsMatch_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readIsMatch_field2_", Node.class)));
    /**
     * The group-boundary invokers take bits 15–19 (start) and 20–24 (end) of state_1_.
     */
    private static final TRegexUtil.InvokeGetGroupBoundariesMethodNode INLINED_GET_START = TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InvokeGetGroupBoundariesMethodNode.class, STATE_1_UPDATER.subUpdater(15, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "getStart_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "getStart_field2_", Node.class)));
    private static final TRegexUtil.InvokeGetGroupBoundariesMethodNode INLINED_GET_END = TRegexUtilFactory.InvokeGetGroupBoundariesMethodNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InvokeGetGroupBoundariesMethodNode.class, STATE_1_UPDATER.subUpdater(20, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "getEnd_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "getEnd_field2_", Node.class)));
    /**
     * readFlags needs only 2 bits and takes bits 30 and 31, the last free bits of state_0_.
     */
    private static final TRegexUtil.InteropReadMemberNode INLINED_READ_FLAGS = TRegexUtilFactory.InteropReadMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadMemberNode.class, STATE_0_UPDATER.subUpdater(30, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readFlags_field1_", Node.class)));
    /**
     * readGroups uses bits 25 and 26 of state_1_. readGroupCount is the only helper placed in
     * state_2_, at bits 0 through 4.
     */
    private static final TRegexUtil.InteropReadMemberNode INLINED_READ_GROUPS = TRegexUtilFactory.InteropReadMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadMemberNode.class, STATE_1_UPDATER.subUpdater(25, 2), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readGroups_field1_", Node.class)));
    private static final TRegexUtil.InteropReadIntMemberNode INLINED_READ_GROUP_COUNT = TRegexUtilFactory.InteropReadIntMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadIntMemberNode.class, STATE_2_UPDATER.subUpdater(0, 5), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readGroupCount_field1_", Node.class), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "readGroupCount_field2_", Node.class)));

    /**
     * The low two bits select the active routine and the rest belong to inlined helpers. Because
     * the field is CompilationFinal, compiled code treats the value as a constant. Each change is
     * therefore preceded by transferToInterpreterAndInvalidate in execute.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_2_;
    /**
     * Shared by both routines and created only once. Later specializations reuse an existing
     * instance instead of replacing it.
     */
    @Node.Child private JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndexNode;
    /**
     * The inlined helpers keep their child nodes in this field and the ones below. They reach them
     * through the ReferenceField handles created in the static initializers, not by direct access.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node advanceStringIndexUnicode_field1_;
    /**
     * Shared length-conversion node, created lazily under the same reuse-if-present rule as
     * execIgnoreLastIndexNode.
     */
    @Node.Child private JSToLengthNode toLength;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readGlobal_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readGlobal_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readSticky_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readSticky_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readUnicode_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readUnicode_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readUnicodeSets_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readUnicodeSets_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readIsMatch_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readIsMatch_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node getStart_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node getStart_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node getEnd_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node getEnd_field2_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readFlags_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readGroups_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readGroupCount_field1_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node readGroupCount_field2_;
    /**
     * Holds at most one entry, the compiled regex seen when doCached was installed. It is cleared
     * to null when doUncached takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData cached_cache;

    /**
     * Instances are made only through create(), which starts with all state bits zero, meaning no
     * routine is active yet.
     */
    private RegExpPrototypeBuiltinsFactory$JSRegExpReplaceNodeGen$ReplaceInternalNodeGen() {
    }

    /**
     * Fast path. It tries doCached, then doUncached, and only falls back to specialization when
     * neither active routine's guard holds for this splitter.
     */
    @Override
    protected TruffleString execute(JSRegExpObject splitter, TruffleString text, TruffleString replaceValue, ReplaceStringParser.Token[] replaceValueTokens, ReplaceStringParser.Token[] replaceValueVariableTokens, JSContext context, RegExpPrototypeBuiltins.JSRegExpReplaceNode parent) {
        // Reads the state once into a local so that every bit test in this call sees the same
        // snapshot.
        int state_0 = state_0_;
        // A zero in both low bits means the node has never run, so control goes straight to
        // specialization.
        if ((state_0 & 0b11) != 0 /* is-active doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) || doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */) {
            if ((state_0 & 0b1) != 0 /* is-active doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */) {
                RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData cached_cache__ = this.cached_cache;
                if (cached_cache__ != null) {
                    JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex__ = this.execIgnoreLastIndexNode;
                    if (execIgnoreLastIndex__ != null) {
                        JSToLengthNode toLength__ = this.toLength;
                        if (toLength__ != null) {
                            // The guard compares object identity with ==. A splitter whose
                            // compiled regex is a different object fails it even if the pattern is
                            // equal. In that case control drops to the doUncached check, and then
                            // to specialization if that routine is not active.
                            if ((JSRegExp.getCompiledRegex(splitter) == cached_cache__.tRegexCompiledRegex_)) {
                                // Passes this node as the inlining target, so the static INLINED_*
                                // helpers act on this instance's own state bits and child fields.
                                return RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode.doCached(splitter, text, replaceValue, replaceValueTokens, replaceValueVariableTokens, context, parent, this, cached_cache__.tRegexCompiledRegex_, execIgnoreLastIndex__, INLINED_ADVANCE_STRING_INDEX_UNICODE, toLength__, INLINED_UNICODE_PROFILE, INLINED_GLOBAL_PROFILE, INLINED_STICKY_PROFILE, INLINED_NO_MATCH_PROFILE, INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE, INLINED_DOLLAR_PROFILE, INLINED_READ_GLOBAL, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_READ_IS_MATCH, INLINED_GET_START, INLINED_GET_END, INLINED_READ_FLAGS, INLINED_READ_GROUPS, INLINED_READ_GROUP_COUNT);
                            }
                        }
                    }
                }
            }
            // doUncached has no regex guard. It needs only the two shared child nodes, so once its
            // bit is set it accepts any splitter.
            if ((state_0 & 0b10) != 0 /* is-active doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */) {
                JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex__1 = this.execIgnoreLastIndexNode;
                if (execIgnoreLastIndex__1 != null) {
                    JSToLengthNode toLength__ = this.toLength;
                    if (toLength__ != null) {
                        return RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode.doUncached(splitter, text, replaceValue, replaceValueTokens, replaceValueVariableTokens, context, parent, this, execIgnoreLastIndex__1, INLINED_ADVANCE_STRING_INDEX_UNICODE, toLength__, INLINED_UNICODE_PROFILE, INLINED_GLOBAL_PROFILE, INLINED_STICKY_PROFILE, INLINED_NO_MATCH_PROFILE, INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE, INLINED_DOLLAR_PROFILE, INLINED_READ_GLOBAL, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_READ_IS_MATCH, INLINED_GET_START, INLINED_GET_END, INLINED_READ_FLAGS, INLINED_READ_GROUPS, INLINED_READ_GROUP_COUNT);
                    }
                }
            }
        }
        // Invalidates compiled code before the state changes, so that code compiled for the old
        // state_0_ is not kept after new bits are added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(splitter, text, replaceValue, replaceValueTokens, replaceValueVariableTokens, context, parent);
    }

    /**
     * Chooses and installs a routine for the given arguments, updates state_0_, and runs the
     * chosen routine once. It is entered only from execute after deoptimization.
     */
    private TruffleString executeAndSpecialize(JSRegExpObject splitter, TruffleString text, TruffleString replaceValue, ReplaceStringParser.Token[] replaceValueTokens, ReplaceStringParser.Token[] replaceValueVariableTokens, JSContext context, RegExpPrototypeBuiltins.JSRegExpReplaceNode parent) {
        int state_0 = state_0_;
        Node thisNode_ = null;
        // Once doUncached is active the cached routine is never reconsidered. The loop is skipped
        // and only the uncached setup below runs.
        if ((state_0 & 0b10) == 0 /* is-not doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */) {
            // The loop repeats only when compareAndSet loses a race with another thread. Each pass
            // rereads the current cache entry.
            while (true) {
                // count0_ counts an existing entry that failed its guard. With a limit of 1, a
                // second distinct compiled regex gets no new entry and leads to doUncached
                // instead.
                int count0_ = 0;
                // Uses a volatile read so that an entry published by another thread's
                // compareAndSet is seen here.
                RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData cached__cache__ = CACHED_CACHE_UPDATER.getVolatile(this);
                // Keeps the value as read, so the later compareAndSet succeeds only if no other
                // thread replaced it in the meantime.
                RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData cached__cache__original = cached__cache__;
                if (cached__cache__ != null) {
                    // Same guard as the fast path. A match reuses the existing entry and sets
                    // thisNode_ as the inlining target.
                    if (this.execIgnoreLastIndexNode != null && this.toLength != null && (JSRegExp.getCompiledRegex(splitter) == cached__cache__.tRegexCompiledRegex_)) {
                        thisNode_ = this;
                    } else {
                        // Example: if the entry holds regex A and the splitter now has regex B,
                        // count0_ becomes 1 and no new entry is built. The loop then breaks and
                        // doUncached is installed.
                        count0_++;
                        cached__cache__ = null;
                    }
                }
                // A new entry is built only when no entry existed before this pass.
                if (cached__cache__ == null && count0_ < 1) {
                    // Reads the splitter's compiled regex that the new entry will be keyed on. The
                    // guard is then checked against that value.
                    Object tRegexCompiledRegex__ = JSRegExp.getCompiledRegex(splitter);
                    if (JSRegExp.getCompiledRegex(splitter) == tRegexCompiledRegex__) {
                        // insert adopts the new CachedData as a child of this node before it is
                        // filled in.
                        cached__cache__ = insert(new RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData());
                        thisNode_ = this;
                        // A null compiled regex is rejected here because null in cached_cache and
                        // its fields is reserved for the empty state. The call throws
                        // NullPointerException with the message shown.
                        Objects.requireNonNull(tRegexCompiledRegex__, "Specialization 'doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode)' cache 'tRegexCompiledRegex' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        cached__cache__.tRegexCompiledRegex_ = tRegexCompiledRegex__;
                        JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex__ = this.execIgnoreLastIndexNode;
                        if (execIgnoreLastIndex__ == null) {
                            // Built only when no earlier specialization has already created it.
                            // The boolean argument is passed through to the create method
                            // unchanged.
                            execIgnoreLastIndex__ = cached__cache__.insert(JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode.create(context, false));
                            if (execIgnoreLastIndex__ == null) {
                                throw new IllegalStateException("Specialization 'doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode)' contains a shared cache with name 'execIgnoreLastIndexNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        // Keeps an instance that may already be set, so the same node stays shared
                        // between both routines.
                        if (this.execIgnoreLastIndexNode == null) {
                            this.execIgnoreLastIndexNode = execIgnoreLastIndex__;
                        }
                        JSToLengthNode toLength__ = this.toLength;
                        if (toLength__ == null) {
                            // Built lazily the same way as the exec node, so the first routine to
                            // run creates it and later ones reuse it.
                            toLength__ = cached__cache__.insert(JSToLengthNode.create());
                            if (toLength__ == null) {
                                throw new IllegalStateException("Specialization 'doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode)' contains a shared cache with name 'toLength' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        if (this.toLength == null) {
                            this.toLength = toLength__;
                        }
                        // another thread installed a cache entry in the meantime: retry
                        if (!CACHED_CACHE_UPDATER.compareAndSet(this, cached__cache__original, cached__cache__)) {
                            continue;
                        }
                        // Bit 0 is set only after the entry is published. A fast path that sees
                        // the bit will then also find a non-null cached_cache.
                        state_0 = state_0 | 0b1 /* add-active doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */;
                        state_0_ = state_0;
                    }
                }
                // Reached with either a matching existing entry or the newly published one. In
                // both cases thisNode_ is this node.
                if (cached__cache__ != null) {
                    return RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode.doCached(splitter, text, replaceValue, replaceValueTokens, replaceValueVariableTokens, context, parent, thisNode_, cached__cache__.tRegexCompiledRegex_, this.execIgnoreLastIndexNode, INLINED_ADVANCE_STRING_INDEX_UNICODE, this.toLength, INLINED_UNICODE_PROFILE, INLINED_GLOBAL_PROFILE, INLINED_STICKY_PROFILE, INLINED_NO_MATCH_PROFILE, INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE, INLINED_DOLLAR_PROFILE, INLINED_READ_GLOBAL, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_READ_IS_MATCH, INLINED_GET_START, INLINED_GET_END, INLINED_READ_FLAGS, INLINED_READ_GROUPS, INLINED_READ_GROUP_COUNT);
                }
                // Reached only when an existing entry failed its guard. Control leaves the loop
                // and moves to the uncached setup.
                break;
            }
        }
        // doUncached also receives this node as the inlining target for the static helpers.
        Node uncachedThisNode_ = this;
        JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode execIgnoreLastIndex__1 = this.execIgnoreLastIndexNode;
        if (execIgnoreLastIndex__1 == null) {
            // Created only if neither routine has created it yet. An instance left by doCached is
            // reused.
            execIgnoreLastIndex__1 = insert(JSRegExpExecIntlNode.JSRegExpExecIntlIgnoreLastIndexNode.create(context, false));
            if (execIgnoreLastIndex__1 == null) {
                throw new IllegalStateException("Specialization 'doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode)' contains a shared cache with name 'execIgnoreLastIndexNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (this.execIgnoreLastIndexNode == null) {
            // The fence orders the new node's construction writes before the store of its
            // reference. Another thread reading the field then does not see a partly built node.
            VarHandle.storeStoreFence();
            this.execIgnoreLastIndexNode = execIgnoreLastIndex__1;
        }
        JSToLengthNode toLength__1 = this.toLength;
        if (toLength__1 == null) {
            toLength__1 = insert(JSToLengthNode.create());
            if (toLength__1 == null) {
                throw new IllegalStateException("Specialization 'doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode)' contains a shared cache with name 'toLength' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (this.toLength == null) {
            // Same publication fence as for the exec node, for the same reason.
            VarHandle.storeStoreFence();
            this.toLength = toLength__1;
        }
        // The cached entry is dropped because doUncached now handles every splitter, including the
        // one the entry was keyed on.
        this.cached_cache = null;
        // Sets bit 1 and then clears bit 0. The mask 0xfffffffe clears only bit 0, so the helper
        // state in bits 2 through 31 is kept.
        state_0 = state_0 | 0b10 /* add-active doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */;
        state_0 = state_0 & 0xfffffffe /* remove-active doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */;
        // The new state is stored before the call, so any later execute takes the doUncached fast
        // path.
        state_0_ = state_0;
        return RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode.doUncached(splitter, text, replaceValue, replaceValueTokens, replaceValueVariableTokens, context, parent, uncachedThisNode_, execIgnoreLastIndex__1, INLINED_ADVANCE_STRING_INDEX_UNICODE, toLength__1, INLINED_UNICODE_PROFILE, INLINED_GLOBAL_PROFILE, INLINED_STICKY_PROFILE, INLINED_NO_MATCH_PROFILE, INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE, INLINED_DOLLAR_PROFILE, INLINED_READ_GLOBAL, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_READ_IS_MATCH, INLINED_GET_START, INLINED_GET_END, INLINED_READ_FLAGS, INLINED_READ_GROUPS, INLINED_READ_GROUP_COUNT);
    }

    /**
     * Reports node cost from the two low bits. Example: 0b00 gives UNINITIALIZED, 0b01 or 0b10 has
     * a bit count of 1 and gives MONOMORPHIC, and only 0b11 gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (0 + Integer.bitCount(state_0 & 0b11) == 1) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0. Slots 1 and 2 each hold an array of routine name, status byte and cache
        // list, for doCached and then doUncached.
        Object[] data = new Object[3];
        data[0] = 0;
        int state__ = state_0_;
        Object[] data_ = new Object[3];
        data_[0] = "doCached";
        // A routine counts as active only when its bit is set and both shared child nodes exist.
        if ((state__ & 0b1) != 0 /* execute-specialization doCached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, Object, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */ && execIgnoreLastIndexNode != null && toLength != null) {
            // Status byte 1 marks the routine as active. Its cache list then holds the
            // compiled-regex entry, if there is one, together with the shared nodes and helpers.
            data_[1] = (byte) 1;
            ArrayList<Object> cache = new ArrayList<>();
            RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.CachedData s__ = this.cached_cache;
            if (s__ != null) {
                // The list starts with the compiled regex the entry is keyed on, followed by the
                // nodes and helpers passed to doCached.
                cache.add(Arrays.asList(s__.tRegexCompiledRegex_, execIgnoreLastIndexNode, INLINED_ADVANCE_STRING_INDEX_UNICODE, toLength, INLINED_UNICODE_PROFILE, INLINED_GLOBAL_PROFILE, INLINED_STICKY_PROFILE, INLINED_NO_MATCH_PROFILE, INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE, INLINED_DOLLAR_PROFILE, INLINED_READ_GLOBAL, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_READ_IS_MATCH, INLINED_GET_START, INLINED_GET_END, INLINED_READ_FLAGS, INLINED_READ_GROUPS, INLINED_READ_GROUP_COUNT));
            }
            data_[2] = cache;
        }
        // If doCached is not active, the status is 2 when doUncached is set, because that routine
        // has replaced it. Otherwise it is 0, meaning doCached was never installed.
        if (data_[1] == null) {
            if ((state__ & 0b10) != 0) {
                data_[1] = (byte) 2;
            } else {
                data_[1] = (byte) 0;
            }
        }
        data[1] = data_;
        Object[] data__ = new Object[3];
        data__[0] = "doUncached";
        if ((state__ & 0b10) != 0 /* execute-specialization doUncached(JSRegExpObject, TruffleString, TruffleString, Token[], Token[], JSContext, JSRegExpReplaceNode, Node, JSRegExpExecIntlIgnoreLastIndexNode, AdvanceStringIndexUnicodeNode, JSToLengthNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InteropReadBooleanMemberNode, InvokeGetGroupBoundariesMethodNode, InvokeGetGroupBoundariesMethodNode, InteropReadMemberNode, InteropReadMemberNode, InteropReadIntMemberNode) */ && execIgnoreLastIndexNode != null && toLength != null) {
            data__[1] = (byte) 1;
            ArrayList<Object> cache__ = new ArrayList<>();
            // The list has no regex key, since doUncached takes the shared nodes and helpers
            // without any guard value.
            cache__.add(Arrays.asList(new Object[]{execIgnoreLastIndexNode, INLINED_ADVANCE_STRING_INDEX_UNICODE, toLength, INLINED_UNICODE_PROFILE, INLINED_GLOBAL_PROFILE, INLINED_STICKY_PROFILE, INLINED_NO_MATCH_PROFILE, INLINED_HAS_NAMED_CAPTURE_GROUPS_PROFILE, INLINED_DOLLAR_PROFILE, INLINED_READ_GLOBAL, INLINED_READ_STICKY, INLINED_READ_UNICODE, INLINED_READ_UNICODE_SETS, INLINED_READ_IS_MATCH, INLINED_GET_START, INLINED_GET_END, INLINED_READ_FLAGS, INLINED_READ_GROUPS, INLINED_READ_GROUP_COUNT}));
            data__[2] = cache__;
        }
        if (data__[1] == null) {
            // Status 0 marks doUncached as not installed.
            data__[1] = (byte) 0;
        }
        data[2] = data__;
        return Introspection.Provider.create(data);
    }

    /**
     * Never returns null. The new node has all state bits and child fields empty, so its first
     * execute goes through specialization.
     */
    @NeverDefault
    public static RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode create() {
        return new RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen();
    }

}
