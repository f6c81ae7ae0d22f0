/*
 * Converts a JavaScript value to the WebAssembly value type named by a TruffleString, choosing a
 * conversion on each call. The type name is tested against i32, i64, f32, f64, anyfunc and
 * externref in that order, and fallback handles a name that matches none of them. It keeps no
 * state and holds no child nodes; it uses uncached conversion nodes instead, so one shared
 * instance can serve every caller.
 */
package com.oracle.truffle.js.nodes.wasm;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.cast.JSToBigIntNode;
import com.oracle.truffle.js.nodes.cast.JSToInt32NodeGen;
import com.oracle.truffle.js.nodes.cast.JSToNumberNodeGen;
import com.oracle.truffle.js.runtime.builtins.wasm.JSWebAssemblyValueTypes;

@GeneratedBy(ToWebAssemblyValueNode.class)
@DenyReplace
final class ToWebAssemblyValueNodeGen$Uncached extends ToWebAssemblyValueNode {

    @Override
    @TruffleBoundary
    public Object execute(Object valueArg, TruffleString typeArg) {
        // The first matching test wins. These tests run in the same order as the specializing
        // node's, so both variants pick the same conversion for a given type name.
        if (JSWebAssemblyValueTypes.isI32(typeArg)) {
            return ToWebAssemblyValueNode.i32(valueArg, typeArg, JSToInt32NodeGen.getUncached());
        } else if (JSWebAssemblyValueTypes.isI64(typeArg)) {
            return ToWebAssemblyValueNode.i64(valueArg, typeArg, JSToBigIntNode.getUncached());
        } else if (JSWebAssemblyValueTypes.isF32(typeArg)) {
            return ToWebAssemblyValueNode.f32(valueArg, typeArg, JSToNumberNodeGen.getUncached());
        } else if (JSWebAssemblyValueTypes.isF64(typeArg)) {
            return ToWebAssemblyValueNode.f64(valueArg, typeArg, JSToNumberNodeGen.getUncached());
        } else if (JSWebAssemblyValueTypes.isAnyfunc(typeArg)) {
            return anyfunc(valueArg, typeArg, InlinedBranchProfile.getUncached());
        } else if (JSWebAssemblyValueTypes.isExternref(typeArg)) {
            return externref(valueArg, typeArg);
        } else {
            return fallback(valueArg, typeArg);
        }
    }

    @Override
    public NodeCost getCost() {
        // Reports megamorphic because this variant handles every type name without ever narrowing
        // to particular cases.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Returning false keeps the instance from being adopted as a child of any tree, so the
        // single shared instance can be used from many places at once.
        return false;
    }
}
