/*
 * Implements the PlainYearMonth toPlainDate builtin as a self-specializing Truffle node. execute
 * evaluates the receiver and argument child nodes, then picks a specialization from the bits in
 * state. On the first call, or when no active specialization fits, executeAndSpecialize creates
 * the cached helper nodes, records the chosen specialization in state and runs it. A receiver that
 * is a JSTemporalPlainYearMonthObject goes to toPlainDate with the three cached nodes, and any
 * value rejected by isJSTemporalYearMonth goes to invalidReceiver. getCost and
 * getIntrospectionData report the same state bits.
 */
package com.oracle.truffle.js.builtins.temporal;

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
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.EnumerableOwnPropertyNamesNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarDateFromFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarDateFromFieldsNodeGen;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNode;
import com.oracle.truffle.js.nodes.temporal.TemporalCalendarFieldsNodeGen;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.temporal.JSTemporalPlainYearMonthObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToPlainDateNode.class)
public final class TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToPlainDateNodeGen extends TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToPlainDateNode implements Provider {

    /**
     * Lets inlined profiles keep their own bits inside the state int instead of in separate
     * fields.
     */
    private static final StateField STATE_UPDATER = StateField.create(
                    MethodHandles.lookup(), "state");
    /**
     * Branch profile passed to toPlainDate; it occupies one bit of state starting at bit 2, so
     * bits 0 and 1 stay free for the two specialization flags.
     */
    private static final InlinedBranchProfile INLINED_TO_PLAIN_DATE_ERROR_BRANCH = InlinedBranchProfile.inline(
            InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(2, 1)));

    /**
     * Receiver expression; its value is tested against JSTemporalPlainYearMonthObject to choose a
     * specialization.
     */
    @Child private JavaScriptNode argument0Node;
    /**
     * Expression for the first call argument, forwarded unchanged to whichever specialization
     * runs.
     */
    @Child private JavaScriptNode argument1Node;

    /**
     * Cached helpers for toPlainDate; they stay null until the first PlainYearMonth receiver, and
     * the fast path treats a null one as not yet specialized.
     */
    @Child private EnumerableOwnPropertyNamesNode namesNode_;
    @Child private TemporalCalendarFieldsNode calendarFieldsNode_;
    @Child private TemporalCalendarDateFromFieldsNode dateFromFieldsNode_;

    /**
     * Bit 0 marks toPlainDate active, bit 1 marks invalidReceiver active, and bit 2 is the branch
     * profile; being compilation-final, compiled code folds these tests, so any change needs
     * invalidation.
     */
    @CompilationFinal @UnsafeAccessedField private int state;


    private TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToPlainDateNodeGen(JSContext localContext, JSBuiltin localBuiltin, JavaScriptNode[] arguments) {
        super(localContext, localBuiltin);
        // A null or short arguments array leaves the missing child null rather than throwing here.
        this.argument0Node = arguments == null || 0 >= arguments.length ? null : arguments[0];
        this.argument1Node = arguments == null || 1 >= arguments.length ? null : arguments[1];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {argument0Node, argument1Node};
    }

    @Override
    public Object execute(VirtualFrame frame) {
        int state = this.state;
        // Both children are evaluated before any dispatch, so their side effects happen in the
        // same order whichever specialization is chosen.
        Object argument0Value = argument0Node.execute(frame);
        Object argument1Value = argument1Node.execute(frame);
        // If neither flag is set the node is uninitialized and falls through to specialization.
        if ((state & 0b11) != 0 /* is-active toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile) || invalidReceiver(Object, Object) */) {
            if ((state & 0b1) != 0 /* is-active toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile) */ && argument0Value instanceof JSTemporalPlainYearMonthObject) {
                JSTemporalPlainYearMonthObject thisValue_ = (JSTemporalPlainYearMonthObject) argument0Value;
                EnumerableOwnPropertyNamesNode namesNodeValue_ = this.namesNode_;
                // Each cached node is re-read and null-checked; a null one falls through to the
                // slow path instead of being passed into toPlainDate.
                if (namesNodeValue_ != null) {
                    TemporalCalendarFieldsNode calendarFieldsNodeValue_ = this.calendarFieldsNode_;
                    if (calendarFieldsNodeValue_ != null) {
                        TemporalCalendarDateFromFieldsNode dateFromFieldsNodeValue_ = this.dateFromFieldsNode_;
                        if (dateFromFieldsNodeValue_ != null) {
                            return toPlainDate(thisValue_, argument1Value, namesNodeValue_, calendarFieldsNodeValue_, dateFromFieldsNodeValue_, INLINED_TO_PLAIN_DATE_ERROR_BRANCH);
                        }
                    }
                }
            }
            // A value that is a Temporal year-month but failed the instanceof test above matches
            // neither branch and goes to the slow path.
            if ((state & 0b10) != 0 /* is-active invalidReceiver(Object, Object) */ && !JSGuards.isJSTemporalYearMonth(argument0Value)) {
                return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToPlainDateNode.invalidReceiver(argument0Value, argument1Value);
            }
        }
        // Discards compiled code for this node, because executeAndSpecialize may change state and
        // the cached children that compiled code treated as constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(argument0Value, argument1Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Runs in the interpreter; picks the first specialization whose guard holds, records it in
     * state, and returns its result for this call.
     */
    private Object executeAndSpecialize(Object argument0Value, Object argument1Value) {
        int state = this.state;
        if (argument0Value instanceof JSTemporalPlainYearMonthObject) {
            JSTemporalPlainYearMonthObject thisValue_ = (JSTemporalPlainYearMonthObject) argument0Value;
            // insert adopts the new node as a child of this node, giving it a parent in the tree.
            EnumerableOwnPropertyNamesNode namesNodeValue_ = insert(EnumerableOwnPropertyNamesNode.createKeys(getContext()));
            Objects.requireNonNull(namesNodeValue_, "Specialization 'toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile)' cache 'namesNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the node's construction before the field write, so another thread
            // that reads a non-null field sees a fully built node.
            VarHandle.storeStoreFence();
            this.namesNode_ = namesNodeValue_;
            TemporalCalendarFieldsNode calendarFieldsNodeValue_ = insert(TemporalCalendarFieldsNodeGen.create(getContext()));
            Objects.requireNonNull(calendarFieldsNodeValue_, "Specialization 'toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile)' cache 'calendarFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.calendarFieldsNode_ = calendarFieldsNodeValue_;
            TemporalCalendarDateFromFieldsNode dateFromFieldsNodeValue_ = insert(TemporalCalendarDateFromFieldsNodeGen.create(getContext()));
            Objects.requireNonNull(dateFromFieldsNodeValue_, "Specialization 'toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile)' cache 'dateFromFieldsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.dateFromFieldsNode_ = dateFromFieldsNodeValue_;
            // The flag is set only after all three fields are stored, keeping the fast path's
            // expectation that an active toPlainDate has its helpers ready; or-ing keeps bit 1 and
            // the profile bit intact.
            this.state = state | 0b1 /* add-active toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile) */;
            return toPlainDate(thisValue_, argument1Value, namesNodeValue_, calendarFieldsNodeValue_, dateFromFieldsNodeValue_, INLINED_TO_PLAIN_DATE_ERROR_BRANCH);
        }
        // Example: a plain object or undefined receiver sets bit 1, so if bit 0 was already set
        // the state flags become 0b11.
        if (!JSGuards.isJSTemporalYearMonth(argument0Value)) {
            this.state = state | 0b10 /* add-active invalidReceiver(Object, Object) */;
            return TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToPlainDateNode.invalidReceiver(argument0Value, argument1Value);
        }
        // Reached only when the receiver is not a JSTemporalPlainYearMonthObject yet
        // isJSTemporalYearMonth accepts it, so neither guard holds.
        throw new UnsupportedSpecializationException(this, new Node[] {this.argument0Node, this.argument1Node}, argument0Value, argument1Value);
    }

    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so zero means exactly one flag: 0b01 or 0b10
            // give 0 and MONOMORPHIC, while 0b11 gives 0b10 and POLYMORPHIC.
            if (((state & 0b11) & ((state & 0b11) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Layout: slot 0 holds 0, then one array per specialization with its name, an active byte
        // (1 or 0) and, when active, a list of its cached values.
        Object[] data = new Object[3];
        data[0] = 0;
        int state = this.state;
        Object[] toPlainDateData = new Object[3];
        toPlainDateData[0] = "toPlainDate";
        // Reported as active only if the flag is set and all cached nodes are non-null, matching
        // the fast-path check.
        if ((state & 0b1) != 0 /* is-active toPlainDate(JSTemporalPlainYearMonthObject, Object, EnumerableOwnPropertyNamesNode, TemporalCalendarFieldsNode, TemporalCalendarDateFromFieldsNode, InlinedBranchProfile) */ && namesNode_ != null && calendarFieldsNode_ != null && dateFromFieldsNode_ != null) {
            toPlainDateData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[] {namesNode_, calendarFieldsNode_, dateFromFieldsNode_, INLINED_TO_PLAIN_DATE_ERROR_BRANCH}));
            toPlainDateData[2] = cached;
        }
        if (toPlainDateData[1] == null) {
            toPlainDateData[1] = (byte) 0;
        }
        data[1] = toPlainDateData;
        Object[] invalidReceiverData = new Object[3];
        invalidReceiverData[0] = "invalidReceiver";
        invalidReceiverData[1] = (byte) ((state & 0b10) != 0 ? 1 : 0);
        data[2] = invalidReceiverData;
        return Introspection.Provider.create(data);
    }

    /**
     * Factory used in place of the private constructor; it never returns null.
     */
    @NeverDefault
    public static TemporalPlainYearMonthPrototypeBuiltins.JSTemporalPlainYearMonthToPlainDateNode create(JSContext localContext, JSBuiltin localBuiltin, JavaScriptNode[] arguments) {
        return new TemporalPlainYearMonthPrototypeBuiltinsFactory$JSTemporalPlainYearMonthToPlainDateNodeGen(localContext, localBuiltin, arguments);
    }

}
