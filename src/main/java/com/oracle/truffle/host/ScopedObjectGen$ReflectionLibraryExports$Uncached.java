/*
 * Serves the same ScopedObject receivers as the cached variant but keeps no state. Each send
 * crosses a boundary and passes uncached reflection library and profile instances.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.Message;
import com.oracle.truffle.api.library.ReflectionLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(HostMethodScope.ScopedObject.class)
@DenyReplace
final class ScopedObjectGen$ReflectionLibraryExports$Uncached extends ReflectionLibrary {

    protected ScopedObjectGen$ReflectionLibraryExports$Uncached() {
    }

    @Override
    @TruffleBoundary
    public boolean accepts(Object receiver_) {
        assert !(receiver_ instanceof HostMethodScope.ScopedObject) || ScopedObjectGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver_ instanceof HostMethodScope.ScopedObject;
    }

    @Override
    public boolean isAdoptable() {
        // Not adoptable, so this instance is never inserted into a node tree and is shared
        // instead.
        return false;
    }

    @Override
    public NodeCost getCost() {
        // Keeps no specialization, so it always reports megamorphic.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    @TruffleBoundary
    public Object send(Object receiver_, Message message, Object... arguments) throws Exception {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";

        HostMethodScope.ScopedObject receiver = (HostMethodScope.ScopedObject) receiver_;
        {
            // Passes itself as the node argument, along with uncached library and profile objects
            // that record nothing per call site.
            return receiver.send(message, arguments, this, ScopedObjectGen.REFLECTION_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached(), InlinedBranchProfile.getUncached());
        }
    }

}
