/*
 * Runs a regex-based split through one specialization that hands every call to the inherited split
 * routine. On the first call, executeAndSpecialize creates eight child nodes and adopts them. It
 * then publishes each child with a store fence, sets bit 0 of state_0_, and runs split. Later
 * calls to execute see bit 0 and all eight child fields set, then call split directly with the
 * cached children. The inlined ensure-sticky node, the unicode index advancer and six profiles are
 * static objects shared by all instances. They keep their per-instance state in bit ranges of
 * state_0_ and in dedicated reference fields, reached through the node passed as the inlining
 * target.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.strings.TruffleString.CharIndexOfAnyCharUTF16Node;
import com.oracle.truffle.api.strings.TruffleString.SubstringByteIndexNode;
import com.oracle.truffle.js.nodes.access.PropertyGetNode;
import com.oracle.truffle.js.nodes.cast.JSToLengthNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.cast.JSToUInt32Node;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.Strings;
import com.oracle.truffle.js.runtime.builtins.JSArrayObject;
import com.oracle.truffle.js.runtime.builtins.JSRegExp;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Only split is ever selected, so the node moves from uninitialized straight to its one active
 * state and never holds more than one specialization.
 */
@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitAccordingToSpecNode.class)
public final class RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitAccordingToSpecNodeGen extends RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitAccordingToSpecNode implements Provider {

    /**
     * Field handle to state_0_. The static inlined objects below use it to read and write their
     * bits inside whichever instance is passed to them. Each subUpdater call takes an offset and a
     * length, so ranges must not overlap with each other or with bit 0.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Takes bits 1 to 5 of state_0_: offset 1, length 5. Its child nodes go in the two
     * ensureSticky__field reference fields named here. Renaming those fields without changing
     * these strings would make the lookup fail when the class initializes.
     */
    private static final RegExpPrototypeBuiltins.JSRegExpSplitNode.EnsureStickyNode INLINED_ENSURE_STICKY = RegExpPrototypeBuiltinsFactory.JSRegExpSplitNodeGen.EnsureStickyNodeGen.inline(InlineSupport.InlineTarget.create(RegExpPrototypeBuiltins.JSRegExpSplitNode.EnsureStickyNode.class, STATE_UPDATER.subUpdater(1, 5),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "ensureSticky__field1_", Node.class),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "ensureSticky__field2_", Node.class)));
    /**
     * Takes bits 6 to 12: offset 6, length 7, so 6 + 7 = 13 is the first free bit. It stores its
     * child in advanceStringIndexUnicode__field1_.
     */
    private static final RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode INLINED_ADVANCE_STRING_INDEX_UNICODE = RegExpPrototypeBuiltinsFactory.AdvanceStringIndexUnicodeNodeGen.inline(InlineSupport.InlineTarget.create(RegExpPrototypeBuiltins.AdvanceStringIndexUnicodeNode.class, STATE_UPDATER.subUpdater(6, 7),
                    InlineSupport.ReferenceField.create(MethodHandles.lookup(), "advanceStringIndexUnicode__field1_", Node.class)));
    /**
     * Each condition profile takes two bits. The five profiles fill bits 13 to 22 in pairs: 13–14,
     * 15–16, 17–18, 19–20 and 21–22.
     */
    private static final InlinedConditionProfile INLINED_LIMIT_UNDEFINED = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(13, 2)));
    private static final InlinedConditionProfile INLINED_SIZE_IS_ZERO = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(15, 2)));
    private static final InlinedConditionProfile INLINED_RESULT_IS_NULL = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(17, 2)));
    private static final InlinedConditionProfile INLINED_SAME_MATCH_END = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(19, 2)));
    private static final InlinedConditionProfile INLINED_IS_UNICODE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(21, 2)));
    /**
     * The branch profile needs a single bit, 23, which makes it the highest bit in use. A new
     * inlined member would have to start at bit 24.
     */
    private static final InlinedBranchProfile INLINED_PREMATURE_RETURN_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(23, 1)));

    /**
     * Bit 0 marks split as active and the higher bits belong to the inlined objects. It is
     * compilation-final, so compiled code treats its value as a constant until the code is
     * invalidated.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * The eight plain child fields stay null until executeAndSpecialize fills them. A null in any
     * of them sends execute back to the slow path.
     */
    @Node.Child private PropertyGetNode getFlagsNode_;
    @Node.Child private PropertyGetNode getLengthNode_;
    @Node.Child private JSToStringNode toStringNode_;
    @Node.Child private JSToUInt32Node toUInt32Node_;
    @Node.Child private CharIndexOfAnyCharUTF16Node indexOfCharNode_;
    /**
     * These two fields are never read by name here. They are written and read only through the
     * reference-field handles built for INLINED_ENSURE_STICKY, which is why they are marked as
     * accessed unsafely.
     */
    @Node.Child @UnsafeAccessedField private com.oracle.truffle.api.nodes.Node ensureSticky__field1_;
    @Node.Child @UnsafeAccessedField private com.oracle.truffle.api.nodes.Node ensureSticky__field2_;
    /**
     * Made with createNew, so this call node performs construction rather than a plain call.
     */
    @Node.Child private JSFunctionCallNode constructorCallNode_;
    @Node.Child private JSToLengthNode toLengthNode_;
    @Node.Child private SubstringByteIndexNode substringNode_;
    /**
     * Storage for the single child of the inlined unicode index advancer, reached only through its
     * handle.
     */
    @Node.Child @UnsafeAccessedField private com.oracle.truffle.api.nodes.Node advanceStringIndexUnicode__field1_;

    /**
     * Kept private so instances come only from create(), which always starts them with state_0_
     * equal to 0.
     */
    private RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitAccordingToSpecNodeGen() {
    }

    /**
     * The arguments pass to split unchanged. Besides the caller's node, split also receives this,
     * the instance whose state_0_ and reference fields the shared static inlined objects use.
     */
    @Override
    protected JSArrayObject execute(com.oracle.truffle.js.runtime.objects.JSDynamicObject regExp, TruffleString input, java.lang.Object regExpValue, java.lang.Object limitValue, com.oracle.truffle.js.runtime.JSContext context, RegExpPrototypeBuiltins.JSRegExpSplitNode node) {
        // State is copied into a local once, so the check below and the later work see one
        // consistent value.
        int state_0 = state_0_;
        // Fast path. It runs only when bit 0 is set and every child field has been read into a
        // local and found non-null. Reading each field once keeps the null check and the use on
        // the same value.
        if ((state_0 & 0b1) != 0 /* is-active split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            PropertyGetNode getFlags__cache = getFlagsNode_;
            if (getFlags__cache != null) {
                PropertyGetNode getLength__cache = getLengthNode_;
                if (getLength__cache != null) {
                    JSToStringNode toString__cache = toStringNode_;
                    if (toString__cache != null) {
                        JSToUInt32Node toUInt32__cache = toUInt32Node_;
                        if (toUInt32__cache != null) {
                            CharIndexOfAnyCharUTF16Node indexOfNode__cache = indexOfCharNode_;
                            if (indexOfNode__cache != null) {
                                JSFunctionCallNode constructorCall__cache = constructorCallNode_;
                                if (constructorCall__cache != null) {
                                    JSToLengthNode toLength__cache = toLengthNode_;
                                    if (toLength__cache != null) {
                                        SubstringByteIndexNode substringNode__cache = substringNode_;
                                        if (substringNode__cache != null) {
                                            // The locals are passed rather than the fields, so
                                            // split gets exactly the children that were checked.
                                            return split(regExp, input, regExpValue, limitValue, context, node, this, getFlags__cache, getLength__cache, toString__cache, toUInt32__cache, indexOfNode__cache, INLINED_ENSURE_STICKY, constructorCall__cache, toLength__cache, substringNode__cache, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_LIMIT_UNDEFINED, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_SAME_MATCH_END, INLINED_IS_UNICODE, INLINED_PREMATURE_RETURN_BRANCH);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reaching this line means the node is not yet initialized. Compiled code that assumed the
        // old state is invalidated, and execution continues in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Initializes every child, activates the specialization and returns split's result for
        // this same call, so the first call yields a normal result.
        return executeAndSpecialize(regExp, input, regExpValue, limitValue, context, node);
    }

    private JSArrayObject executeAndSpecialize(com.oracle.truffle.js.runtime.objects.JSDynamicObject regExp,
                    TruffleString input, java.lang.Object regExpValue, java.lang.Object limitValue, com.oracle.truffle.js.runtime.JSContext context, RegExpPrototypeBuiltins.JSRegExpSplitNode node) {
        // The inlined objects' bits are kept because this same value, with only bit 0 added, is
        // written back later. No inlined object runs between this read and that write.
        int state_0 = state_0_;
        JSArrayObject result;
        // With a single specialization, the root holding the caches is this node itself.
        RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitAccordingToSpecNodeGen root = this /* Inline cache initialization of: split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */;
        // The flags property reader is bound to the given context. insert adopts the new node as a
        // child of root before it is stored.
        PropertyGetNode getFlags__cache = root.insert(PropertyGetNode.create(JSRegExp.FLAGS, context));
        // A null from the factory fails immediately with this message instead of leaving a field
        // that would keep execute on the slow path forever.
        Objects.requireNonNull(getFlags__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getFlags' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence makes the adopted child fully visible before the field that publishes it. A
        // thread that sees a non-null field therefore never sees a half-built node.
        VarHandle.storeStoreFence();
        // This and the seven other field writes all come before the state bit is set, which is the
        // order the fast path relies on.
        root.getFlagsNode_ = getFlags__cache;
        // A second property reader, for the length key, built the same way as the flags reader.
        PropertyGetNode getLength__cache = root.insert(PropertyGetNode.create(Strings.LENGTH, context));
        Objects.requireNonNull(getLength__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'getLength' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.getLengthNode_ = getLength__cache;
        // The conversion nodes use no context and are created, checked, fenced and stored in the
        // same four steps as the property readers.
        JSToStringNode toString__cache = root.insert(JSToStringNode.create());
        Objects.requireNonNull(toString__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'toString2' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.toStringNode_ = toString__cache;
        JSToUInt32Node toUInt32__cache = root.insert(JSToUInt32Node.create());
        Objects.requireNonNull(toUInt32__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'toUInt32' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.toUInt32Node_ = toUInt32__cache;
        CharIndexOfAnyCharUTF16Node indexOfNode__cache = root.insert(CharIndexOfAnyCharUTF16Node.create());
        Objects.requireNonNull(indexOfNode__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'indexOfNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.indexOfCharNode_ = indexOfNode__cache;
        // The last three children: the construction call node, the length conversion and the
        // substring node.
        JSFunctionCallNode constructorCall__cache = root.insert(JSFunctionCallNode.createNew());
        Objects.requireNonNull(constructorCall__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'constructorCall' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.constructorCallNode_ = constructorCall__cache;
        JSToLengthNode toLength__cache = root.insert(JSToLengthNode.create());
        Objects.requireNonNull(toLength__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'toLength' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.toLengthNode_ = toLength__cache;
        SubstringByteIndexNode substringNode__cache = root.insert(SubstringByteIndexNode.create());
        Objects.requireNonNull(substringNode__cache, "Specialization 'split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile)' cache 'substringNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        root.substringNode_ = substringNode__cache;
        // Bit 0 is set only after all eight children are stored. Setting it earlier could let
        // execute take the fast path while a field is still null.
        state_0 = state_0 | 0b1 /* add split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */;
        state_0_ = state_0;
        // Runs the real work with the freshly created children, exactly as the fast path would on
        // later calls.
        result = split(regExp, input, regExpValue, limitValue, context, node, root, getFlags__cache, getLength__cache, toString__cache, toUInt32__cache, indexOfNode__cache, INLINED_ENSURE_STICKY, constructorCall__cache, toLength__cache, substringNode__cache, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_LIMIT_UNDEFINED, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_SAME_MATCH_END, INLINED_IS_UNICODE, INLINED_PREMATURE_RETURN_BRANCH);
        return result;
    }

    /**
     * Marked NeverDefault because create always returns a new non-null node. That node's state is
     * 0, so its first execute initializes it.
     */
    @NeverDefault
    public static RegExpPrototypeBuiltins.JSRegExpSplitNode.SplitAccordingToSpecNode create() {
        return new RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$SplitAccordingToSpecNodeGen();
    }

    /**
     * Reports cost from bit 0 alone; the inlined objects' bits are ignored.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Zero in bit 0 means no call has finished initialization yet.
        if ((state_0 & 0b1) == 0 /* is-not-active split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        }
        // With only one specialization, an active node can only be monomorphic.
        return NodeCost.MONOMORPHIC;
    }

    /**
     * Builds the introspection array from a single read of the state and the child fields, without
     * changing either.
     */
    @Override
    public Introspection getIntrospectionData() {
        int state_0_ = this.state_0_;
        // The two-slot layout: index 0 holds 0 and index 1 holds the one specialization's entry.
        Object[] introspectionData = new Object[2];
        // Stored as the boxed integer 0.
        introspectionData[0] = 0;
        // entry of the single specialization: name, state, cached values
        introspectionData[1] = new Object[3];
        ((Object[])introspectionData[1])[0] = "split";
        // The entry is marked active only when bit 0 is set and all eight child fields are
        // non-null. The static inlined objects are always present, so they need no check.
        if ((state_0_ & 0b1 /* is-active split(JSDynamicObject, TruffleString, Object, Object, JSContext, JSRegExpSplitNode, Node, PropertyGetNode, PropertyGetNode, JSToStringNode, JSToUInt32Node, CharIndexOfAnyCharUTF16Node, EnsureStickyNode, JSFunctionCallNode, JSToLengthNode, SubstringByteIndexNode, AdvanceStringIndexUnicodeNode, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile, InlinedBranchProfile) */) != 0 && getFlagsNode_ != null && getLengthNode_ != null && toStringNode_ != null && toUInt32Node_ != null && indexOfCharNode_ != null && constructorCallNode_ != null && toLengthNode_ != null && substringNode_ != null) {
            ((Object[]) introspectionData[1])[1] = (byte) 1;
            // The cached values form one list, and the inlined objects appear in it between the
            // children in the same order as split's parameters.
            ArrayList<Object> cached0 = new ArrayList<>();
            cached0.add(Arrays.asList(new Object[]{getFlagsNode_, getLengthNode_, toStringNode_, toUInt32Node_, indexOfCharNode_, INLINED_ENSURE_STICKY, constructorCallNode_, toLengthNode_, substringNode_, INLINED_ADVANCE_STRING_INDEX_UNICODE, INLINED_LIMIT_UNDEFINED, INLINED_SIZE_IS_ZERO, INLINED_RESULT_IS_NULL, INLINED_SAME_MATCH_END, INLINED_IS_UNICODE, INLINED_PREMATURE_RETURN_BRANCH}));
            ((Object[])introspectionData[1])[2] = cached0;
        }
        // On an inactive node the state slot is still null at this point, so it is filled with 0
        // and the cached-values slot stays null.
        if (((Object[])introspectionData[1])[1] == null) {
            ((Object[])introspectionData[1])[1] = (byte) 0;
        }
        // Wraps the array so tools can read the specialization's name, whether it is active and
        // its cached values.
        return Introspection.Provider.create(introspectionData);
    }

}
