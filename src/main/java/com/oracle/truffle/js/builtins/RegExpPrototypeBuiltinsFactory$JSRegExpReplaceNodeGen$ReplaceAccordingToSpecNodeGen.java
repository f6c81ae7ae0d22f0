/*
 * Runs the spec-defined RegExp replace through one specialization, which forwards to the static
 * replaceAccordingToSpec helper with a fixed set of cached child nodes and profiles. On the first
 * call, execute finds the active bit clear, so executeAndSpecialize creates, adopts and stores
 * every cached child, sets bit 0 of state_0_ and then delegates. Later calls read the stored
 * fields and delegate directly. The int state_0_ is shared state: bit 0 marks the specialization
 * as active, and bits 1 through 19 hold the inlined profiles and the inlined string-index
 * advancing node. getCost and getIntrospectionData only read that state and the fields.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.object.DynamicObjectLibrary;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.access.HasHiddenKeyCacheNode;
import com.oracle.truffle.js.nodes.access.PropertyGetNode;
import com.oracle.truffle.js.nodes.cast.JSToIntegerAsIntNode;
import com.oracle.truffle.js.nodes.cast.JSToLengthNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSAbstractArray;
import com.oracle.truffle.js.runtime.builtins.JSRegExp;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode.class)
public final class RegExpPrototypeBuiltinsFactory$JSRegExpReplaceNodeGen$ReplaceAccordingToSpecNodeGen extends RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode implements Introspection.Provider {

    /**
     * Accessor for state_0_ that the inlined nodes and profiles below get slices of through
     * subUpdater(offset, length); bit 0 stays reserved for the active flag tested in execute,
     * getCost and getIntrospectionData.
     */
    private static final InlineSupport.StateField STATE_0_ReplaceAccordingToSpecNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * The inlined unicode index advancer has no node of its own: it keeps its state in the 7 bits
     * at offsets 1 to 7 of state_0_ and its child in advanceStringIndexUnicode__field1_. Both are
     * reached by reflection-style handles on this class, so the field names given here must match
     * the declared fields.
     */
    private static final RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode INLINED_ADVANCE_STRING_INDEX_UNICODE_ = RegExpPrototypeBuiltinsFactory.AdvanceStringIndexUnicodeNodeGen.inline(InlineSupport.InlineTarget.create(RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(1, 7), InlineSupport.ReferenceField.create(MethodHandles.lookup(), "advanceStringIndexUnicode__field1_", Node.class)));
    /**
     * One bit, offset 8, records whether the grow branch has ever been taken.
     */
    private static final InlinedBranchProfile INLINED_GROW_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(8, 1)));
    /**
     * Condition profiles take two bits each, here offsets 9 and 10, so the helper can tell whether
     * the true or the false outcome has been seen.
     */
    private static final InlinedConditionProfile INLINED_UNICODE_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(9, 2)));
    /**
     * Bits 11 and 12; the slices must not overlap, so each profile starts where the previous one
     * ended.
     */
    private static final InlinedConditionProfile INLINED_GLOBAL_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(11, 2)));
    /**
     * Bits 13 and 14.
     */
    private static final InlinedConditionProfile INLINED_NO_MATCH_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(13, 2)));
    /**
     * Bits 15 and 16.
     */
    private static final InlinedConditionProfile INLINED_LAZY_RESULT_ARRAY_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(15, 2)));
    /**
     * Bits 17 and 18.
     */
    private static final InlinedConditionProfile INLINED_VALID_POSITION_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(17, 2)));
    /**
     * Bit 19 is the last used slice; a new inlined profile would have to start at offset 20 to
     * keep the layout free of overlaps.
     */
    private static final InlinedBranchProfile INLINED_DOLLAR_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReplaceAccordingToSpecNode_UPDATER.subUpdater(19, 1)));

    /**
     * Marked compilation-final, so compiled code treats the current value as a constant; any
     * change made in the interpreter must be preceded by invalidation, which execute does before
     * specializing.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Child slot owned by the inlined advancer declared above; it is written through the
     * ReferenceField handle rather than by this class's own code.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node advanceStringIndexUnicode__field1_;
    /**
     * This and the following cached children stay null until the first execution specializes the
     * node; execute checks every one of them, so a field that is never set keeps the node on the
     * slow path.
     */
    @Node.Child private JSToLengthNode toLength_;
    @Node.Child private JSToIntegerAsIntNode toIntegerNode_;
    @Node.Child private JSToStringNode toStringForFlagsNode_;
    @Node.Child private TruffleString.ByteIndexOfCodePointNode indexOfNode_;
    @Node.Child private TruffleString.CharIndexOfAnyCharUTF16Node indexOfAnyNode_;
    /**
     * Reads the length property of a match result through a property-access cache bound to the
     * context passed at specialization time.
     */
    @Node.Child private PropertyGetNode getLength_;
    /**
     * Reads the index property of a match result.
     */
    @Node.Child private PropertyGetNode getIndexNode_;
    /**
     * Reads the groups property of a match result.
     */
    @Node.Child private PropertyGetNode getGroupsNode_;
    /**
     * Reads the flags property of the regular expression object; its value is then turned into a
     * string by toStringForFlagsNode_.
     */
    @Node.Child private PropertyGetNode getFlagsNode_;
    /**
     * Object library used by the helper to fetch the hidden lazy match result directly from an
     * array object.
     */
    @Node.Child private DynamicObjectLibrary getLazyRegexResult_;
    /**
     * Tests whether an object carries the hidden lazy-regex-result key; this check and the library
     * above are paired so the helper can avoid ordinary property reads when the key is present.
     */
    @Node.Child private HasHiddenKeyCacheNode hasLazyRegexResult_;
    @Node.Child private JSFunctionCallNode callFunction_;

    /**
     * Instances come only from create below, so each node starts with state 0 and all cached
     * fields null.
     */
    private RegExpPrototypeBuiltinsFactory$JSRegExpReplaceNodeGen$ReplaceAccordingToSpecNodeGen() {
    }

    /**
     * Fast path: it delegates only if the active bit is set and every cached child is non-null.
     * Any miss falls through to invalidation and specialization.
     */
    @Override
    protected TruffleString execute(JSDynamicObject thisObj, TruffleString inputStr, Object replaceValue, boolean isReplaceValueFunction, JSContext context, RegExpPrototypeBuiltins.JSRegExpReplaceNode root) {
        // Read once into a local so the bit test works on a single snapshot of the state.
        int state_0 = state_0_;
        if ((state_0 & 0b1) != 0 /* is-active replaceAccordingToSpec */) {
            JSToLengthNode toLength__ = this.toLength_;
            if (toLength__ != null) {
                JSToIntegerAsIntNode toIntegerNode__ = this.toIntegerNode_;
                if (toIntegerNode__ != null) {
                    JSToStringNode toStringForFlagsNode__ = this.toStringForFlagsNode_;
                    if (toStringForFlagsNode__ != null) {
                        TruffleString.ByteIndexOfCodePointNode indexOfNode__ = this.indexOfNode_;
                        if (indexOfNode__ != null) {
                            TruffleString.CharIndexOfAnyCharUTF16Node indexOfAnyNode__ = this.indexOfAnyNode_;
                            if (indexOfAnyNode__ != null) {
                                PropertyGetNode getLength__ = this.getLength_;
                                if (getLength__ != null) {
                                    PropertyGetNode getIndexNode__ = this.getIndexNode_;
                                    if (getIndexNode__ != null) {
                                        PropertyGetNode getGroupsNode__ = this.getGroupsNode_;
                                        if (getGroupsNode__ != null) {
                                            PropertyGetNode getFlagsNode__ = this.getFlagsNode_;
                                            if (getFlagsNode__ != null) {
                                                DynamicObjectLibrary getLazyRegexResult__ = this.getLazyRegexResult_;
                                                if (getLazyRegexResult__ != null) {
                                                    HasHiddenKeyCacheNode hasLazyRegexResult__ = this.hasLazyRegexResult_;
                                                    if (hasLazyRegexResult__ != null) {
                                                        JSFunctionCallNode callFunction__ = this.callFunction_;
                                                        if (callFunction__ != null) {
                                                            // Passes this node as the owner for the inlined
                                                            // advancer and profiles, because their state lives
                                                            // in this node's state_0_ and fields, not in
                                                            // separate objects.
                                                            return RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode.replaceAccordingToSpec(thisObj, inputStr, replaceValue, isReplaceValueFunction, context, root, this, INLINED_ADVANCE_STRING_INDEX_UNICODE_, toLength__, toIntegerNode__, toStringForFlagsNode__, indexOfNode__, indexOfAnyNode__, getLength__, getIndexNode__, getGroupsNode__, getFlagsNode__, getLazyRegexResult__, hasLazyRegexResult__, callFunction__, INLINED_GROW_PROFILE_, INLINED_UNICODE_PROFILE_, INLINED_GLOBAL_PROFILE_, INLINED_NO_MATCH_PROFILE_, INLINED_LAZY_RESULT_ARRAY_PROFILE_, INLINED_VALID_POSITION_PROFILE_, INLINED_DOLLAR_PROFILE_);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached before the first successful specialization; discards any compiled code that
        // assumed the uninitialized state and continues in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Returns the replaced string produced while specializing, so the first call still yields
        // a normal result.
        return executeAndSpecialize(thisObj, inputStr, replaceValue, isReplaceValueFunction, context, root);
    }

    /**
     * Builds each cached child in a fixed pattern: create it, adopt it with insert, reject null,
     * fence, then publish it to its field. Only after all twelve are stored is the active bit set,
     * so a fast path that sees the bit also sees populated fields. Calling this again would
     * replace every child with a fresh one.
     */
    private TruffleString executeAndSpecialize(JSDynamicObject thisObj, TruffleString inputStr, Object replaceValue, boolean isReplaceValueFunction, JSContext context, RegExpPrototypeBuiltins.JSRegExpReplaceNode root) {
        int state_0 = state_0_;
        // The node itself is the owner that the inlined advancer and profiles use.
        RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode replaceAccordingToSpecNode__ = this;
        // insert adopts the new node as a child of this node before it is stored, so it has a
        // parent when it runs.
        JSToLengthNode toLength__ = insert(JSToLengthNode.create());
        // A null from the factory is treated as a broken cache initializer and fails at once with
        // this message, instead of leaving a null that would keep execute on the slow path
        // forever.
        Objects.requireNonNull(toLength__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'toLength' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the construction of the child before its publication, so another thread reading
        // toLength_ never sees a partly built node.
        VarHandle.storeStoreFence();
        this.toLength_ = toLength__;
        // Integer conversion child; it follows the same create, check, fence and store sequence as
        // the length conversion above.
        JSToIntegerAsIntNode toIntegerNode__ = insert(JSToIntegerAsIntNode.create());
        Objects.requireNonNull(toIntegerNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'toIntegerNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.toIntegerNode_ = toIntegerNode__;
        // String conversion child; its result is used by the helper for the flags value.
        JSToStringNode toStringForFlagsNode__ = insert(JSToStringNode.create());
        Objects.requireNonNull(toStringForFlagsNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'toStringForFlagsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.toStringForFlagsNode_ = toStringForFlagsNode__;
        // Code-point search in a string; the helper receives it as indexOfNode.
        TruffleString.ByteIndexOfCodePointNode indexOfNode__ = insert(TruffleString.ByteIndexOfCodePointNode.create());
        Objects.requireNonNull(indexOfNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'indexOfNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.indexOfNode_ = indexOfNode__;
        // Search for any of a set of UTF-16 chars; the helper receives it as indexOfAnyNode.
        TruffleString.CharIndexOfAnyCharUTF16Node indexOfAnyNode__ = insert(TruffleString.CharIndexOfAnyCharUTF16Node.create());
        Objects.requireNonNull(indexOfAnyNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'indexOfAnyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.indexOfAnyNode_ = indexOfAnyNode__;
        // Property caches are keyed by a fixed property name and the context given to this call,
        // so the context of the first execution is the one kept.
        PropertyGetNode getLength__ = insert(PropertyGetNode.create(JSAbstractArray.LENGTH, context));
        Objects.requireNonNull(getLength__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getLength' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.getLength_ = getLength__;
        PropertyGetNode getIndexNode__ = insert(PropertyGetNode.create(JSRegExp.INDEX, context));
        Objects.requireNonNull(getIndexNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getIndexNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.getIndexNode_ = getIndexNode__;
        PropertyGetNode getGroupsNode__ = insert(PropertyGetNode.create(JSRegExp.GROUPS, context));
        Objects.requireNonNull(getGroupsNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getGroupsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.getGroupsNode_ = getGroupsNode__;
        PropertyGetNode getFlagsNode__ = insert(PropertyGetNode.create(JSRegExp.FLAGS, context));
        Objects.requireNonNull(getFlagsNode__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getFlagsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.getFlagsNode_ = getFlagsNode__;
        // Dispatched library with a limit of 5 from the shared library factory.
        DynamicObjectLibrary getLazyRegexResult__ = insert(RegExpPrototypeBuiltinsFactory.DYNAMIC_OBJECT_LIBRARY_.createDispatched(5));
        Objects.requireNonNull(getLazyRegexResult__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getLazyRegexResult' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.getLazyRegexResult_ = getLazyRegexResult__;
        // Bound to the hidden lazy-regex-result key, so it answers only for that one key.
        HasHiddenKeyCacheNode hasLazyRegexResult__ = insert(HasHiddenKeyCacheNode.create(JSAbstractArray.LAZY_REGEX_RESULT_ID));
        Objects.requireNonNull(hasLazyRegexResult__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'hasLazyRegexResult' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.hasLazyRegexResult_ = hasLazyRegexResult__;
        // Generic call node, used by the helper for calls it makes, such as a function passed as
        // the replace value.
        JSFunctionCallNode callFunction__ = insert(JSFunctionCallNode.createCall());
        Objects.requireNonNull(callFunction__, "Specialization 'replaceAccordingToSpec(JSDynamicObject, TruffleString, Object, boolean, JSContext, JSRegExpReplaceNode, Node, AdvanceStringIndexUnicodeNode, JSToLengthNode, JSToIntegerAsIntNode, JSToStringNode, ByteIndexOfCodePointNode, CharIndexOfAnyCharUTF16Node, PropertyGetNode, PropertyGetNode, PropertyGetNode, PropertyGetNode, DynamicObjectLibrary, HasHiddenKeyCacheNode, JSFunctionCallNode, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'callFunction' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.callFunction_ = callFunction__;
        // Setting the active bit is done last, after every field store above, which keeps the
        // field checks in execute and getIntrospectionData consistent with the bit.
        state_0 = state_0 | 0b1 /* add-active replaceAccordingToSpec */;
        // Writes the whole int back, so the profile and advancer bits already held in state_0 are
        // kept unchanged.
        state_0_ = state_0;
        // Uses the freshly created locals instead of re-reading the fields, so the first call runs
        // with exactly the children just stored.
        return RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode.replaceAccordingToSpec(thisObj, inputStr, replaceValue, isReplaceValueFunction, context, root, replaceAccordingToSpecNode__, INLINED_ADVANCE_STRING_INDEX_UNICODE_, toLength__, toIntegerNode__, toStringForFlagsNode__, indexOfNode__, indexOfAnyNode__, getLength__, getIndexNode__, getGroupsNode__, getFlagsNode__, getLazyRegexResult__, hasLazyRegexResult__, callFunction__, INLINED_GROW_PROFILE_, INLINED_UNICODE_PROFILE_, INLINED_GLOBAL_PROFILE_, INLINED_NO_MATCH_PROFILE_, INLINED_LAZY_RESULT_ARRAY_PROFILE_, INLINED_VALID_POSITION_PROFILE_, INLINED_DOLLAR_PROFILE_);
    }

    /**
     * Only two costs are possible because the node has one specialization: UNINITIALIZED until bit
     * 0 is set, then MONOMORPHIC for the rest of its life.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b1) == 0 /* is-not-active replaceAccordingToSpec */) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0 and data[1] holds the single specialization's entry as [name, state byte,
        // list of cached values].
        Object[] data = new Object[2];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] specializationData = new Object[3];
        specializationData[0] = "replaceAccordingToSpec";
        // Reports the specialization as active only if the bit is set and every cached child is
        // present, mirroring the fast-path test in execute.
        if ((state_0 & 0b1) != 0 /* is-active replaceAccordingToSpec */ && toLength_ != null && toIntegerNode_ != null && toStringForFlagsNode_ != null && indexOfNode_ != null && indexOfAnyNode_ != null && getLength_ != null && getIndexNode_ != null && getGroupsNode_ != null && getFlagsNode_ != null && getLazyRegexResult_ != null && hasLazyRegexResult_ != null && callFunction_ != null) {
            // State byte 1 marks the specialization as active.
            specializationData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            // Cached values are listed in the same order the helper receives them after root and
            // the owner node, from the inlined advancer through the dollar profile.
            cached.add(Arrays.asList(new Object[]{INLINED_ADVANCE_STRING_INDEX_UNICODE_, toLength_, toIntegerNode_, toStringForFlagsNode_, indexOfNode_, indexOfAnyNode_, getLength_, getIndexNode_, getGroupsNode_, getFlagsNode_, getLazyRegexResult_, hasLazyRegexResult_, callFunction_, INLINED_GROW_PROFILE_, INLINED_UNICODE_PROFILE_, INLINED_GLOBAL_PROFILE_, INLINED_NO_MATCH_PROFILE_, INLINED_LAZY_RESULT_ARRAY_PROFILE_, INLINED_VALID_POSITION_PROFILE_, INLINED_DOLLAR_PROFILE_}));
            specializationData[2] = cached;
        }
        // With the bit clear or any child missing, slot 1 is still null here and becomes 0,
        // meaning not active, with no cached list.
        if (specializationData[1] == null) {
            specializationData[1] = (byte) 0;
        }
        data[1] = specializationData;
        return Introspection.Provider.create(data);
    }

    /**
     * Never returns null, so callers that cache this node may rely on a non-default value.
     */
    @NeverDefault
    public static RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode create() {
        return new RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceAccordingToSpecNodeGen();
    }

}
