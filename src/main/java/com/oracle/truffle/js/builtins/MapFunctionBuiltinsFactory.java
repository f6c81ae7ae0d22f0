/*
 * Builds and runs a Truffle node for the Map group-by builtin. It evaluates two argument nodes and
 * passes their values to the inherited groupBy method, together with a GroupByNode that is created
 * lazily. The node starts uninitialized. Its first execution drops to the interpreter, inserts the
 * GroupByNode, publishes it and sets a state bit, after which execute takes the fast path. getCost
 * and getIntrospectionData read that same bit to report whether the single specialization is
 * active.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.GroupByNode;
import com.oracle.truffle.js.nodes.access.GroupByNodeGen;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(MapFunctionBuiltins.class)
@SuppressWarnings("unused")
public final class MapFunctionBuiltinsFactory {

    @GeneratedBy(MapFunctionBuiltins.MapGroupByNode.class)
    public static final class MapGroupByNodeGen extends MapFunctionBuiltins.MapGroupByNode implements Introspection.Provider {

        /**
         * Results of argument0 and argument1 become the first and second parameters of groupBy,
         * evaluated in that order on every call.
         */
        @Child private JavaScriptNode argument0;
        @Child private JavaScriptNode argument1;
        /**
         * Bit 0 marks the groupBy specialization as active; a value of 0 means no execution has
         * specialized the node yet.
         */
        @CompilationFinal private int state_0_;
        @Child private GroupByNode groupByNode;

        private MapGroupByNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            super(context, builtin);
            // A null or short array leaves the child null, and execute calls both children, so
            // callers need to supply at least two argument nodes.
            this.argument0 = arguments != null && 0 < arguments.length ? arguments[0] : null;
            this.argument1 = arguments != null && 1 < arguments.length ? arguments[1] : null;
        }

        @Override
        public JavaScriptNode[] getArguments() {
            // A new array is built on each call, so writing into it does not replace either child.
            return new JavaScriptNode[] { argument0, argument1 };
        }

        @Override
        public Object execute(VirtualFrame frameValue) {
            int state_0 = state_0_;
            // Both arguments are evaluated before the state check, so the slow path receives ready
            // values and never evaluates a child twice.
            Object argument0Value = argument0.execute(frameValue);
            Object argument1Value = argument1.execute(frameValue);
            if (state_0 != 0 /* is-active groupBy(Object, Object, GroupByNode) */) {
                GroupByNode groupByNode__cached = this.groupByNode;
                // The cached node is rechecked because the state bit alone is not treated as proof
                // that groupByNode is set.
                if (groupByNode__cached != null) {
                    return groupBy(argument0Value, argument1Value, groupByNode__cached);
                }
            }
            // state_0_ is compilation-final, so compiled code treats it as constant. Changing it
            // requires leaving compiled code and invalidating it first.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(argument0Value, argument1Value);
        }

        private JSObject executeAndSpecialize(Object argument0Value, Object argument1Value) {
            int state_0 = state_0_;
            // insert adopts the new GroupByNode as a child of this node so it is part of the tree
            // before groupBy uses it.
            GroupByNode groupByNode__cached = insert(GroupByNodeGen.create(getContext(), false));
            groupByNode__cached = Objects.requireNonNull(groupByNode__cached, "Specialization 'groupBy(Object, Object, GroupByNode)' cache 'groupByNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the cache store before the state store, so any thread that sees bit
            // 0 set also sees a non-null groupByNode.
            VarHandle.storeStoreFence();
            this.groupByNode = groupByNode__cached;
            // OR keeps any other bits; specializing again leaves the state at 1 rather than
            // changing it.
            int newState_0 = state_0 | 0b1 /* add-active groupBy(Object, Object, GroupByNode) */;
            this.state_0_ = newState_0;
            return groupBy(argument0Value, argument1Value, groupByNode__cached);
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            // For example, state 0 reports UNINITIALIZED and state 1 reports MONOMORPHIC.
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void executeVoid(VirtualFrame frameValue) {
            execute(frameValue);
        }

        @Override
        public Introspection getIntrospectionData() {
            // Slot 0 holds 0 and slot 1 holds the record for the one specialization: name, active
            // flag and cached values.
            Object[] data = new Object[2];
            data[0] = 0;
            int state_0 = state_0_;
            Object[] specialization = new Object[3];
            specialization[0] = "groupBy";
            GroupByNode groupByNode__cached = this.groupByNode;
            if (state_0 != 0 /* is-active groupBy(Object, Object, GroupByNode) */ && groupByNode__cached != null) {
                specialization[1] = (byte) 0b01 /* active */;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] { groupByNode__cached }));
                specialization[2] = cached;
            }
            // When the specialization is inactive, the flag is 0b00 and the cached-values slot
            // stays null.
            if (specialization[1] == null) {
                specialization[1] = (byte) 0b00 /* inactive */;
            }
            data[1] = specialization;
            return Introspection.Provider.create(data);
        }

        @NeverDefault
        public static MapFunctionBuiltins.MapGroupByNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
            return new MapGroupByNodeGen(context, builtin, arguments);
        }

    }

}
