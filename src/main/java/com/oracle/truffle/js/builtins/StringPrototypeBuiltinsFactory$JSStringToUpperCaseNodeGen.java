/*
 * Implements the JavaScript upper-case string builtin as a self-specializing node that evaluates
 * one argument and then dispatches on its runtime type. A TruffleString goes to toUpperCaseString
 * with seven cached TruffleString helper nodes and two inlined condition profiles. Any value that
 * JSGuards.isString rejects goes to toUpperCaseGeneric with only the two Java-string conversion
 * nodes. The int field state records which of the two paths are active, and the profiles keep
 * their own bits in it. The first call, or any call whose type no active path accepts, falls back
 * to executeAndSpecialize, which installs the needed nodes, sets the matching bit and then runs
 * that path.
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
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@GeneratedBy(StringPrototypeBuiltins.JSStringToUpperCaseNode.class)
public final class StringPrototypeBuiltinsFactory$JSStringToUpperCaseNodeGen extends StringPrototypeBuiltins.JSStringToUpperCaseNode implements Introspection.Provider {

    /**
     * Gives the inlined profiles access to the int field named "state", so that name must match
     * the field declared below.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state");
    /**
     * Keeps this profile's data in bits 2-3 of state (offset 2, width 2), so it shares the int
     * with the specialization bits 0 and 1 without touching them.
     */
    private static final InlinedConditionProfile INLINED_IS_ASCII = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(2, 2)));
    /**
     * Keeps this profile's data in bits 4-5 of state, just after the other profile, so the two
     * never overlap.
     */
    private static final InlinedConditionProfile INLINED_IS_ALREADY_UPPER_CASE = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(4, 2)));

    /**
     * The single input expression; execute evaluates it once per call, and its value is the only
     * thing the dispatch looks at.
     */
    @Node.Child private JavaScriptNode argument;

    /**
     * Bit 0 marks toUpperCaseString as active, bit 1 marks toUpperCaseGeneric, and bits 2-5 hold
     * profile data. Compiled code reads this field as a constant, so every change to it has to
     * follow an invalidation.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state;

    /**
     * Shared by both paths: whichever path specializes first installs it, and the other path
     * reuses it.
     */
    @Node.Child private TruffleString.FromJavaStringNode fromJavaString;
    @Node.Child private TruffleString.ToJavaStringNode toJavaString;
    /**
     * This and the next four nodes are used only by the string path and are installed only when a
     * TruffleString is seen.
     */
    @Node.Child private TruffleString.CodeRangeEqualsNode codeRangeEquals;
    @Node.Child private TruffleString.ByteIndexOfCodePointSetNode indexOfCodePointSet;
    @Node.Child private TruffleString.SwitchEncodingNode switchEncodingNode;
    @Node.Child private TruffleString.CopyToByteArrayNode copyToByteArrayNode;
    @Node.Child private TruffleString.FromByteArrayNode fromByteArrayNode;

    private StringPrototypeBuiltinsFactory$JSStringToUpperCaseNodeGen(JSContext context, JSBuiltin builtin, boolean construct, JavaScriptNode[] argumentNodes) {
        super(context, builtin, construct);
        // Takes the first argument node, or null when the array is null or empty.
        this.argument = (argumentNodes != null && (argumentNodes.length) > (0) ? (argumentNodes[0]) : null);
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Builds a new one-element array on each call, so changes to the returned array do not
        // reach this node.
        return new JavaScriptNode[]{argument};
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Reads state once into a local so that every test in this call sees the same snapshot.
        int stateValue = state;
        Object argument1Value = this.argument.execute(frameValue);
        // A zero in the low two bits means nothing is specialized yet, as on the very first call,
        // so control goes straight to the slow path.
        if ((stateValue & 0b11) != 0  /* is-active toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) || toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */) {
            if ((stateValue & 0b1) != 0 /* is-active toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) */) {
                // The string path applies only to TruffleString values; anything else moves on to
                // the generic check.
                if (argument1Value instanceof TruffleString) {
                    TruffleString argument1Value_ = (TruffleString) argument1Value;
                    TruffleString.CodeRangeEqualsNode codeRangeEqualsNode__ = this.codeRangeEquals;
                    // The fast path only uses nodes that are already installed, so if any cached
                    // node is still null, control falls through to the slow path, which installs
                    // it.
                    if (codeRangeEqualsNode__ != null) {
                        TruffleString.ByteIndexOfCodePointSetNode indexOfCodePointSetNode__ = this.indexOfCodePointSet;
                        if (indexOfCodePointSetNode__ != null) {
                            TruffleString.SwitchEncodingNode switchEncodingNode_ = this.switchEncodingNode;
                            if (switchEncodingNode_ != null) {
                                TruffleString.CopyToByteArrayNode copyToByteArrayNode_ = this.copyToByteArrayNode;
                                if (copyToByteArrayNode_ != null) {
                                    TruffleString.FromByteArrayNode fromByteArrayNode_ = this.fromByteArrayNode;
                                    if (fromByteArrayNode_ != null) {
                                        TruffleString.FromJavaStringNode fromJavaStringNode__ = this.fromJavaString;
                                        if (fromJavaStringNode__ != null) {
                                            TruffleString.ToJavaStringNode toJavaStringNode__ = this.toJavaString;
                                            if (toJavaStringNode__ != null) {
                                                return toUpperCaseString(argument1Value_, codeRangeEqualsNode__, indexOfCodePointSetNode__, switchEncodingNode_, copyToByteArrayNode_, fromByteArrayNode_, fromJavaStringNode__, toJavaStringNode__, INLINED_IS_ASCII, INLINED_IS_ALREADY_UPPER_CASE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The generic path takes only values that JSGuards.isString rejects, so a string never
            // reaches toUpperCaseGeneric here.
            if ((stateValue & 0b10) != 0 /* is-active toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */) {
                TruffleString.FromJavaStringNode fromJavaStringNode__1 = this.fromJavaString;
                if (fromJavaStringNode__1 != null) {
                    TruffleString.ToJavaStringNode toJavaStringNode__1 = this.toJavaString;
                    if (toJavaStringNode__1 != null) {
                        if (!JSGuards.isString(argument1Value)) {
                            return toUpperCaseGeneric(argument1Value, fromJavaStringNode__1, toJavaStringNode__1);
                        }
                    }
                }
            }
        }
        // The slow path will change state and insert child nodes, so any compiled code built on
        // the current state is discarded first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The argument has already been evaluated, so it is passed on rather than executed a
        // second time.
        return executeAndSpecialize(argument1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // Runs the full path and drops the result, so the argument's evaluation and any
        // specialization still take place.
        execute(frameValue);
    }

    /**
     * Tries the TruffleString case first and the non-string case second. Because s starts from the
     * current state, bits set earlier are kept, and a node can end up with both paths active.
     */
    private Object executeAndSpecialize(Object argument1Value) {
        int s = state;
        if (argument1Value instanceof TruffleString) {
            TruffleString argument1Value_ = (TruffleString) argument1Value;
            // Each exclusive cache node follows the same order: create it, adopt it with insert,
            // check it is not null, fence, then publish it to its field.
            TruffleString.CodeRangeEqualsNode codeRangeEqualsNode__ = (insert(TruffleString.CodeRangeEqualsNode.create()));
            Objects.requireNonNull(codeRangeEqualsNode__, "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'codeRangeEquals' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // Makes sure the node's construction is visible to other threads before the field that
            // publishes it, so a thread that reads a non-null field never sees a half-built node.
            VarHandle.storeStoreFence();
            codeRangeEquals = codeRangeEqualsNode__;
            TruffleString.ByteIndexOfCodePointSetNode indexOfCodePointSetNode__ = (insert(TruffleString.ByteIndexOfCodePointSetNode.create()));
            Objects.requireNonNull(indexOfCodePointSetNode__, "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'indexOfCodePointSet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            indexOfCodePointSet = indexOfCodePointSetNode__;
            TruffleString.SwitchEncodingNode switchEncodingNode_ = (insert(TruffleString.SwitchEncodingNode.create()));
            Objects.requireNonNull(switchEncodingNode_, "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'switchEncodingNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            switchEncodingNode = switchEncodingNode_;
            TruffleString.CopyToByteArrayNode copyToByteArrayNode_ = (insert(TruffleString.CopyToByteArrayNode.create()));
            Objects.requireNonNull(copyToByteArrayNode_, "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'copyToByteArrayNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            copyToByteArrayNode = copyToByteArrayNode_;
            TruffleString.FromByteArrayNode fromByteArrayNode_ = (insert(TruffleString.FromByteArrayNode.create()));
            Objects.requireNonNull(fromByteArrayNode_, "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' cache 'fromByteArrayNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            fromByteArrayNode = fromByteArrayNode_;
            // A shared node is created only when the other path has not already installed one.
            TruffleString.FromJavaStringNode fromJavaStringNode__ = fromJavaString;
            if (fromJavaStringNode__ == null) {
                fromJavaStringNode__ = (TruffleString.FromJavaStringNode) insert(TruffleString.FromJavaStringNode.create());
                if (fromJavaStringNode__ == null) {
                    throw new IllegalStateException(
                                    "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'fromJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // Checks the field again before writing, so a node already stored there is kept rather
            // than replaced.
            if (fromJavaString == null) {
                VarHandle.storeStoreFence();
                fromJavaString = (fromJavaStringNode__);
            }
            TruffleString.ToJavaStringNode toJavaStringNode__ = toJavaString;
            if (toJavaStringNode__ == null) {
                toJavaStringNode__ = (TruffleString.ToJavaStringNode) insert(TruffleString.ToJavaStringNode.create());
                if (toJavaStringNode__ == null) {
                    throw new IllegalStateException(
                                    "Specialization 'toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile)' contains a shared cache with name 'toJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (toJavaString == null) {
                VarHandle.storeStoreFence();
                toJavaString = (toJavaStringNode__);
            }
            // Bit 0 is written only after every cached node has been stored. Example: a state of
            // 0b10 (generic only) becomes 0b11.
            s = s | 0b1 /* add specialization toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) */;
            state = s;
            // Uses the local copies just created rather than reading the fields again.
            return toUpperCaseString(argument1Value_, codeRangeEqualsNode__, indexOfCodePointSetNode__, switchEncodingNode_, copyToByteArrayNode_, fromByteArrayNode_, fromJavaStringNode__, toJavaStringNode__, INLINED_IS_ASCII, INLINED_IS_ALREADY_UPPER_CASE);
        }
        // Reached only when the value is not a TruffleString. A value that JSGuards.isString still
        // accepts skips this branch and ends at the exception below.
        if (!JSGuards.isString(argument1Value)) {
            TruffleString.FromJavaStringNode fromJavaStringNode__1 = fromJavaString;
            if (fromJavaStringNode__1 == null) {
                fromJavaStringNode__1 = (TruffleString.FromJavaStringNode) insert(TruffleString.FromJavaStringNode.create());
                if (fromJavaStringNode__1 == null) {
                    throw new IllegalStateException(
                                    "Specialization 'toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode)' contains a shared cache with name 'fromJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (fromJavaString == null) {
                VarHandle.storeStoreFence();
                fromJavaString = (fromJavaStringNode__1);
            }
            TruffleString.ToJavaStringNode toJavaStringNode__1 = toJavaString;
            if (toJavaStringNode__1 == null) {
                toJavaStringNode__1 = (TruffleString.ToJavaStringNode) insert(TruffleString.ToJavaStringNode.create());
                if (toJavaStringNode__1 == null) {
                    throw new IllegalStateException(
                                    "Specialization 'toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode)' contains a shared cache with name 'toJavaString' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (toJavaString == null) {
                VarHandle.storeStoreFence();
                toJavaString = (toJavaStringNode__1);
            }
            // Clears bit 1, then sets it; all other bits are left as they were. Example: 0b101
            // (string path active plus a profile bit) becomes 0b111.
            s = (s & 0xfffffffd) | 0b10 /* add specialization toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */;
            state = s;
            return toUpperCaseGeneric(argument1Value, fromJavaStringNode__1, toJavaStringNode__1);
        }
        // No path accepts the value, so the error names this node, its argument node and the value
        // it produced.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument}, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int sVal = state;
        // Both specialization bits clear means no call has been specialized yet.
        if ((sVal & 0b11) == 0 /* is-not toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) && !toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */) {
            return NodeCost.UNINITIALIZED;
        } else if (((sVal & 0b11) & ((sVal & 0b11) - 1)) == 0 /* only-active toUpperCaseString(TruffleString, CodeRangeEqualsNode, ByteIndexOfCodePointSetNode, SwitchEncodingNode, CopyToByteArrayNode, FromByteArrayNode, FromJavaStringNode, ToJavaStringNode, InlinedConditionProfile, InlinedConditionProfile) || toUpperCaseGeneric(Object, FromJavaStringNode, ToJavaStringNode) */) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds the value 0, and each later slot describes one path as {name, active flag
        // byte, list of cached values}.
        Object[] specializationsArr = new Object[3];
        specializationsArr[0] = 0;
        int stateValue = state;
        Object[] specialization_0 = new Object[3];
        specialization_0[0] = ("toUpperCaseString");
        // A path is reported as active only if its state bit is set and every node it uses is
        // present.
        if ((stateValue & 0b1) != 0 /* is-active */ && codeRangeEquals != null && indexOfCodePointSet != null && switchEncodingNode != null && copyToByteArrayNode != null && fromByteArrayNode != null && fromJavaString != null && toJavaString != null) {
            specialization_0[1] = (byte) 1;
            List<Object> specialization_cachedData = new ArrayList<>();
            // The profile constants are listed with the nodes even though their data lives in
            // state.
            specialization_cachedData.add(Arrays.asList(new Object[]{
                            codeRangeEquals, indexOfCodePointSet, switchEncodingNode, copyToByteArrayNode, fromByteArrayNode, fromJavaString, toJavaString, INLINED_IS_ASCII, INLINED_IS_ALREADY_UPPER_CASE
            }));
            specialization_0[2] = specialization_cachedData;
        }
        // Any path that did not qualify above is reported with flag 0 and no cached data.
        if (specialization_0[1] == null) {
            specialization_0[1] = (byte) 0;
        }
        specializationsArr[1] = specialization_0;
        Object[] specialization_1 = new Object[3];
        specialization_1[0] = ("toUpperCaseGeneric");
        // The generic path needs only the two shared conversion nodes to be reported as active.
        if ((stateValue & 0b10) != 0 /* is-active */ && fromJavaString != null && toJavaString != null) {
            specialization_1[1] = (byte) 1;
            List<Object> specialization_cachedData1 = new ArrayList<>();
            specialization_cachedData1.add(Arrays.asList(new Object[]{
                            fromJavaString, toJavaString
            }));
            specialization_1[2] = specialization_cachedData1;
        }
        if (specialization_1[1] == null) {
            specialization_1[1] = (byte) 0;
        }
        specializationsArr[2] = specialization_1;
        return Introspection.Provider.create(specializationsArr);
    }

    /**
     * The only way to build this node, since the constructor is private; it always returns a new
     * instance and never null.
     */
    @NeverDefault
    public static StringPrototypeBuiltins.JSStringToUpperCaseNode create(JSContext context, JSBuiltin builtin, boolean construct, JavaScriptNode[] argumentNodes) {
        return new StringPrototypeBuiltinsFactory$JSStringToUpperCaseNodeGen(context, builtin, construct, argumentNodes);
    }

}
