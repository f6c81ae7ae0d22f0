/*
 * Turns a value into a double used as a WebAssembly index or size through a single convert call,
 * with the operator passed on to the parent constructor. The node keeps no state, so its cost is
 * always MONOMORPHIC and introspection always reports convert as active with no cached data.
 */
package com.oracle.truffle.js.nodes.wasm;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ToWebAssemblyIndexOrSizeNode.class)
@SuppressWarnings({"javadoc", "unused", "cast", "fallthrough", "static-method", "surface.javadoc"})
public final class ToWebAssemblyIndexOrSizeNodeGen extends ToWebAssemblyIndexOrSizeNode implements Introspection.Provider {

    private ToWebAssemblyIndexOrSizeNodeGen(String operator) {
        super(operator);
    }

    @Override
    public double executeDouble(Object value) {
        return convert(value);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        return Introspection.Provider.create(new Object[]{
                    0,
                    new Object[]{
                            "convert", (byte) 1, null
                    }
                });
    }

    @NeverDefault
    public static ToWebAssemblyIndexOrSizeNode create(String operator) {
        return new ToWebAssemblyIndexOrSizeNodeGen(operator);
    }

}
