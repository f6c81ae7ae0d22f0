/*
 * Wraps the locale-aware case conversion as an executable node: it evaluates two child argument
 * nodes and passes both values to toDesiredCase from the parent class. The node keeps no
 * specialization state, so it always reports itself as monomorphic and its introspection shows one
 * permanently active entry. Instances come only from the static create method, which forwards the
 * context and builtin to the parent and takes the children from an argument array.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

@GeneratedBy(StringPrototypeBuiltins.JSStringToLocaleXCaseIntl.class)
public final class StringPrototypeBuiltinsFactory$JSStringToLocaleXCaseIntlNodeGen extends StringPrototypeBuiltins.JSStringToLocaleXCaseIntl implements Introspection.Provider {

    @Node.Child private JavaScriptNode argument0_;
    @Node.Child private JavaScriptNode argument1_;

    private StringPrototypeBuiltinsFactory$JSStringToLocaleXCaseIntlNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        super(context, builtin);
        // A null array or one with fewer entries leaves a child null, and execute calls both
        // children without a null check.
        this.argument0_ = argumentNodes == null || argumentNodes.length <= 0 ? null : argumentNodes[0];
        this.argument1_ = argumentNodes == null || argumentNodes.length <= 1 ? null : argumentNodes[1];
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] { argument0_, argument1_ };
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        // Both arguments are evaluated before the conversion, first then second, so side effects
        // of the argument expressions keep left-to-right order.
        Object argument0Value_ = this.argument0_.execute(frameValue);
        Object argument1Value_ = this.argument1_.execute(frameValue);
        return toDesiredCase(argument0Value_, argument1Value_);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Reports toDesiredCase as the single entry with active flag 1 and no cached values,
        // because nothing here is specialized or cached.
        return Introspection.Provider.create(new Object[]{
            0,
            new Object[]{ "toDesiredCase", (byte)1, null }});
    }

    @NeverDefault
    public static StringPrototypeBuiltins.JSStringToLocaleXCaseIntl create(JSContext context, JSBuiltin builtin, JavaScriptNode[] argumentNodes) {
        return new StringPrototypeBuiltinsFactory$JSStringToLocaleXCaseIntlNodeGen(context, builtin, argumentNodes);
    }

}
