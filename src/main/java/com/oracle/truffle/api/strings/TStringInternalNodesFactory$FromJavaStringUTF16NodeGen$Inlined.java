/*
 * Inlined form of the UTF-16 Java string conversion node. It keeps a single condition profile in
 * two bits of a state field owned by the inlining node, and passes that profile, with the owner
 * and the four remaining arguments, to the static doNonEmpty helper.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromJavaStringUTF16Node.class)
@DenyReplace
final class TStringInternalNodesFactory$FromJavaStringUTF16NodeGen$Inlined extends TStringInternalNodes.FromJavaStringUTF16Node {

    private final InlineSupport.StateField state;
    private final InlinedConditionProfile utf16CompactProfile_;

    TStringInternalNodesFactory$FromJavaStringUTF16NodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.FromJavaStringUTF16Node.class);
        // Two bits suffice for the single profile, matching the bits = 2 that the factory's inline
        // method requires.
        this.state = target.getState(0, 2);
        this.utf16CompactProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(0, 2)));
    }

    @Override
    TruffleString execute(Node arg0Value, String arg1Value, int arg2Value, int arg3Value, boolean arg4Value) {
        // Asserts that the given owner node holds this state field.
        assert InlineSupport.validate(arg0Value, this.state);
        return TStringInternalNodes.FromJavaStringUTF16Node.doNonEmpty(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, utf16CompactProfile_);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
