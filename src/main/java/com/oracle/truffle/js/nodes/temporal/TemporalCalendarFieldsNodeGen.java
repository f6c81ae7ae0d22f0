/*
 * Wraps the inherited calendarFields logic in a node with a single fixed path: execute passes the
 * calendar and the requested field names to calendarFields, together with one inlined condition
 * profile. The profile keeps its bits in this node's state_0_ field. getIntrospectionData reports
 * that lone specialization, and create is the factory callers use to build the node.
 */
package com.oracle.truffle.js.nodes.temporal;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GeneratedBy(TemporalCalendarFieldsNode.class)
public final class TemporalCalendarFieldsNodeGen extends TemporalCalendarFieldsNode implements Provider {

    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Uses bits 0 and 1 of state_0_ through the updater above, recording which condition outcomes
     * calendarFields has seen so far.
     */
    private static final InlinedConditionProfile INLINED_FIELDS_UNDEFINED = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(0, 2)));

    /**
     * Compilation-final, so compiled code folds the profile bits as constants.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;

    private TemporalCalendarFieldsNodeGen(JSContext context) {
        super(context);
    }

    @Override
    public List<TruffleString> execute(JSDynamicObject calendar, List<TruffleString> fieldsParam) {
        return calendarFields(calendar, fieldsParam, INLINED_FIELDS_UNDEFINED);
    }

    @Override
    public NodeCost getCost() {
        // Reported as monomorphic because only one path ever exists.
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Lists the single calendarFields specialization with the inlined profile as its cached
        // value.
        return Introspection.Provider.create(new Object[]{
            0,
            new Object[]{
                "calendarFields", (byte) 1, new ArrayList<>(Arrays.asList(
                        Arrays.asList(INLINED_FIELDS_UNDEFINED)))}});
    }

    @NeverDefault
    public static TemporalCalendarFieldsNode create(JSContext context) {
        return new TemporalCalendarFieldsNodeGen(context);
    }

}
