/*
 * Inlined form of the transcode node: it holds no state of its own, only descriptors for eight
 * bit-state fields and one node reference that live in the host node passed as location. The
 * constructor splits those fields between a condition profile and an inlined error-handling
 * transcoder, and execute hands both to the shared static transcode routine. The bit widths
 * fetched here must match the ones the factory's inline method declares.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@DenyReplace
@GeneratedBy(TStringInternalNodes.TransCodeNode.class)
final class TStringInternalNodesFactory$TransCodeNodeGen$Inlined extends TStringInternalNodes.TransCodeNode {

    /**
     * Each descriptor addresses a slice of an int field in the host node; the second argument of
     * getState is that slice's width in bits.
     */
    private final InlineSupport.StateField state_0_;
    private final InlineSupport.StateField state_1_;
    private final InlineSupport.StateField state_2_;
    private final InlineSupport.StateField state_3_;
    private final InlineSupport.StateField state_4_;
    private final InlineSupport.StateField state_5_;
    private final InlineSupport.StateField state_6_;
    private final InlineSupport.StateField state_7_;
    private final InlineSupport.ReferenceField<Node> transCodeIntlNode__field8_;
    private final InlinedConditionProfile asciiBytesInvalidProfile_;
    private final TStringInternalNodes.TransCodeIntlWithErrorHandlerNode transCodeIntlNode_;

    TStringInternalNodesFactory$TransCodeNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.TransCodeNode.class);
        // State 0 is 25 bits wide: 2 bits go to the profile and 23 bits (bits 2 to 24) to the
        // transcoder, since 2 + 23 = 25.
        this.state_0_ = target.getState(0, 25);
        this.state_1_ = target.getState(1, 26);
        this.state_2_ = target.getState(2, 25);
        this.state_3_ = target.getState(3, 25);
        this.state_4_ = target.getState(4, 25);
        this.state_5_ = target.getState(5, 24);
        this.state_6_ = target.getState(6, 32);
        this.state_7_ = target.getState(7, 25);
        this.transCodeIntlNode__field8_ = target.getReference(8, Node.class);
        // the first two bits of state_0_ belong to the profile, the remaining state bits to the inlined transcoder node
        this.asciiBytesInvalidProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(0, 2)));
        // The transcoder gets every other state slice whole, plus the reference field, so it never
        // shares bits with the profile.
        this.transCodeIntlNode_ = TStringInternalNodesFactory.TransCodeIntlWithErrorHandlerNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.TransCodeIntlWithErrorHandlerNode.class, state_0_.subUpdater(2, 23), state_1_.subUpdater(0, 26), state_2_.subUpdater(0, 25), state_3_.subUpdater(0, 25), state_4_.subUpdater(0, 25), state_5_.subUpdater(0, 24), state_6_.subUpdater(0, 32), state_7_.subUpdater(0, 25), transCodeIntlNode__field8_));
    }

    @Override
    TruffleString execute(Node location, AbstractTruffleString a, Object bytes, int codeRangeA, int codePointLengthA, TruffleString.Encoding targetEncoding, TranscodingErrorHandler onError) {
        // With assertions enabled, checks the descriptors against location, because all cached
        // state is read from and written to that node.
        assert InlineSupport.validate(location, state_0_, state_0_, state_1_, state_2_, state_3_, state_4_, state_5_, state_6_, state_7_, transCodeIntlNode__field8_);
        return TStringInternalNodes.TransCodeNode.transcode(location, a, bytes, codeRangeA, codePointLengthA, targetEncoding, onError, asciiBytesInvalidProfile_, transCodeIntlNode_);
    }

    @Override
    public boolean isAdoptable() {
        // Not adoptable, because this object is a descriptor reached through the host node rather
        // than a child in its tree.
        return false;
    }
}
