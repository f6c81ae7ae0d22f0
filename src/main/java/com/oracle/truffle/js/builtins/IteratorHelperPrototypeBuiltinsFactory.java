/*
 * Builds nodes for two one-argument iterator-helper builtins. The next node calls next with two
 * branch profiles when the argument is a JSIteratorHelperObject, and unsupported when
 * isJSIteratorHelper rejects it. The return node also splits helper objects by their current
 * GeneratorState into executing, suspendedStart, suspendedYield and completed. Each node keeps one
 * state_0_ int whose low bits mark active specializations, while higher bits carry inlined branch
 * profile state reached through a StateField updater. execute tests the active bits and guards,
 * and on a miss it deoptimizes so that executeAndSpecialize can set the matching bit and run the
 * method.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSFunction.GeneratorState;
import com.oracle.truffle.js.runtime.builtins.JSIteratorHelperObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(IteratorHelperPrototypeBuiltins.class)
@SuppressWarnings("unused")
public final class IteratorHelperPrototypeBuiltinsFactory {

    @GeneratedBy(IteratorHelperPrototypeBuiltins.IteratorHelperNextNode.class)
    public static final class IteratorHelperNextNodeGen extends IteratorHelperPrototypeBuiltins.IteratorHelperNextNode implements Provider {

        /**
         * The updater lets the inlined profiles read and write single bits of state_0_ by name,
         * which is why that field is marked UnsafeAccessedField.
         */
        private static final StateField STATE_0_IteratorHelperNextNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
        /**
         * subUpdater(2, 1) gives the executing profile bit 2 (0b100), and the completed profile
         * below gets bit 3 (0b1000); both sit above the specialization bits 0b1 and 0b10 and must
         * never overlap them.
         */
        private static final InlinedBranchProfile INLINED_NEXT_EXECUTING_PROFILE_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorHelperNextNode_UPDATER.subUpdater(2, 1)));
        private static final InlinedBranchProfile INLINED_NEXT_COMPLETED_PROFILE_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorHelperNextNode_UPDATER.subUpdater(3, 1)));

        @Child private JavaScriptNode arguments0_;
        /**
         * Bits 0b1 (next) and 0b10 (unsupported) mark active specializations; bits 0b100 and
         * 0b1000 belong to the two profiles and say nothing about specialization.
         */
        @CompilationFinal @UnsafeAccessedField private int state_0_;

        private IteratorHelperNextNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = ((arguments == null || arguments.length <= 0 || arguments[0] == null) ? null : (arguments[0]));
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object arguments0Value_ = this.arguments0_.execute(frameValue);
            // The 0b11 mask ignores profile bits, so a state such as 0b100 with no specialization
            // bit still goes straight to specialization.
            if ((state_0 & 0b11) != 0 /* is-active next(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile, InlinedBranchProfile) || unsupported(Object) */) {
                if ((state_0 & 0b1) != 0 /* is-active next(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile, InlinedBranchProfile) */) {
                    if (arguments0Value_ instanceof JSIteratorHelperObject) {
                        JSIteratorHelperObject argHelperValue__ = (JSIteratorHelperObject) arguments0Value_;
                        return next(frameValue, argHelperValue__, INLINED_NEXT_EXECUTING_PROFILE_, INLINED_NEXT_COMPLETED_PROFILE_);
                    }
                }
                if ((state_0 & 0b10) != 0 /* is-active unsupported(Object) */) {
                    // A value that fails the instanceof test yet passes isJSIteratorHelper matches
                    // neither specialization, falls through, and ends at the throw in
                    // executeAndSpecialize.
                    if (!(IteratorHelperPrototypeBuiltins.isJSIteratorHelper(arguments0Value_))) {
                        return unsupported(arguments0Value_);
                    }
                }
            }
            // Deoptimizes before executeAndSpecialize changes the CompilationFinal state, so
            // compiled code that assumed the old bits is thrown away.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(frameValue, arguments0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(VirtualFrame frameValue, Object arguments0Value) {
            int state_0 = state_0_;
            // The instanceof test comes first, so a JSIteratorHelperObject always takes next and
            // is never passed to unsupported.
            if (arguments0Value instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject argHelperValue_ = (JSIteratorHelperObject) arguments0Value;
                this.state_0_ = state_0 = state_0 | 0b1 /* add-active next(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile, InlinedBranchProfile) */;
                return next(frameValue, argHelperValue_, INLINED_NEXT_EXECUTING_PROFILE_, INLINED_NEXT_COMPLETED_PROFILE_);
            }
            if (!(IteratorHelperPrototypeBuiltins.isJSIteratorHelper(arguments0Value))) {
                this.state_0_ = state_0 = state_0 | 0b10 /* add-active unsupported(Object) */;
                return unsupported(arguments0Value);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arguments0Value);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            if ((state_0 & 0b11) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // The same lowest-bit check as elsewhere, limited to the two specialization bits:
                // 0b101 masks to 0b01, which gives MONOMORPHIC even though a profile bit is set.
                if ((state_0 & 0b11 & (state_0 & 0b11) - 1) == 0 /* is-exact */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            return Introspection.Provider.create(new Object[] {0,
                            new Object[] {"next", (state_0_ & 0b1) != 0 ? (byte)1 : (byte)0, (state_0_ & 0b1) != 0 ? new ArrayList<>(Arrays.asList(Arrays.asList(INLINED_NEXT_EXECUTING_PROFILE_, INLINED_NEXT_COMPLETED_PROFILE_))) : null},
                            new Object[] {"unsupported", (state_0_ & 0b10) != 0 ? (byte)1 : (byte)0, null}});
        }

        @NeverDefault
        public static IteratorHelperPrototypeBuiltins.IteratorHelperNextNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new IteratorHelperNextNodeGen(context, builtin, arguments);
        }

    }

    @GeneratedBy(IteratorHelperPrototypeBuiltins.IteratorHelperReturnNode.class)
    public static final class IteratorHelperReturnNodeGen extends IteratorHelperPrototypeBuiltins.IteratorHelperReturnNode implements Provider {

        private static final StateField STATE_0_IteratorHelperReturnNode_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
        /**
         * Bit 5 (0b100000) lies just above the five specialization bits 0b1 through 0b10000, so
         * recording the profile never activates a specialization.
         */
        private static final InlinedBranchProfile INLINED_SUSPENDED_YIELD_ALIVE_BRANCH_ = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_0_IteratorHelperReturnNode_UPDATER.subUpdater(5, 1)));

        @Child private JavaScriptNode arguments0_;
        /**
         * Bits 0b1, 0b10, 0b100, 0b1000 and 0b10000 mark executing, suspendedStart,
         * suspendedYield, completed and unsupported; bit 0b100000 holds the suspendedYield
         * profile.
         */
        @CompilationFinal @UnsafeAccessedField private int state_0_;

        private IteratorHelperReturnNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            this.arguments0_ = ((arguments == null || arguments.length <= 0 || arguments[0] == null) ? null : (arguments[0]));
        }

        @Override
        public JavaScriptNode[] getArguments() {
            return new JavaScriptNode[] {arguments0_};
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            Object arguments0Value_ = this.arguments0_.execute(frameValue);
            // The 0b11111 mask leaves out the profile bit, so a state holding only 0b100000 still
            // counts as uninitialized.
            if ((state_0 & 0b11111) != 0 /* is-active executing(JSIteratorHelperObject) || suspendedStart(VirtualFrame, JSIteratorHelperObject) || suspendedYield(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile) || completed(VirtualFrame, JSIteratorHelperObject) || unsupported(Object) */) {
                if ((state_0 & 0b1111) != 0 /* is-active executing(JSIteratorHelperObject) || suspendedStart(VirtualFrame, JSIteratorHelperObject) || suspendedYield(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile) || completed(VirtualFrame, JSIteratorHelperObject) */) {
                    if (arguments0Value_ instanceof JSIteratorHelperObject) {
                        JSIteratorHelperObject argHelperValue__ = (JSIteratorHelperObject) arguments0Value_;
                        // The GeneratorState is read again on each test, since one helper object
                        // can change state between calls; an active bit only permits the branch
                        // and proves nothing about the current object.
                        if ((state_0 & 0b1 /* is-active executing(JSIteratorHelperObject) */) != 0 && (argHelperValue__.getGeneratorState() == GeneratorState.Executing)) {
                            return executing(argHelperValue__);
                        }
                        if ((state_0 & 0b10 /* is-active suspendedStart(VirtualFrame, JSIteratorHelperObject) */) != 0 && (argHelperValue__.getGeneratorState() == GeneratorState.SuspendedStart)) {
                            return suspendedStart(frameValue, argHelperValue__);
                        }
                        if ((state_0 & 0b100 /* is-active suspendedYield(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile) */) != 0 && (argHelperValue__.getGeneratorState() == GeneratorState.SuspendedYield)) {
                            return suspendedYield(frameValue, argHelperValue__, INLINED_SUSPENDED_YIELD_ALIVE_BRANCH_);
                        }
                        if ((state_0 & 0b1000 /* is-active completed(VirtualFrame, JSIteratorHelperObject) */) != 0 && (argHelperValue__.getGeneratorState() == GeneratorState.Completed)) {
                            return completed(frameValue, argHelperValue__);
                        }
                    }
                }
                // For a non-helper argument the four state branches are skipped and only this bit
                // decides the fast path.
                if ((state_0 & 0b10000 /* is-active unsupported(Object) */) != 0) {
                    if (!(IteratorHelperPrototypeBuiltins.isJSIteratorHelper(arguments0Value_))) {
                        return unsupported(arguments0Value_);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // Example: with only 0b10 active, a helper that is now Completed fails every fast test
            // and lands here; executeAndSpecialize adds 0b1000, leaving 0b1010, which getCost
            // reports as POLYMORPHIC.
            return executeAndSpecialize(frameValue, arguments0Value_);
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
            return;
        }

        private Object executeAndSpecialize(VirtualFrame frameValue, Object arguments0Value) {
            int state_0 = state_0_;
            if (arguments0Value instanceof JSIteratorHelperObject) {
                JSIteratorHelperObject argHelperValue_ = (JSIteratorHelperObject) arguments0Value;
                // The states are checked in the same order as in execute; a helper whose state is
                // none of these four goes on to the isJSIteratorHelper check below.
                if (argHelperValue_.getGeneratorState() == GeneratorState.Executing) {
                    this.state_0_ = state_0 = state_0 | 0b1 /* add-active executing(JSIteratorHelperObject) */;
                    return executing(argHelperValue_);
                }
                if (argHelperValue_.getGeneratorState() == GeneratorState.SuspendedStart) {
                    this.state_0_ = state_0 = state_0 | 0b10 /* add-active suspendedStart(VirtualFrame, JSIteratorHelperObject) */;
                    return suspendedStart(frameValue, argHelperValue_);
                }
                if (argHelperValue_.getGeneratorState() == GeneratorState.SuspendedYield) {
                    this.state_0_ = state_0 = state_0 | 0b100 /* add-active suspendedYield(VirtualFrame, JSIteratorHelperObject, InlinedBranchProfile) */;
                    return suspendedYield(frameValue, argHelperValue_, INLINED_SUSPENDED_YIELD_ALIVE_BRANCH_);
                }
                if (argHelperValue_.getGeneratorState() == GeneratorState.Completed) {
                    this.state_0_ = state_0 = state_0 | 0b1000 /* add-active completed(VirtualFrame, JSIteratorHelperObject) */;
                    return completed(frameValue, argHelperValue_);
                }
            }
            // Only arguments that isJSIteratorHelper rejects become unsupported; any other
            // unmatched argument reaches the throw, and no bit is changed.
            if (!(IteratorHelperPrototypeBuiltins.isJSIteratorHelper(arguments0Value))) {
                this.state_0_ = state_0 = state_0 | 0b10000 /* add-active unsupported(Object) */;
                return unsupported(arguments0Value);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.arguments0_}, arguments0Value);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = state_0_;
            if ((state_0 & 0b11111) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // The five specialization bits are masked before the lowest-bit check, so the
                // profile bit 0b100000 never makes the node appear polymorphic.
                if ((state_0 & 0b11111 & (state_0 & 0b11111) - 1) == 0 /* is-exact */) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public Introspection getIntrospectionData() {
            // The entries follow the bit order 0b1 through 0b10000, and only suspendedYield lists
            // a cached value, its shared profile, and only while its bit is set.
            return Introspection.Provider.create(new Object[] {0,
                            new Object[] {"executing", (state_0_ & 0b1) != 0 ? (byte)1 : (byte)0, null},
                            new Object[] {"suspendedStart", (state_0_ & 0b10) != 0 ? (byte)1 : (byte)0, null},
                            new Object[] {"suspendedYield", (state_0_ & 0b100) != 0 ? (byte)1 : (byte)0, (state_0_ & 0b100) != 0 ? new ArrayList<>(Arrays.asList(Arrays.asList(INLINED_SUSPENDED_YIELD_ALIVE_BRANCH_))) : null},
                            new Object[] {"completed", (state_0_ & 0b1000) != 0 ? (byte)1 : (byte)0, null},
                            new Object[] {"unsupported", (state_0_ & 0b10000) != 0 ? (byte)1 : (byte)0, null}});
        }

        @NeverDefault
        public static IteratorHelperPrototypeBuiltins.IteratorHelperReturnNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new IteratorHelperReturnNodeGen(context, builtin, arguments);
        }

    }
}
