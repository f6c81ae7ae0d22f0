/*
 * Implements the replace-all string builtin as a self-specializing node. execute evaluates the
 * receiver, search and replacement children, then uses the low three bits of state_0_ to choose
 * one of three inherited specializations. replaceStringCached handles string pairs whose
 * replacement equals one remembered string and reuses its parsed tokens. replaceString handles any
 * pair of strings, and replaceGeneric handles every other pair. When no active guard matches,
 * executeAndSpecialize picks a specialization, builds its cached child nodes and records it, and
 * stringIndexOfStringNode is shared by all three paths.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.builtins.helper.ReplaceStringParser.Token;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.unary.IsCallableNode;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Introspection.Provider lets tools read which specializations are active and what each has
 * cached, through getIntrospectionData.
 */
@GeneratedBy(StringPrototypeBuiltins.JSStringReplaceAllNode.class)
public final class StringPrototypeBuiltinsFactory$JSStringReplaceAllNodeGen extends StringPrototypeBuiltins.JSStringReplaceAllNode implements Introspection.Provider {

    /**
     * Gives unsafe access to state_0_ so inlined profiles can keep their bits there: bits 0 to 2
     * flag active specializations, bits 3 and 4 belong to the search-empty condition profile, and
     * bit 5 belongs to the dollar branch profile.
     */
    private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Uses ReplaceGenericData's own lookup because replaceGeneric_state_0_ is declared in that
     * nested class, not in this one.
     */
    private static final InlineSupport.StateField REPLACE_GENERIC__J_S_STRING_REPLACE_ALL_NODE_REPLACE_GENERIC_STATE_0_UPDATER = InlineSupport.StateField.create(ReplaceGenericData.lookup_(), "replaceGeneric_state_0_");
    /**
     * A second updater over the same state_0_ field, so the generic path's search-empty and dollar
     * profiles read and write bits 3 to 5, the same bits as the string paths' profiles.
     */
    private static final InlineSupport.StateField STATE_0_JSStringReplaceAllNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Reference updater used for volatile reads and compare-and-set when publishing the
     * cached-replacement entry.
     */
    static final InlineSupport.ReferenceField<ReplaceStringCachedData> REPLACE_STRING_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "replaceStringCached_cache", ReplaceStringCachedData.class);
    /**
     * subUpdater(3, 2) reserves two bits, starting at bit 3, for this condition profile, one for
     * each outcome seen.
     */
    private static final InlinedConditionProfile INLINED_IS_SEARCH_VALUE_EMPTY = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_UPDATER.subUpdater(3, 2)));
    private static final InlinedBranchProfile INLINED_DOLLAR_PROFILE = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(5, 1)));
    /**
     * The generic path's own profiles split replaceGeneric_state_0_: bit 0 for the error branch,
     * bits 1 and 2 for isRegExp, bits 3 and 4 for isSpecial, bits 5 and 6 for callSpecial.
     */
    private static final InlinedBranchProfile INLINED_REPLACE_GENERIC_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, REPLACE_GENERIC__J_S_STRING_REPLACE_ALL_NODE_REPLACE_GENERIC_STATE_0_UPDATER.subUpdater(0, 1)));
    private static final InlinedConditionProfile INLINED_REPLACE_GENERIC_IS_REG_EXP = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, REPLACE_GENERIC__J_S_STRING_REPLACE_ALL_NODE_REPLACE_GENERIC_STATE_0_UPDATER.subUpdater(1, 2)));
    private static final InlinedConditionProfile INLINED_REPLACE_GENERIC_IS_SEARCH_VALUE_EMPTY = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSStringReplaceAllNode_UPDATER.subUpdater(3, 2)));
    private static final InlinedBranchProfile INLINED_REPLACE_GENERIC_DOLLAR_PROFILE = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_JSStringReplaceAllNode_UPDATER.subUpdater(5, 1)));
    private static final InlinedConditionProfile INLINED_REPLACE_GENERIC_IS_SPECIAL_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, REPLACE_GENERIC__J_S_STRING_REPLACE_ALL_NODE_REPLACE_GENERIC_STATE_0_UPDATER.subUpdater(3, 2)));
    private static final InlinedConditionProfile INLINED_REPLACE_GENERIC_CALL_SPECIAL_PROFILE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, REPLACE_GENERIC__J_S_STRING_REPLACE_ALL_NODE_REPLACE_GENERIC_STATE_0_UPDATER.subUpdater(5, 2)));

    /**
     * Evaluated in execute as the receiver, the search value and the replacement value, in that
     * order.
     */
    @Node.Child private JavaScriptNode arguments0;
    @Node.Child private JavaScriptNode arguments1;
    @Node.Child private JavaScriptNode arguments2;
    /**
     * Bit 0 marks replaceStringCached active, bit 1 replaceString and bit 2 replaceGeneric; higher
     * bits hold profile state. CompilationFinal lets compiled code treat it as a constant until it
     * is invalidated.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Shared by all three specializations; it is created on first need and only ever assigned
     * while it is still null.
     */
    @Node.Child private TruffleString.ByteIndexOfStringNode stringIndexOfStringNode;
    /**
     * Holds at most one entry, because the cache limit in executeAndSpecialize is 1; it is set
     * back to null when replaceString takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private ReplaceStringCachedData replaceStringCached_cache;
    /**
     * Published only after all of its children are built and a store fence has run.
     */
    @Node.Child private ReplaceGenericData replaceGeneric_cache;

    /**
     * Each argument slot is filled only when the array is non-null and long enough; otherwise it
     * is left null.
     */
    private StringPrototypeBuiltinsFactory$JSStringReplaceAllNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0 = arguments != null && arguments.length > 0 ? arguments[0] : null;
        this.arguments1 = arguments != null && arguments.length > 1 ? arguments[1] : null;
        this.arguments2 = arguments != null && arguments.length > 2 ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Returns a fresh array on each call, so callers cannot alter the node's children through
        // it.
        return new JavaScriptNode[] {arguments0, arguments1, arguments2};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once so every check in this call sees the same snapshot.
        int state_0 = state_0_;
        // All three children run exactly once, before any dispatch, and their values are passed on
        // to executeAndSpecialize, so a respecialization never evaluates an argument twice.
        Object thisObjectValue_ = arguments0.execute(frameValue);
        Object searchValueValue_ = arguments1.execute(frameValue);
        Object replaceValueValue_ = arguments2.execute(frameValue);
        // Bit tests are ordered from most to least specific: cached, then general string, then
        // generic.
        if ((state_0 & 0b111) != 0 /* is-active replaceStringCached || replaceString || replaceGeneric */) {
            if ((state_0 & 0b11) != 0 /* is-active replaceStringCached || replaceString */ && searchValueValue_ instanceof TruffleString && replaceValueValue_ instanceof TruffleString) {
                TruffleString searchValueValue__ = (TruffleString) searchValueValue_;
                TruffleString replaceValueValue__ = (TruffleString) replaceValueValue_;
                if ((state_0 & 0b1) != 0 /* is-active replaceStringCached */) {
                    ReplaceStringCachedData s1_ = replaceStringCached_cache;
                    if (s1_ != null) {
                        TruffleString.ByteIndexOfStringNode stringIndexOfStringNode_ = this.stringIndexOfStringNode;
                        // Takes the cached path only when the incoming replacement has the same
                        // content as the remembered one. If "$&!" was cached, a later call with an
                        // equal "$&!" reuses its parsed tokens and skips parsing again.
                        if (stringIndexOfStringNode_ != null && JSGuards.stringEquals(s1_.equalsNode_, s1_.cachedReplaceValue_, replaceValueValue__)) {
                            return replaceStringCached(thisObjectValue_, searchValueValue__, replaceValueValue__, s1_.cachedReplaceValue_, s1_.cachedParsedReplaceValue_, this, s1_.equalsNode_, stringIndexOfStringNode_, INLINED_IS_SEARCH_VALUE_EMPTY, INLINED_DOLLAR_PROFILE);
                        }
                    }
                }
                // Reached when the cached entry is missing or its replacement differs; any string
                // pair is accepted here.
                if ((state_0 & 0b10) != 0 /* is-active replaceString */) {
                    TruffleString.ByteIndexOfStringNode stringIndexOfStringNode_ = this.stringIndexOfStringNode;
                    if (stringIndexOfStringNode_ != null) {
                        return replaceString(thisObjectValue_, searchValueValue__, replaceValueValue__, stringIndexOfStringNode_, INLINED_IS_SEARCH_VALUE_EMPTY, INLINED_DOLLAR_PROFILE);
                    }
                }
            }
            if ((state_0 & 0b100) != 0 /* is-active replaceGeneric */) {
                ReplaceGenericData s3_ = replaceGeneric_cache;
                if (s3_ != null) {
                    TruffleString.ByteIndexOfStringNode stringIndexOfStringNode_ = this.stringIndexOfStringNode;
                    // String pairs are excluded from the generic path, so it only handles the
                    // cases the string specializations cannot.
                    if (stringIndexOfStringNode_ != null && !JSGuards.isStringString(searchValueValue_, replaceValueValue_)) {
                        return replaceGeneric(thisObjectValue_, searchValueValue_, replaceValueValue_, s3_, INLINED_REPLACE_GENERIC_ERROR_BRANCH, s3_.toString2Node_, s3_.toString3Node_, s3_.isCallableNode_, INLINED_REPLACE_GENERIC_IS_REG_EXP, s3_.stringIndexOfNode_, stringIndexOfStringNode_, INLINED_REPLACE_GENERIC_IS_SEARCH_VALUE_EMPTY, INLINED_REPLACE_GENERIC_DOLLAR_PROFILE, INLINED_REPLACE_GENERIC_IS_SPECIAL_PROFILE, INLINED_REPLACE_GENERIC_CALL_SPECIAL_PROFILE);
                    }
                }
            }
        }
        // Falls out of compiled code and invalidates it, since the specialization state is about
        // to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisObjectValue_, searchValueValue_, replaceValueValue_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Chooses a specialization for argument values that no active guard accepted, records it in
     * state_0_ and runs it at once.
     */
    private Object executeAndSpecialize(Object thisObjectValue, Object searchValueValue, Object replaceValueValue) {
        int state_0 = state_0_;
        if (searchValueValue instanceof TruffleString && replaceValueValue instanceof TruffleString) {
            TruffleString searchValueValue_ = (TruffleString) searchValueValue;
            TruffleString replaceValueValue_ = (TruffleString) replaceValueValue;
            StringPrototypeBuiltinsFactory$JSStringReplaceAllNodeGen replaceStringCached_inliningTarget = null;
            // Once replaceString is active, the cached variant is never tried again, because
            // replaceString covers every string pair.
            if ((state_0 & 0b10) == 0 /* is-not replaceString */) {
                // The loop repeats only when the compare-and-set below loses a race with another
                // thread installing an entry.
                while (true) {
                    int replaceStringCached_cacheCount_ = 0;
                    ReplaceStringCachedData s1_ = REPLACE_STRING_CACHED_CACHE_UPDATER.getVolatile(this);
                    ReplaceStringCachedData s1_original = s1_;
                    if (s1_ != null) {
                        // An existing entry matches only if the shared index node exists and the
                        // replacement contents are equal.
                        if (this.stringIndexOfStringNode != null && JSGuards.stringEquals(s1_.equalsNode_, s1_.cachedReplaceValue_, replaceValueValue_)) {
                            replaceStringCached_inliningTarget = this;
                        } else {
                            // A mismatching entry counts against the limit of one, so no second
                            // entry is created.
                            replaceStringCached_cacheCount_++;
                            s1_ = null;
                        }
                    }
                    // A new entry is built only when none exists. If "a" is cached and "b"
                    // arrives, the count becomes 1, s1_ stays null, and execution falls through to
                    // replaceString.
                    if (s1_ == null && replaceStringCached_cacheCount_ < 1) {
                        TruffleString cachedReplaceValue = replaceValueValue_;
                        TruffleString.EqualNode equalsNode__ = this.insert(TruffleString.EqualNode.create());
                        if (JSGuards.stringEquals(equalsNode__, cachedReplaceValue, replaceValueValue_)) {
                            s1_ = this.insert(new ReplaceStringCachedData());
                            s1_.cachedReplaceValue_ = cachedReplaceValue;
                            // The replacement string is parsed into tokens once here; later
                            // matching calls reuse the token array.
                            s1_.cachedParsedReplaceValue_ = parseReplaceValue(replaceValueValue_);
                            replaceStringCached_inliningTarget = this;
                            Objects.requireNonNull(s1_.insert(equalsNode__), "Specialization 'replaceStringCached(Object, TruffleString, TruffleString, TruffleString, Token[], Node, EqualNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile)' cache 'equalsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            s1_.equalsNode_ = equalsNode__;
                            // Reuses the shared index node when one exists, so all specializations
                            // keep one instance.
                            TruffleString.ByteIndexOfStringNode stringIndexOfStringNode__ = this.stringIndexOfStringNode;
                            TruffleString.ByteIndexOfStringNode stringIndexOfStringNode_;
                            if (stringIndexOfStringNode__ != null) {
                                stringIndexOfStringNode_ = stringIndexOfStringNode__;
                            } else {
                                stringIndexOfStringNode_ = s1_.insert(TruffleString.ByteIndexOfStringNode.create());
                                if (stringIndexOfStringNode_ == null) {
                                    throw new IllegalStateException("Specialization 'replaceStringCached(Object, TruffleString, TruffleString, TruffleString, Token[], Node, EqualNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'stringIndexOfStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                            }
                            if (this.stringIndexOfStringNode == null) {
                                this.stringIndexOfStringNode = stringIndexOfStringNode_;
                            }
                            // Publishes the entry only if the field still holds the value read at
                            // the top of the loop; otherwise it starts over and rereads it.
                            if (!REPLACE_STRING_CACHED_CACHE_UPDATER.compareAndSet(this, s1_original, s1_)) {
                                continue;
                            }
                            // The flag is set only after a successful publish, so the fast path
                            // never sees the bit without an entry.
                            state_0 = state_0 | 0b1 /* add-active replaceStringCached */;
                            this.state_0_ = state_0;
                        }
                    }
                    // Reached with either an existing matching entry or one just installed.
                    if (s1_ != null) {
                        return replaceStringCached(thisObjectValue, searchValueValue_, replaceValueValue_, s1_.cachedReplaceValue_, s1_.cachedParsedReplaceValue_, replaceStringCached_inliningTarget, s1_.equalsNode_, this.stringIndexOfStringNode, INLINED_IS_SEARCH_VALUE_EMPTY, INLINED_DOLLAR_PROFILE);
                    }
                    // No usable entry: leave the loop and fall through to the general string
                    // specialization.
                    break;
                }
            }
            // The general string path needs only the shared index node, created here if no earlier
            // specialization made it.
            TruffleString.ByteIndexOfStringNode stringIndexOfStringNode__ = this.stringIndexOfStringNode;
            TruffleString.ByteIndexOfStringNode stringIndexOfStringNode_;
            if (stringIndexOfStringNode__ != null) {
                stringIndexOfStringNode_ = stringIndexOfStringNode__;
            } else {
                stringIndexOfStringNode_ = this.insert(TruffleString.ByteIndexOfStringNode.create());
                if (stringIndexOfStringNode_ == null) {
                    throw new IllegalStateException("Specialization 'replaceString(Object, TruffleString, TruffleString, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile)' contains a shared cache with name 'stringIndexOfStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.stringIndexOfStringNode == null) {
                // The fence makes the new node's construction visible before the field that points
                // to it, for threads reading it without locks.
                VarHandle.storeStoreFence();
                this.stringIndexOfStringNode = stringIndexOfStringNode_;
            }
            // Replaces the cached variant: its entry is dropped, bit 0 is cleared and bit 1 is
            // set. With prior state 0b001 the result is 0b010.
            this.replaceStringCached_cache = null;
            this.state_0_ = state_0 & ~0b1 /* remove-active replaceStringCached */ | 0b10 /* add-active replaceString */;
            return replaceString(thisObjectValue, searchValueValue_, replaceValueValue_, stringIndexOfStringNode_, INLINED_IS_SEARCH_VALUE_EMPTY, INLINED_DOLLAR_PROFILE);
        }
        // Any argument pair that isStringString rejects goes to the generic specialization.
        if (!JSGuards.isStringString(searchValueValue, replaceValueValue)) {
            // Each child node is created and inserted under the data holder, and a null from a
            // factory is rejected at once.
            ReplaceGenericData s3_ = this.insert(new ReplaceGenericData());
            JSToStringNode toString2Node__ = s3_.insert(JSToStringNode.create());
            Objects.requireNonNull(toString2Node__, "Specialization 'replaceGeneric(Object, Object, Object, Node, InlinedBranchProfile, JSToStringNode, JSToStringNode, IsCallableNode, InlinedConditionProfile, ByteIndexOfCodePointNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile)' cache 'toString2Node' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s3_.toString2Node_ = toString2Node__;
            JSToStringNode toString3Node__ = s3_.insert(JSToStringNode.create());
            Objects.requireNonNull(toString3Node__, "Specialization 'replaceGeneric(Object, Object, Object, Node, InlinedBranchProfile, JSToStringNode, JSToStringNode, IsCallableNode, InlinedConditionProfile, ByteIndexOfCodePointNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile)' cache 'toString3Node' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s3_.toString3Node_ = toString3Node__;
            IsCallableNode isCallableNode__ = s3_.insert(IsCallableNode.create());
            Objects.requireNonNull(isCallableNode__, "Specialization 'replaceGeneric(Object, Object, Object, Node, InlinedBranchProfile, JSToStringNode, JSToStringNode, IsCallableNode, InlinedConditionProfile, ByteIndexOfCodePointNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile)' cache 'isCallableNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s3_.isCallableNode_ = isCallableNode__;
            TruffleString.ByteIndexOfCodePointNode stringIndexOfNode__ = s3_.insert(TruffleString.ByteIndexOfCodePointNode.create());
            Objects.requireNonNull(stringIndexOfNode__, "Specialization 'replaceGeneric(Object, Object, Object, Node, InlinedBranchProfile, JSToStringNode, JSToStringNode, IsCallableNode, InlinedConditionProfile, ByteIndexOfCodePointNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile)' cache 'stringIndexOfNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s3_.stringIndexOfNode_ = stringIndexOfNode__;
            // The generic path also reuses the shared index node when one already exists.
            TruffleString.ByteIndexOfStringNode stringIndexOfStringNode__ = this.stringIndexOfStringNode;
            TruffleString.ByteIndexOfStringNode stringIndexOfStringNode_;
            if (stringIndexOfStringNode__ != null) {
                stringIndexOfStringNode_ = stringIndexOfStringNode__;
            } else {
                stringIndexOfStringNode_ = s3_.insert(TruffleString.ByteIndexOfStringNode.create());
                if (stringIndexOfStringNode_ == null) {
                    throw new IllegalStateException("Specialization 'replaceGeneric(Object, Object, Object, Node, InlinedBranchProfile, JSToStringNode, JSToStringNode, IsCallableNode, InlinedConditionProfile, ByteIndexOfCodePointNode, ByteIndexOfStringNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'stringIndexOfStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.stringIndexOfStringNode == null) {
                this.stringIndexOfStringNode = stringIndexOfStringNode_;
            }
            // Ensures every child of s3_ is visible before s3_ itself is published to the fast
            // path in execute.
            VarHandle.storeStoreFence();
            replaceGeneric_cache = s3_;
            // The generic bit is added without clearing the others, so generic and string
            // specializations can be active together.
            this.state_0_ = state_0 | 0b100 /* add-active replaceGeneric */;
            return replaceGeneric(thisObjectValue, searchValueValue, replaceValueValue, s3_, INLINED_REPLACE_GENERIC_ERROR_BRANCH, toString2Node__, toString3Node__, isCallableNode__, INLINED_REPLACE_GENERIC_IS_REG_EXP, stringIndexOfNode__, stringIndexOfStringNode_, INLINED_REPLACE_GENERIC_IS_SEARCH_VALUE_EMPTY, INLINED_REPLACE_GENERIC_DOLLAR_PROFILE, INLINED_REPLACE_GENERIC_IS_SPECIAL_PROFILE, INLINED_REPLACE_GENERIC_CALL_SPECIAL_PROFILE);
        }
        // Reached only when neither the string-pair branch nor the generic guard accepted the
        // arguments.
        throw new UnsupportedSpecializationException(this, new Node[] {arguments0, arguments1, arguments2}, thisObjectValue, searchValueValue, replaceValueValue);
    }

    @Override
    public NodeCost getCost() {
        // Derives a cost level from how many of the three specialization bits are set.
        int state_0 = state_0_;
        if ((state_0 & 0b111) == 0) {
            return NodeCost.UNINITIALIZED;
        }
        // x & (x - 1) clears the lowest set bit, so a result of zero means exactly one bit is set.
        // For 0b100, 0b100 & 0b011 is 0, which is monomorphic; for 0b110, 0b110 & 0b101 is 0b100,
        // which is polymorphic.
        if ((state_0 & 0b111 & ((state_0 & 0b111) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds a zero, and slots 1 to 3 hold one record per specialization: its name, a
        // status byte and, when active, a list of its cached values.
        Object[] data = new Object[4];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] s1 = new Object[3];
        s1[0] = "replaceStringCached";
        if ((state_0 & 0b1) != 0 && this.stringIndexOfStringNode != null) {
            // Status 1 means active; for the cached variant, 2 means replaceString has replaced
            // it, and 0 means never activated.
            s1[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            ReplaceStringCachedData s1_ = this.replaceStringCached_cache;
            if (s1_ != null) {
                // Lists the cached values in the order of the specialization's cached parameters,
                // including the static inlined profiles.
                cached.add(Arrays.asList(new Object[] {s1_.cachedReplaceValue_, s1_.cachedParsedReplaceValue_, s1_.equalsNode_, this.stringIndexOfStringNode, INLINED_IS_SEARCH_VALUE_EMPTY, INLINED_DOLLAR_PROFILE}));
            }
            s1[2] = cached;
        }
        if (s1[1] == null) {
            if ((state_0 & 0b10) != 0) {
                s1[1] = (byte) 2;
            } else {
                s1[1] = (byte) 0;
            }
        }
        data[1] = s1;
        Object[] s2 = new Object[3];
        s2[0] = "replaceString";
        // replaceString has no per-entry data, so its list holds just the shared index node and
        // its two profiles.
        if ((state_0 & 0b10) != 0 && this.stringIndexOfStringNode != null) {
            s2[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {this.stringIndexOfStringNode, INLINED_IS_SEARCH_VALUE_EMPTY, INLINED_DOLLAR_PROFILE}));
            s2[2] = cached;
        }
        if (s2[1] == null) {
            s2[1] = (byte) 0;
        }
        data[2] = s2;
        Object[] s3 = new Object[3];
        s3[0] = "replaceGeneric";
        // Counted as active only if the shared index node also exists, mirroring the guard that
        // execute checks.
        if ((state_0 & 0b100) != 0 && this.stringIndexOfStringNode != null) {
            s3[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            ReplaceGenericData s3_ = this.replaceGeneric_cache;
            if (s3_ != null) {
                cached.add(Arrays.asList(new Object[] {INLINED_REPLACE_GENERIC_ERROR_BRANCH, s3_.toString2Node_, s3_.toString3Node_, s3_.isCallableNode_, INLINED_REPLACE_GENERIC_IS_REG_EXP, s3_.stringIndexOfNode_, this.stringIndexOfStringNode, INLINED_REPLACE_GENERIC_IS_SEARCH_VALUE_EMPTY, INLINED_REPLACE_GENERIC_DOLLAR_PROFILE, INLINED_REPLACE_GENERIC_IS_SPECIAL_PROFILE, INLINED_REPLACE_GENERIC_CALL_SPECIAL_PROFILE}));
            }
            s3[2] = cached;
        }
        if (s3[1] == null) {
            s3[1] = (byte) 0;
        }
        data[3] = s3;
        return Introspection.Provider.create(data);
    }

    /**
     * Factory entry point; it always returns a new, unspecialized node whose state is zero.
     */
    @NeverDefault
    public static StringPrototypeBuiltins.JSStringReplaceAllNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new StringPrototypeBuiltinsFactory$JSStringReplaceAllNodeGen(context, builtin, arguments);
    }

    /**
     * Holds the generic specialization's child nodes and the state word that its inlined profiles
     * write into.
     */
    static final class ReplaceGenericData extends Node {

        /**
         * Bits 0 to 6 of this word hold the generic path's profile state, through the sub-updaters
         * declared at the top of the class.
         */
        @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField int replaceGeneric_state_0_;
        @Node.Child JSToStringNode toString2Node_;
        @Node.Child JSToStringNode toString3Node_;
        @Node.Child IsCallableNode isCallableNode_;
        @Node.Child TruffleString.ByteIndexOfCodePointNode stringIndexOfNode_;

        ReplaceGenericData() {
        }

        /**
         * Supplies a lookup from inside this class so the outer class's StateField can reach
         * replaceGeneric_state_0_.
         */
        static MethodHandles.Lookup lookup_() {
            return MethodHandles.lookup();
        }

    }

    /**
     * The single cached-replacement entry: the remembered replacement, its parsed tokens and the
     * equality node used to compare against it.
     */
    static final class ReplaceStringCachedData extends Node {

        /**
         * CompilationFinal lets compiled code fold the remembered replacement as a constant.
         */
        @CompilerDirectives.CompilationFinal TruffleString cachedReplaceValue_;
        /**
         * Tokens parsed once from cachedReplaceValue_, reused on every call whose replacement
         * string is equal.
         */
        @CompilerDirectives.CompilationFinal Token[] cachedParsedReplaceValue_;
        @Node.Child TruffleString.EqualNode equalsNode_;

        ReplaceStringCachedData() {
        }
    }

}
