/*
 * Inlined form of the buffer compaction node, which keeps no child nodes: its ten condition
 * profiles live in a 20-bit slice of a state field owned by the node that inlines it. The
 * constructor cuts that slice into two-bit windows, and execute hands the owner node, its six
 * other arguments and all ten profiles to the static fromBufferWithStringCompaction helper. Since
 * the bits belong to the owner, one instance reads different profile data for each owner passed as
 * the first argument.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.FromBufferWithStringCompactionNode.class)
@DenyReplace
final class TStringInternalNodesFactory$FromBufferWithStringCompactionNodeGen$Inlined extends TStringInternalNodes.FromBufferWithStringCompactionNode {

    /**
     * Handle on the owner's state bits; every profile below is a view onto a slice of it.
     */
    private final InlineSupport.StateField state;
    private final InlinedConditionProfile asciiLatinBytesProfile_;
    private final InlinedConditionProfile utf8Profile_;
    private final InlinedConditionProfile utf8BrokenProfile_;
    private final InlinedConditionProfile utf16Profile_;
    private final InlinedConditionProfile utf16CompactProfile_;
    private final InlinedConditionProfile utf32Profile_;
    private final InlinedConditionProfile utf32Compact0Profile_;
    private final InlinedConditionProfile utf32Compact1Profile_;
    private final InlinedConditionProfile exoticValidProfile_;
    private final InlinedConditionProfile exoticFixedWidthProfile_;

    TStringInternalNodesFactory$FromBufferWithStringCompactionNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.FromBufferWithStringCompactionNode.class);
        // Reserves bits 0 to 19, because ten profiles at two bits each give 20, which must agree
        // with the bits = 20 declared in the factory's inline method.
        this.state = target.getState(0, 20);
        // Each profile takes the next two bits: this one takes bits 0 and 1, utf8Profile_ bits 2
        // and 3, and so on up to exoticFixedWidthProfile_ at bits 18 and 19. Shifting an offset
        // would make profiles overwrite each other.
        this.asciiLatinBytesProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(0, 2)));
        this.utf8Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(2, 2)));
        this.utf8BrokenProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(4, 2)));
        this.utf16Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(6, 2)));
        this.utf16CompactProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(8, 2)));
        this.utf32Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(10, 2)));
        this.utf32Compact0Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(12, 2)));
        this.utf32Compact1Profile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(14, 2)));
        this.exoticValidProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(16, 2)));
        this.exoticFixedWidthProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state.subUpdater(18, 2)));
    }

    @Override
    TruffleString execute(Node arg0Value, Object arg1Value, int arg2Value, int arg3Value, TruffleString.Encoding arg4Value, boolean arg5Value, boolean arg6Value) {
        // In assertion mode, checks that the owner node passed in actually carries the state
        // field, once for each profile that reads it.
        assert InlineSupport.validate(arg0Value, this.state, this.state, this.state, this.state, this.state, this.state, this.state, this.state, this.state, this.state);
        return TStringInternalNodes.FromBufferWithStringCompactionNode.fromBufferWithStringCompaction(arg0Value, arg1Value, arg2Value, arg3Value, arg4Value, arg5Value, arg6Value, asciiLatinBytesProfile_, utf8Profile_, utf8BrokenProfile_, utf16Profile_, utf16CompactProfile_, utf32Profile_, utf32Compact0Profile_, utf32Compact1Profile_, exoticValidProfile_, exoticFixedWidthProfile_);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
