/*
 * Inlined form of the native pointer conversion node. Seven condition profiles live in a 14-bit
 * slice of a state field owned by the inlining node, and execute passes the owner, its five other
 * arguments and these profiles to the static fromNativePointerInternal helper. Unlike the buffer
 * compaction node it has no UTF-16 compact or UTF-32 compact profiles, so its layout is shorter.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromNativePointerNode.class)
@DenyReplace
final class TStringInternalNodesFactory$FromNativePointerNodeGen$Inlined extends TStringInternalNodes.FromNativePointerNode {

    private final InlineSupport.StateField state;
    private final InlinedConditionProfile asciiLatinBytesProfile_;
    private final InlinedConditionProfile utf8Profile_;
    private final InlinedConditionProfile utf8BrokenProfile_;
    private final InlinedConditionProfile utf16Profile_;
    private final InlinedConditionProfile utf32Profile_;
    private final InlinedConditionProfile exoticValidProfile_;
    private final InlinedConditionProfile exoticFixedWidthProfile_;

    TStringInternalNodesFactory$FromNativePointerNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.FromNativePointerNode.class);
        // Seven profiles at two bits each give 14 bits, the width the factory's inline method
        // requires.
        this.state = target.getState(0, 14);
        // Profiles are packed back to back in declaration order, from bits 0 and 1 here to bits 12
        // and 13 for exoticFixedWidthProfile_, and the offsets must not overlap.
        this.asciiLatinBytesProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(0, 2)));
        this.utf8Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(2, 2)));
        this.utf8BrokenProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(4, 2)));
        this.utf16Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(6, 2)));
        this.utf32Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(8, 2)));
        this.exoticValidProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(10, 2)));
        this.exoticFixedWidthProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(12, 2)));
    }

    @Override
    TruffleString execute(Node arg0Value, AbstractTruffleString.NativePointer arg1Value, int arg2Value, int arg3Value, TruffleString.Encoding arg4Value, boolean arg5Value) {
        // Asserts, once per profile, that the owner node passed as the first argument carries this
        // state field.
        assert InlineSupport.validate(arg0Value, this.state, this.state, this.state, this.state, this.state, this.state, this.state);
        return TStringInternalNodes.FromNativePointerNode.fromNativePointerInternal(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, arg5Value, asciiLatinBytesProfile_, utf8Profile_, utf8BrokenProfile_, utf16Profile_, utf32Profile_, exoticValidProfile_, exoticFixedWidthProfile_);
    }

    @Override
    public boolean isAdoptable() {
        // Not adoptable, since its state belongs to the owner node rather than to this instance.
        return false;
    }

}
