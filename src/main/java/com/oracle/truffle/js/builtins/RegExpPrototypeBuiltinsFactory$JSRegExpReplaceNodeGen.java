/*
 * Runs a three-argument regular-expression replace builtin as a self-specializing node. execute
 * evaluates the three argument children, then uses the bits of state_0_ to pick one of four paths:
 * a cached replace string, any TruffleString replace value, any replace value, or doNoObject when
 * the first argument is not a JSDynamicObject. When no active path fits, executeAndSpecialize
 * chooses a path, creates the shared JSToStringNode, ReplaceInternalNode and
 * ReplaceAccordingToSpecNode children the first time they are needed, updates the bits and runs
 * the path. The object paths only widen: one cached string, then any TruffleString, then any
 * value, and each wider step clears the narrower bits and the cache.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpReplaceNode.class)
public final class RegExpPrototypeBuiltinsFactory$JSRegExpReplaceNodeGen extends RegExpPrototypeBuiltins.JSRegExpReplaceNode implements Introspection.Provider {

    /**
     * Atomic view of state_0_. Bits 0 to 3 mark the active paths (cached, string, dynamic,
     * doNoObject), and the profile below keeps its own state in higher bits of the same int.
     */
    private static final InlineSupport.StateField STATE_0_JSRegExpReplaceNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Lets executeAndSpecialize publish the single cache entry with compareAndSet, so two threads
     * specializing at once cannot overwrite each other's entry unnoticed.
     */
    static final InlineSupport.ReferenceField<RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData> REPLACE_STRING_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "replaceStringCached_cache", RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData.class);
    /**
     * Profile used only by replaceDynamic. It keeps its state in two bits of state_0_ starting at
     * bit 4, which is why getCost masks the state with 0b1111 before counting active paths.
     */
    private static final InlinedConditionProfile INLINED_REPLACE_DYNAMIC_FUNCTIONAL_REPLACE_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_JSRegExpReplaceNode_UPDATER.subUpdater(4, 2)));

    @Node.Child private JavaScriptNode arguments0_;
    @Node.Child private JavaScriptNode arguments1_;
    @Node.Child private JavaScriptNode arguments2_;
    /**
     * Path bitmask. Compiled code treats it as constant, so any change to it is preceded by
     * transferToInterpreterAndInvalidate in execute.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
    /**
     * Shared by the cached, string and dynamic paths. It is created once by whichever path
     * specializes first and then reused, never replaced.
     */
    @Node.Child private JSToStringNode toString1Node;
    @Node.Child private RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode replaceInternal;
    @Node.Child private RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode replaceAccordingToSpec;
    /**
     * Holds at most one entry. It is cleared to null whenever the string or dynamic path takes
     * over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData replaceStringCached_cache;

    /**
     * Missing trailing entries in arguments, or a null array, leave the matching child null.
     */
    private RegExpPrototypeBuiltinsFactory$JSRegExpReplaceNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
        this.arguments1_ = arguments != null && 1 < arguments.length ? arguments[1] : null;
        this.arguments2_ = arguments != null && 2 < arguments.length ? arguments[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // All three arguments are evaluated exactly once and in order, before any dispatch, so
        // falling through to executeAndSpecialize does not evaluate them again.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        // Each nested mask narrows the active set. Type checks happen only when a path that needs
        // that type is active.
        if ((state_0 & 0b1111) != 0 /* is-active replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) || replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) || replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) || doNoObject(Object, Object, Object) */) {
            if ((state_0 & 0b111) != 0 /* is-active replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) || replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) || replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) */) {
                if (arguments0Value_ instanceof JSDynamicObject) {
                    JSDynamicObject arguments0Value__ = (JSDynamicObject) arguments0Value_;
                    if ((state_0 & 0b11) != 0 /* is-active replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) || replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) */) {
                        if (arguments2Value_ instanceof TruffleString) {
                            TruffleString arguments2Value__ = (TruffleString) arguments2Value_;
                            if ((state_0 & 0b1) != 0 /* is-active replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) */) {
                                RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData s0_ = this.replaceStringCached_cache;
                                if (s0_ != null) {
                                    // A path that uses the shared nodes is entered only when all
                                    // three are present.
                                    if (toString1Node != null && replaceInternal != null && replaceAccordingToSpec != null) {
                                        // A hit needs the same string content as the cached value.
                                        // Example: with "$1" cached, a later "$1" reuses both
                                        // token arrays parsed for it, while "$2" misses and falls
                                        // through.
                                        if ((JSGuards.stringEquals(s0_.equalsNode_, s0_.cachedReplaceValue_, arguments2Value__))) {
                                            return replaceStringCached(arguments0Value__, arguments1Value_, arguments2Value__, s0_.cachedReplaceValue_, s0_.cachedParsedReplaceValueWithNamedCG_, s0_.cachedParsedReplaceValueWithoutNamedCG_, toString1Node, s0_.equalsNode_, replaceInternal, replaceAccordingToSpec);
                                        }
                                    }
                                }
                            }
                            // Reached on a cache miss, or when only the string path is active. It
                            // accepts any TruffleString.
                            if ((state_0 & 0b10) != 0 /* is-active replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) */) {
                                if (toString1Node != null && replaceInternal != null && replaceAccordingToSpec != null) {
                                    return replaceString(arguments0Value__, arguments1Value_, arguments2Value__, toString1Node, replaceInternal, replaceAccordingToSpec);
                                }
                            }
                        }
                    }
                    // Accepts any replace value, including a TruffleString that missed above. It
                    // is the widest path for object first arguments.
                    if ((state_0 & 0b100) != 0 /* is-active replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) */) {
                        if (toString1Node != null && replaceInternal != null && replaceAccordingToSpec != null) {
                            return replaceDynamic(arguments0Value__, arguments1Value_, arguments2Value_, toString1Node, replaceInternal, replaceAccordingToSpec, INLINED_REPLACE_DYNAMIC_FUNCTIONAL_REPLACE_PROFILE_);
                        }
                    }
                }
            }
            // fallbackGuard_ keeps doNoObject from taking a JSDynamicObject that an object path
            // could still claim by specializing.
            if ((state_0 & 0b1000) != 0 /* is-active doNoObject(Object, Object, Object) */ && (fallbackGuard_(state_0, arguments0Value_, arguments1Value_, arguments2Value_))) {
                return doNoObject(arguments0Value_, arguments1Value_, arguments2Value_);
            }
        }
        // No active path matched, so compiled code that assumed the current state is invalidated
        // before the state changes.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is discarded, but the arguments are still evaluated and the replacement still
        // runs.
        execute(frameValue);
        return;
    }

    /**
     * Chooses the narrowest path that fits these values, records it in state_0_ and runs it on the
     * same already-evaluated values.
     */
    private Object executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSDynamicObject) {
            JSDynamicObject arguments0Value_ = (JSDynamicObject) arguments0Value;
            if (arguments2Value instanceof TruffleString) {
                TruffleString arguments2Value_ = (TruffleString) arguments2Value;
                // The cache is tried only while neither the string nor the dynamic path is active.
                // Once either has replaced it, it is never rebuilt.
                if ((state_0 & 0b110) == 0 /* is-not-active replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) && replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) */) {
                    // retried until the cache entry is published without a concurrent change
                    while (true) {
                        // Counts mismatching entries. With a limit of one, a mismatching entry
                        // blocks a new one rather than adding a second.
                        int count0_ = 0;
                        RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData s0_ = REPLACE_STRING_CACHED_CACHE_UPDATER.getVolatile(this);
                        // Snapshot that compareAndSet checks against, so the entry is published
                        // only if no other thread changed the field since it was read.
                        RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData s0_original = s0_;
                        // An existing entry is kept only if the shared nodes exist and its string
                        // equals this replace value. Otherwise it counts toward the limit and is
                        // not used.
                        if (s0_ != null && (toString1Node == null || replaceInternal == null || replaceAccordingToSpec == null || !JSGuards.stringEquals(s0_.equalsNode_, s0_.cachedReplaceValue_, arguments2Value_))) {
                            count0_++;
                            s0_ = null;
                        }
                        // Example: the first call with "$&" finds no entry, so count0_ is 0 and an
                        // entry is built. A later call with "x" finds the "$&" entry, count0_
                        // becomes 1, nothing is built, and control breaks out to the string path.
                        if (s0_ == null && count0_ < 1) {
                            TruffleString cachedReplaceValue__ = arguments2Value_;
                            TruffleString.EqualNode equalsNode__ = insert(TruffleString.EqualNode.create());
                            // The guard is evaluated with the new equal node before the entry is
                            // built or published.
                            if ((JSGuards.stringEquals(equalsNode__, cachedReplaceValue__, arguments2Value_))) {
                                s0_ = insert(new RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData());
                                s0_.cachedReplaceValue_ = cachedReplaceValue__;
                                // Both token forms are parsed once here, so a cache hit in execute
                                // does no parsing.
                                s0_.cachedParsedReplaceValueWithNamedCG_ = parseReplaceValueWithNCG(arguments2Value_);
                                s0_.cachedParsedReplaceValueWithoutNamedCG_ = parseReplaceValueWithoutNCG(arguments2Value_);
                                // A shared node that is still missing is created and inserted
                                // through the entry node. An existing one is kept so all paths
                                // share the same instance.
                                this.toString1Node = (toString1Node != null) ? toString1Node : s0_.insert(JSToStringNode.create());
                                if (toString1Node == null) {
                                    throw new IllegalStateException("Specialization 'replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' contains a shared cache with name 'toString1Node' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                                Objects.requireNonNull(s0_.insert(equalsNode__), "Specialization 'replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' cache 'equalsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s0_.equalsNode_ = equalsNode__;
                                this.replaceInternal = (replaceInternal != null) ? replaceInternal : s0_.insert(RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.create());
                                if (replaceInternal == null) {
                                    throw new IllegalStateException("Specialization 'replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' contains a shared cache with name 'replaceInternal' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                                this.replaceAccordingToSpec = (replaceAccordingToSpec != null) ? replaceAccordingToSpec : s0_.insert(RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceAccordingToSpecNodeGen.create());
                                if (replaceAccordingToSpec == null) {
                                    throw new IllegalStateException("Specialization 'replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' contains a shared cache with name 'replaceAccordingToSpec' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                }
                                // Publication fails if another thread changed the field since the
                                // snapshot. The loop then starts again from a fresh read.
                                if (!REPLACE_STRING_CACHED_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                                    continue;
                                }
                                // The active bit is set only after the entry has been published.
                                state_0 = state_0 | 0b1 /* add-active replaceStringCached(JSDynamicObject, Object, TruffleString, TruffleString, Token[], Token[], JSToStringNode, EqualNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) */;
                                state_0_ = state_0;
                            }
                        }
                        // Also reached when a matching entry already existed and nothing was
                        // built.
                        if (s0_ != null) {
                            return replaceStringCached(arguments0Value_, arguments1Value, arguments2Value_, s0_.cachedReplaceValue_, s0_.cachedParsedReplaceValueWithNamedCG_, s0_.cachedParsedReplaceValueWithoutNamedCG_, toString1Node, s0_.equalsNode_, replaceInternal, replaceAccordingToSpec);
                        }
                        break;
                    }
                }
                // Skipped once replaceDynamic is active. In that case a TruffleString replace
                // value goes to the dynamic path below.
                if ((state_0 & 0b100) == 0 /* doesnt-contain-active replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) */) {
                    JSToStringNode toString1Node_ = toString1Node != null ? toString1Node : insert(JSToStringNode.create());
                    if (toString1Node_ == null) {
                        throw new IllegalStateException("Specialization 'replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' contains a shared cache with name 'toString1Node' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    // The fence makes the new node's construction visible before the field that
                    // publishes it. The field is written only while still null, so a node stored
                    // by another thread is not replaced.
                    if (this.toString1Node == null) {
                        VarHandle.storeStoreFence();
                        this.toString1Node = toString1Node_;
                    }
                    RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode replaceInternal_ = replaceInternal != null ? replaceInternal : insert(RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.create());
                    if (replaceInternal_ == null) {
                        throw new IllegalStateException("Specialization 'replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' contains a shared cache with name 'replaceInternal' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    if (this.replaceInternal == null) {
                        VarHandle.storeStoreFence();
                        this.replaceInternal = replaceInternal_;
                    }
                    RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode replaceAccordingToSpec_ = replaceAccordingToSpec != null ? replaceAccordingToSpec : insert(RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceAccordingToSpecNodeGen.create());
                    if (replaceAccordingToSpec_ == null) {
                        throw new IllegalStateException("Specialization 'replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode)' contains a shared cache with name 'replaceAccordingToSpec' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                    if (this.replaceAccordingToSpec == null) {
                        VarHandle.storeStoreFence();
                        this.replaceAccordingToSpec = replaceAccordingToSpec_;
                    }
                    // The string path includes everything the cached path handled, so the cached
                    // bit is cleared and the entry is dropped below.
                    this.state_0_ = state_0 = state_0 & ~0b1 | 0b10 /* add-active replaceString(JSDynamicObject, Object, TruffleString, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode) */;
                    this.replaceStringCached_cache = null;
                    return replaceString(arguments0Value_, arguments1Value, arguments2Value_, toString1Node_, replaceInternal_, replaceAccordingToSpec_);
                }
            }
            // Reached when the replace value is not a TruffleString, or when the string path is
            // excluded because replaceDynamic is already active.
            JSToStringNode toString1Node_ = toString1Node != null ? toString1Node : insert(JSToStringNode.create());
            if (toString1Node_ == null) {
                throw new IllegalStateException("Specialization 'replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile)' contains a shared cache with name 'toString1Node' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            if (this.toString1Node == null) {
                VarHandle.storeStoreFence();
                this.toString1Node = toString1Node_;
            }
            RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceInternalNode replaceInternal_ = replaceInternal != null ? replaceInternal : insert(RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceInternalNodeGen.create());
            if (replaceInternal_ == null) {
                throw new IllegalStateException("Specialization 'replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile)' contains a shared cache with name 'replaceInternal' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            if (this.replaceInternal == null) {
                VarHandle.storeStoreFence();
                this.replaceInternal = replaceInternal_;
            }
            RegExpPrototypeBuiltins.JSRegExpReplaceNode.ReplaceAccordingToSpecNode replaceAccordingToSpec_ = replaceAccordingToSpec != null ? replaceAccordingToSpec : insert(RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceAccordingToSpecNodeGen.create());
            if (replaceAccordingToSpec_ == null) {
                throw new IllegalStateException("Specialization 'replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile)' contains a shared cache with name 'replaceAccordingToSpec' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            if (this.replaceAccordingToSpec == null) {
                VarHandle.storeStoreFence();
                this.replaceAccordingToSpec = replaceAccordingToSpec_;
            }
            // The dynamic path includes both narrower paths, so it clears bits 0b1 and 0b10 and
            // drops the cache, leaving 0b100 plus any doNoObject bit.
            this.state_0_ = state_0 = state_0 & ~0b11 | 0b100 /* add-active replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) */;
            this.replaceStringCached_cache = null;
            return replaceDynamic(arguments0Value_, arguments1Value, arguments2Value, toString1Node_, replaceInternal_, replaceAccordingToSpec_, INLINED_REPLACE_DYNAMIC_FUNCTIONAL_REPLACE_PROFILE_);
        }
        // Reached only when the first argument is not a JSDynamicObject. The bit is added without
        // clearing the object paths, because they handle disjoint inputs.
        this.state_0_ = state_0 = state_0 | 0b1000 /* add-active doNoObject(Object, Object, Object) */;
        return doNoObject(arguments0Value, arguments1Value, arguments2Value);
    }

    @Override
    public NodeCost getCost() {
        // Only the four path bits are counted. Example: 0b0100 & 0b0011 is 0, which is
        // monomorphic, while 0b1100 & 0b1011 is 0b1000, which is polymorphic.
        int state_0 = state_0_ & 0b1111;
        return state_0 == 0 ? NodeCost.UNINITIALIZED
                        : ((state_0 & (state_0 - 0b1)) == 0 /* is-single-active */ ? NodeCost.MONOMORPHIC
                                        : NodeCost.POLYMORPHIC);
    }

    @Override
    public Introspection getIntrospectionData() {
        // Each path is reported as name, status and cached values. The status is 1 if active, 2 if
        // the path was replaced by a wider one, and 0 otherwise.
        int state_0 = state_0_;
        Object[] replaceStringCachedInfo = new Object[] { "replaceStringCached", null, null };
        if ((state_0 & 0b1) != 0 && toString1Node != null && replaceInternal != null && replaceAccordingToSpec != null) {
            replaceStringCachedInfo[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen.ReplaceStringCachedData s0_ = this.replaceStringCached_cache;
            if (s0_ != null) {
                cached.add(Arrays.asList(s0_.cachedReplaceValue_, s0_.cachedParsedReplaceValueWithNamedCG_, s0_.cachedParsedReplaceValueWithoutNamedCG_, toString1Node, s0_.equalsNode_, replaceInternal, replaceAccordingToSpec));
            }
            replaceStringCachedInfo[2] = cached;
        } else {
            // Status 2 means the string or dynamic path now covers this path.
            replaceStringCachedInfo[1] = (state_0 & 0b110) != 0 ? (byte) 2 : (byte) 0;
        }
        Object[] replaceStringInfo = new Object[] { "replaceString", null, null };
        if ((state_0 & 0b10) != 0 && toString1Node != null && replaceInternal != null && replaceAccordingToSpec != null) {
            replaceStringInfo[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(toString1Node, replaceInternal, replaceAccordingToSpec));
            replaceStringInfo[2] = cached;
        } else {
            replaceStringInfo[1] = (state_0 & 0b100) != 0 ? (byte) 2 : (byte) 0;
        }
        Object[] replaceDynamicInfo = new Object[] { "replaceDynamic", null, null };
        if ((state_0 & 0b100) != 0 && toString1Node != null && replaceInternal != null && replaceAccordingToSpec != null) {
            replaceDynamicInfo[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(toString1Node, replaceInternal, replaceAccordingToSpec, INLINED_REPLACE_DYNAMIC_FUNCTIONAL_REPLACE_PROFILE_));
            replaceDynamicInfo[2] = cached;
        } else {
            // No wider path replaces replaceDynamic, so an inactive one is always reported as 0.
            replaceDynamicInfo[1] = (byte) 0;
        }
        Object[] doNoObjectInfo = new Object[] { "doNoObject", (state_0 & 0b1000) != 0 ? (byte) 1 : (byte) 0, null };
        return Introspection.Provider.create(new Object[]{ 0, replaceStringCachedInfo, replaceStringInfo, replaceDynamicInfo, doNoObjectInfo });
    }

    /**
     * Returns false only when the first argument is a JSDynamicObject and replaceDynamic is not
     * yet active, because then executeAndSpecialize could still choose an object path for it.
     */
    private boolean fallbackGuard_(int state_0, Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        if ((state_0 & 0b100) == 0 /* is-not-active replaceDynamic(JSDynamicObject, Object, Object, JSToStringNode, ReplaceInternalNode, ReplaceAccordingToSpecNode, InlinedConditionProfile) */ && (arguments0Value instanceof JSDynamicObject)) {
            return false;
        }
        return true;
    }

    /**
     * Creates an uninitialized node with every bit of state_0_ clear. Its first execute always
     * goes through executeAndSpecialize.
     */
    @NeverDefault
    public static RegExpPrototypeBuiltins.JSRegExpReplaceNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new RegExpPrototypeBuiltinsFactory.JSRegExpReplaceNodeGen(context, builtin, arguments);
    }

}
