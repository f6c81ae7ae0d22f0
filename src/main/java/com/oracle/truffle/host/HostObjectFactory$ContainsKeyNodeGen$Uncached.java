/*
 * Stateless form of the key lookup that tests the object's nullness and map status on every call.
 * It passes uncached HostToTypeNode and branch-profile instances into doMap in place of inlined
 * ones.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(HostObject.ContainsKeyNode.class)
@DenyReplace
final class HostObjectFactory$ContainsKeyNodeGen$Uncached extends HostObject.ContainsKeyNode {

    @Override
    @CompilerDirectives.TruffleBoundary
    public boolean execute(Node node, HostObject object, java.lang.Object key, HostClassCache cache) {
        if (!(object.isNull()) && (object.isMap(cache))) {
            return doMap(node, object, key, cache, HostToTypeNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        }
        if (!(object.isNull()) && !(object.isMap(cache))) {
            return doNotMap(node, object, key, cache);
        }
        // Null host objects fail both checks and throw.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, node, object, key, cache);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
