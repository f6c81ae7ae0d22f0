/*
 * Answers whether a non-null host object contains a key, choosing a branch by whether the object
 * counts as a map under the given HostClassCache. Bits 0-1 of a five-bit state mark the map and
 * non-map branches as seen. The map branch also uses an inlined HostToTypeNode, backed by a node
 * reference field, and a branch profile, both carved out of the same state field. As with the
 * array nodes, misses invalidate compiled code and go through executeAndSpecialize, which sets a
 * bit and dispatches.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(HostObject.ContainsKeyNode.class)
@DenyReplace
final class HostObjectFactory$ContainsKeyNodeGen$Inlined extends HostObject.ContainsKeyNode {

    private final InlineSupport.StateField state;
    /**
     * Reference slot handed to the inlined HostToTypeNode together with its state bits.
     */
    private final InlineSupport.ReferenceField<Node> mapToHostReference;
    private final HostToTypeNode mapToHostNode;
    private final InlinedBranchProfile mapErrorProfile;

    HostObjectFactory$ContainsKeyNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(HostObject.ContainsKeyNode.class);
        this.state = target.getState(0, 5);
        this.mapToHostReference = target.getReference(1, Node.class);
        // bits 2-3 hold the inlined HostToTypeNode state, bit 4 the error profile
        this.mapToHostNode = HostToTypeNodeGen.inline(InlineSupport.InlineTarget.create(HostToTypeNode.class, this.state.subUpdater(2, 2), this.mapToHostReference));
        this.mapErrorProfile = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, this.state.subUpdater(4, 1)));
    }

    @Override
    public boolean execute(Node node, HostObject object, java.lang.Object key, HostClassCache cache) {
        int state = this.state.get(node);
        // Masking with 0b11 tests both branch bits at once, so a node that has not yet specialized
        // skips straight to specialization.
        if ((state & 0b11) != 0 /* is-active doMap || doNotMap */) {
            if ((state & 0b1) != 0 /* is-active doMap */ && !(object.isNull()) && (object.isMap(cache))) {
                // The assertion checks that the host node actually owns the state and reference
                // fields before they are passed on to doMap.
                assert InlineSupport.validate(node, this.state, this.mapToHostReference, this.state);
                return doMap(node, object, key, cache, mapToHostNode, mapErrorProfile);
            }
            if ((state & 0b10) != 0 /* is-active doNotMap */ && !(object.isNull()) && !(object.isMap(cache))) {
                return doNotMap(node, object, key, cache);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, object, key, cache);
    }

    private boolean executeAndSpecialize(Node node, HostObject object, java.lang.Object key, HostClassCache cache) {
        int state = this.state.get(node);
        if (!(object.isNull()) && (object.isMap(cache))) {
            this.state.set(node, state | 0b1 /* add-active doMap */);
            assert InlineSupport.validate(node, this.state, this.mapToHostReference, this.state);
            return doMap(node, object, key, cache, mapToHostNode, mapErrorProfile);
        }
        if (!(object.isNull()) && !(object.isMap(cache))) {
            this.state.set(node, state | 0b10 /* add-active doNotMap */);
            return doNotMap(node, object, key, cache);
        }
        // A null host object matches neither branch and always ends here.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null}, node, object, key, cache);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
