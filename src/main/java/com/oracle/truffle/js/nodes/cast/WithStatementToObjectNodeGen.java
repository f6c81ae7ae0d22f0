/*
 * Converts the value produced by the operand node through a single specialization, doDefault,
 * which uses a cached JSToObjectNode child. On the first execution, executeAndSpecialize creates
 * and inserts that child, publishes it, and sets bit 0 of state. Later calls pass each value
 * straight to doDefault. Both execute entry points check the state bit and the cached child before
 * taking that path. getCost and getIntrospectionData report from the same bit.
 */
package com.oracle.truffle.js.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(WithStatementToObjectNode.class)
public final class WithStatementToObjectNodeGen extends WithStatementToObjectNode implements Introspection.Provider {

    /**
     * Zero means uninitialized and 0b1 means doDefault is active. Because the field is
     * compilation-final, compiled code treats it as a constant, so it changes only after
     * invalidation.
     */
    @CompilationFinal private int state;
    @Child private JSToObjectNode toObjectNode;

    private WithStatementToObjectNodeGen(JavaScriptNode operandNode) {
        super(operandNode);
    }

    @Override
    public Object execute(VirtualFrame frameValue, Object value) {
        if (state != 0 /* is-active doDefault(Object, JSToObjectNode) */) {
            JSToObjectNode toObjectNode__ = this.toObjectNode;
            if (toObjectNode__ != null) {
                return doDefault(value, toObjectNode__);
            }
        }
        // Drops to the interpreter and invalidates compiled code, so the code is recompiled with
        // the new state instead of keeping a slow path.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value);
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        Object value;
        if (state != 0 /* is-active doDefault(Object, JSToObjectNode) */) {
            // The operand is evaluated once on either branch, so an uninitialized node still runs
            // the operand's side effects exactly once before specializing.
            value = operandNode.execute(frameValue);
            JSToObjectNode toObjectNode__ = this.toObjectNode;
            if (toObjectNode__ != null) {
                return doDefault(value, toObjectNode__);
            }
        } else {
            value = operandNode.execute(frameValue);
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    private Object executeAndSpecialize(Object value) {
        int state = this.state;
        JSToObjectNode toObjectNode__ = this.insert((JSToObjectNode.create()));
        Objects.requireNonNull(toObjectNode__, "Specialization 'doDefault(Object, JSToObjectNode)' cache 'toObjectNode' returned a 'null' default value. " +
                        "The cache initializer must never return a default value for this cache. " +
                        "Use @Cached(neverDefault=false) to allow default values for this cached value or " +
                        "make sure the cache initializer never returns 'null'.");
        // Keeps the stores that set up the inserted child ahead of the field and state writes, so
        // a thread that sees a nonzero state also sees a fully built child.
        VarHandle.storeStoreFence();
        this.toObjectNode = toObjectNode__;
        // The bit is ORed into the state read at entry, and the local copy is kept in step with
        // the field.
        this.state = state = state | 0b1 /* add-active doDefault(Object, JSToObjectNode) */;
        return doDefault(value, toObjectNode__);
    }

    @Override
    public NodeCost getCost() {
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Encodes one specialization entry: slot 0 of the outer array is its index, 0. The inner
        // array holds the name, an active flag of 1 or 0, and, when active, a list containing the
        // cached child.
        Object[] s0 = new Object[2];
        s0[0] = 0;
        int state = this.state;
        Object[] s0c1 = new Object[3];
        s0c1[0] = "doDefault";
        if (state != 0 /* is-active doDefault(Object, JSToObjectNode) */ && toObjectNode != null) {
            s0c1[1] = (byte) 1;
            ArrayList<Object> l2b = new ArrayList<>();
            l2b.add(Arrays.asList(new Object[]{toObjectNode}));
            s0c1[2] = l2b;
        }
        if (s0c1[1] == null) {
            s0c1[1] = (byte) 0;
        }
        s0[1] = s0c1;
        return Introspection.Provider.create(s0);
    }

    @NeverDefault
    public static WithStatementToObjectNode create(JavaScriptNode operandNode) {
        return new WithStatementToObjectNodeGen(operandNode);
    }

}
