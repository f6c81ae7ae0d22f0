/*
 * Implements a self-specializing node for a string "includes" builtin. It evaluates three argument
 * child nodes and then picks one of two specializations, each recorded as a bit in state_0_. Bit 0
 * selects includesString, which handles a TruffleString receiver and a TruffleString search value
 * with an undefined third argument; bit 1 selects includesGeneric, which handles every other
 * input. When no active specialization matches, control drops to the interpreter in
 * executeAndSpecialize, which creates the cached child nodes, sets the bit and makes the call. The
 * ByteIndexOfStringNode is shared by both specializations, and getCost and getIntrospectionData
 * read the same state bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.strings.TruffleString.ByteIndexOfStringNode;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.IsRegExpNode;
import com.oracle.truffle.js.nodes.cast.JSToStringNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(StringPrototypeBuiltins.JSStringIncludesNode.class)
@SuppressWarnings("unused")
public final class StringPrototypeBuiltinsFactory$JSStringIncludesNodeGen extends StringPrototypeBuiltins.JSStringIncludesNode implements Introspection.Provider {

    /**
     * Gives handle-based access to state_0_ by name, so inlined profiles can keep their own bits
     * inside the same int that holds the specialization bits.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(
    MethodHandles.lookup(), "state_0_");
    /**
     * The error-branch profile for includesGeneric takes one bit of state_0_ starting at bit 2
     * (subUpdater(2, 1)). That puts it above the two specialization bits 0b1 and 0b10, so the 0b11
     * dispatch masks never see it.
     */
    private static final InlinedBranchProfile INLINED_INCLUDES_GENERIC_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    /**
     * Argument children in order: receiver, search value, optional position. The constructor
     * leaves a field null when its node was not supplied.
     */
    @Child private JavaScriptNode arguments0_;
    @Child private JavaScriptNode arguments1_;
    @Child private JavaScriptNode arguments2_;
    /**
     * Bit 0 means includesString is active, bit 1 means includesGeneric is active, and bit 2
     * belongs to the branch profile. Being compilation-final, compiled code treats it as a
     * constant, so every change is preceded by transferToInterpreterAndInvalidate.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * Shared cache: whichever specialization initializes first creates it, and the other reuses
     * it. Once set it is never replaced.
     */
    @Child private ByteIndexOfStringNode indexOfStringNode;
    @Child private JSToStringNode toString2Node_;
    @Child private IsRegExpNode isRegExpNode_;

    private StringPrototypeBuiltinsFactory$JSStringIncludesNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // With a null array or fewer than three nodes, the missing fields stay null. Yet execute
        // and executeBoolean call execute on all three without a check, so callers of these paths
        // must supply three nodes.
        this.arguments0_ = argumentNodes != null && argumentNodes.length > 0 ? argumentNodes[0] : null;
        this.arguments1_ = argumentNodes != null && argumentNodes.length > 1 ? argumentNodes[1] : null;
        this.arguments2_ = argumentNodes != null && argumentNodes.length > 2 ? argumentNodes[2] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a fresh array on each call, passing through any null entries left by the
        // constructor.
        return new JavaScriptNode[] { arguments0_, arguments1_, arguments2_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // The state is read once into a local, so every guard in this call tests the same snapshot
        // even if another thread specializes meanwhile.
        int state_0 = state_0_;
        // All three arguments are evaluated, in order, before any dispatch. They are then handed
        // to executeAndSpecialize rather than evaluated again, so their side effects happen
        // exactly once on every path.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) || includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */) {
            // The fast path needs the active bit, two TruffleString values and an undefined
            // position. For example, "abc".includes("b") takes it, while "abc".includes("b", 1)
            // fails isUndefined and falls through to the generic check below.
            if ((state_0 & 0b1) != 0 /* is-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) */ && arguments0Value_ instanceof TruffleString && arguments1Value_ instanceof TruffleString) {
                TruffleString arguments0Value__ = (TruffleString) arguments0Value_;
                TruffleString arguments1Value__ = (TruffleString) arguments1Value_;
                ByteIndexOfStringNode indexOfStringNodeValue = this.indexOfStringNode;
                // A null check on the cached node, so the specialization is not entered before its
                // cache has been published.
                if (indexOfStringNodeValue != null) {
                    if (JSGuards.isUndefined(arguments2Value_)) {
                        return includesString(arguments0Value__, arguments1Value__, arguments2Value_, indexOfStringNodeValue);
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */) {
                JSToStringNode toString2NodeValue = this.toString2Node_;
                if (toString2NodeValue != null) {
                    IsRegExpNode isRegExpNodeValue = this.isRegExpNode_;
                    if (isRegExpNodeValue != null) {
                        ByteIndexOfStringNode indexOfStringNodeValue1 = this.indexOfStringNode;
                        if (indexOfStringNodeValue1 != null) {
                            // This guard is the exact negation of isStringString plus isUndefined.
                            // An input that meets that condition never enters includesGeneric,
                            // even when the generic bit is set.
                            if (!JSGuards.isStringString(arguments0Value_, arguments1Value_) || !JSGuards.isUndefined(arguments2Value_)) {
                                return includesGeneric(arguments0Value_, arguments1Value_, arguments2Value_, toString2NodeValue, isRegExpNodeValue, indexOfStringNodeValue1, INLINED_INCLUDES_GENERIC_ERROR_BRANCH);
                            }
                        }
                    }
                }
            }
        }
        // No active specialization accepted the inputs. Compiled code for this node is
        // invalidated, and the already evaluated values are specialized on in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    /**
     * Same dispatch as execute, but it returns the primitive result directly, so boolean-consuming
     * parents avoid boxing.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
        int state_0 = state_0_;
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        Object arguments1Value_ = this.arguments1_.execute(frameValue);
        Object arguments2Value_ = this.arguments2_.execute(frameValue);
        if ((state_0 & 0b11) != 0 /* is-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) || includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */) {
            // The guards are the same as in execute, only nested one type check at a time; keep
            // both methods in step when changing a guard.
            if ((state_0 & 0b1) != 0 /* is-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) */ && arguments0Value_ instanceof TruffleString) {
                TruffleString arguments0Value__ = (TruffleString) arguments0Value_;
                if (arguments1Value_ instanceof TruffleString) {
                    TruffleString arguments1Value__ = (TruffleString) arguments1Value_;
                    ByteIndexOfStringNode indexOfStringNodeValue = this.indexOfStringNode;
                    if (indexOfStringNodeValue != null) {
                        if (JSGuards.isUndefined(arguments2Value_)) {
                            return includesString(arguments0Value__, arguments1Value__, arguments2Value_, indexOfStringNodeValue);
                        }
                    }
                }
            }
            if ((state_0 & 0b10) != 0 /* is-active includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */) {
                JSToStringNode toString2NodeValue = this.toString2Node_;
                if (toString2NodeValue != null) {
                    IsRegExpNode isRegExpNodeValue = this.isRegExpNode_;
                    if (isRegExpNodeValue != null) {
                        ByteIndexOfStringNode indexOfStringNodeValue1 = this.indexOfStringNode;
                        if (indexOfStringNodeValue1 != null) {
                            if (!JSGuards.isStringString(arguments0Value_, arguments1Value_) || !JSGuards.isUndefined(arguments2Value_)) {
                                return includesGeneric(arguments0Value_, arguments1Value_, arguments2Value_, toString2NodeValue, isRegExpNodeValue, indexOfStringNodeValue1, INLINED_INCLUDES_GENERIC_ERROR_BRANCH);
                            }
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_, arguments1Value_, arguments2Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Evaluates everything for its side effects and exceptions, then discards the boolean.
        executeBoolean(frameValue);
        return;
    }

    /**
     * Runs in the interpreter only. It tries includesString first, then includesGeneric,
     * initializes that specialization's caches, ORs its bit into the state and calls it. Both bits
     * can end up set when the node sees both kinds of input.
     */
    private boolean executeAndSpecialize(Object arguments0Value, Object arguments1Value, Object arguments2Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof TruffleString) {
            TruffleString arguments0Value_ = (TruffleString) arguments0Value;
            if (arguments1Value instanceof TruffleString) {
                TruffleString arguments1Value_ = (TruffleString) arguments1Value;
                if (JSGuards.isUndefined(arguments2Value)) {
                    // INITIALIZE includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode)
                    ByteIndexOfStringNode indexOfStringNode__shared = this.indexOfStringNode;
                    // Reuses the node if includesGeneric already created it. Otherwise a new one
                    // is adopted into the tree with insert.
                    if (indexOfStringNode__shared == null) {
                        indexOfStringNode__shared = insert(ByteIndexOfStringNode.create());
                        if (indexOfStringNode__shared == null) {
                            throw new IllegalStateException("Specialization 'includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode)' contains a shared cache with name 'indexOfStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    // The store-store fence orders the child's construction before its reference
                    // is published, so a thread that reads the field without a lock never sees a
                    // half-built node.
                    if (this.indexOfStringNode == null) {
                        VarHandle.storeStoreFence();
                        this.indexOfStringNode = indexOfStringNode__shared;
                    }
                    // The state is written only after the cache field, so a fast path that sees
                    // the bit also finds a non-null cache.
                    state_0 = state_0 | 0b1 /* add-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) */;
                    state_0_ = state_0;
                    return includesString(arguments0Value_, arguments1Value_, arguments2Value, indexOfStringNode__shared);
                }
            }
        }
        // Inputs that satisfy isStringString with an undefined position but did not pass the
        // TruffleString checks above fit neither specialization, because includesGeneric excludes
        // them. They are rejected with UnsupportedSpecializationException.
        if (JSGuards.isStringString(arguments0Value, arguments1Value) && JSGuards.isUndefined(arguments2Value)) {
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_, this.arguments1_, this.arguments2_}, arguments0Value, arguments1Value, arguments2Value);
        }
        // INITIALIZE includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile)
        JSToStringNode toString2NodeValue = insert(JSToStringNode.create());
        Objects.requireNonNull(toString2NodeValue, "Specialization 'includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile)' cache 'toString2Node' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.toString2Node_ = toString2NodeValue;
        // The regexp check is built with this node's JSContext.
        IsRegExpNode isRegExpNodeValue = insert(IsRegExpNode.create(getContext()));
        Objects.requireNonNull(isRegExpNodeValue, "Specialization 'includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile)' cache 'isRegExpNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.isRegExpNode_ = isRegExpNodeValue;
        // Same shared-cache handling as for includesString: a node created earlier by that branch
        // is reused instead of duplicated.
        ByteIndexOfStringNode indexOfStringNode__shared = this.indexOfStringNode;
        if (indexOfStringNode__shared == null) {
            indexOfStringNode__shared = insert(ByteIndexOfStringNode.create());
            if (indexOfStringNode__shared == null) {
                throw new IllegalStateException("Specialization 'includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile)' contains a shared cache with name 'indexOfStringNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if (this.indexOfStringNode == null) {
            VarHandle.storeStoreFence();
            this.indexOfStringNode = indexOfStringNode__shared;
        }
        // The OR keeps bit 0 if includesString is already active, which makes the node
        // polymorphic.
        state_0 = state_0 | 0b10 /* add-active includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */;
        state_0_ = state_0;
        return includesGeneric(arguments0Value, arguments1Value, arguments2Value, toString2NodeValue, isRegExpNodeValue, indexOfStringNode__shared, INLINED_INCLUDES_GENERIC_ERROR_BRANCH);
    }

    @Override
    public NodeCost getCost() {
        // Cost comes only from the two specialization bits; the profile bit is masked away.
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0 /* is-not-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) || includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */) {
            return NodeCost.UNINITIALIZED;
        } else {
            // For a nonzero x, x & (x - 1) clears the lowest set bit, so a zero result means
            // exactly one bit is set. With 0b10, 0b10 & 0b01 = 0 gives MONOMORPHIC; with 0b11,
            // 0b11 & 0b10 = 0b10 gives POLYMORPHIC.
            if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0 /* is-single-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) || includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */) {
                return NodeCost.MONOMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: data[0] is 0, followed by one entry per specialization in declaration order.
        // Each entry holds the name, byte 1 if active or 0 if not, and, when active, a list with
        // one list of its cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] includesString_entry = new Object[3];
        includesString_entry[0] = "includesString";
        // A specialization is reported active only if its bit is set and its cache is non-null,
        // matching the fast-path checks.
        if ((state_0 & 0b1) != 0 /* is-active includesString(TruffleString, TruffleString, Object, ByteIndexOfStringNode) */ && indexOfStringNode != null) {
            includesString_entry[1] = (byte) 1;
            ArrayList<Object> includesString_cached = new ArrayList<>();
            includesString_cached.add(Arrays.asList(new Object[] {indexOfStringNode}));
            includesString_entry[2] = includesString_cached;
        }
        if (includesString_entry[1] == null) {
            includesString_entry[1] = (byte) 0;
        }
        data[1] = includesString_entry;
        Object[] includesGeneric_entry = new Object[3];
        includesGeneric_entry[0] = "includesGeneric";
        // The generic entry lists all three cached nodes plus the inlined profile, in the order
        // the method takes them.
        if ((state_0 & 0b10) != 0 /* is-active includesGeneric(Object, Object, Object, JSToStringNode, IsRegExpNode, ByteIndexOfStringNode, InlinedBranchProfile) */ && toString2Node_ != null && isRegExpNode_ != null && indexOfStringNode != null) {
            includesGeneric_entry[1] = (byte) 1;
            ArrayList<Object> includesGeneric_cached = new ArrayList<>();
            includesGeneric_cached.add(Arrays.asList(new Object[] {toString2Node_, isRegExpNode_, indexOfStringNode, INLINED_INCLUDES_GENERIC_ERROR_BRANCH}));
            includesGeneric_entry[2] = includesGeneric_cached;
        }
        if (includesGeneric_entry[1] == null) {
            includesGeneric_entry[1] = (byte) 0;
        }
        data[2] = includesGeneric_entry;
        return Introspection.Provider.create(data);
    }

    /**
     * Factory entry point. NeverDefault marks that it never returns null, since it always
     * constructs a new node.
     */
    @NeverDefault
    public static StringPrototypeBuiltins.JSStringIncludesNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new StringPrototypeBuiltinsFactory$JSStringIncludesNodeGen(context, builtin, argumentNodes);
    }

}
