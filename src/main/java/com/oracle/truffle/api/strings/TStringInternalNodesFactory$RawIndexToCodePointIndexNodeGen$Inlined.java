/*
 * Converts a raw index into a code point index by dispatching on stride and encoding to one of six
 * paths: fixed width, valid or broken UTF-8, valid or broken UTF-16, or unsupported encodings. Its
 * only state is a 10-bit field in the host node passed as $node, which holds one activation bit
 * per path plus two 2-bit condition profiles. execute runs the first active path whose guard
 * holds. Otherwise executeAndSpecialize sets the bit of the first path whose guard holds, in the
 * same order, and runs it. Active paths accumulate, and no path excludes another.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.RawIndexToCodePointIndexNode.class)
@DenyReplace
final class TStringInternalNodesFactory$RawIndexToCodePointIndexNodeGen$Inlined extends TStringInternalNodes.RawIndexToCodePointIndexNode {

    private final InlineSupport.StateField state_0_;
    /**
     * Condition profile in bits 6 and 7, shared by both UTF-8 paths and the unsupported path.
     */
    private final InlinedConditionProfile broken;
    /**
     * Condition profile in bits 8 and 9, passed only to the unsupported path.
     */
    private final InlinedConditionProfile unsupportedValidProfile;

    TStringInternalNodesFactory$RawIndexToCodePointIndexNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.RawIndexToCodePointIndexNode.class);
        // A width of 10 covers six path bits plus two 2-bit profiles and must match the factory's
        // RequiredField.
        this.state_0_ = target.getState(0, 10);
        this.broken = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(6, 2)));
        this.unsupportedValidProfile = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(8, 2)));
    }

    @Override
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int stride, TruffleString.Encoding encoding, int fromIndex, int rawIndex) {
        int $state;
        $state = state_0_.get($node);
        // bits 0-5: doFixed, utf8Valid, utf8Broken, utf16Valid, utf16Broken, unsupported
        if ((($state & 0b111111) != 0)) {
            // The fixed-width test comes first, so a fixed-width stride goes to doFixed whatever
            // the encoding, both here and during specialization.
            if ((($state & 0b1) != 0) && TStringGuards.isFixedWidth(stride)) {
                return doFixed(a, arrayA, stride, encoding, fromIndex, rawIndex);
            }
            if ((($state & 0b10) != 0) && TStringGuards.isUTF8(encoding) && TStringGuards.isValid(stride)) {
                return utf8Valid($node, a, arrayA, stride, encoding, fromIndex, rawIndex, broken);
            }
            if ((($state & 0b100) != 0) && TStringGuards.isUTF8(encoding) && TStringGuards.isBroken(stride)) {
                return utf8Broken($node, a, arrayA, stride, encoding, fromIndex, rawIndex, broken);
            }
            if ((($state & 0b1000) != 0) && TStringGuards.isUTF16(encoding) && TStringGuards.isValid(stride)) {
                return utf16Valid(a, arrayA, stride, encoding, fromIndex, rawIndex);
            }
            if ((($state & 0b10000) != 0) && TStringGuards.isUTF16(encoding) && TStringGuards.isBroken(stride)) {
                return utf16Broken(a, arrayA, stride, encoding, fromIndex, rawIndex);
            }
            if ((($state & 0b100000) != 0) && TStringGuards.isUnsupportedEncoding(encoding)) {
                assert InlineSupport.validate($node, state_0_);
                return unsupported($node, a, arrayA, stride, encoding, fromIndex, rawIndex, unsupportedValidProfile, broken);
            }
        }
        // Reached when no path is active or none of the active paths fits this call; invalidation
        // lets compiled code pick up the new bit.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, a, arrayA, stride, encoding, fromIndex, rawIndex);
    }

    /**
     * Adds exactly one path bit per call and stores it before running the path, so the path stays
     * active even if the path throws.
     */
    private int executeAndSpecialize(Node $node, AbstractTruffleString a, Object arrayA, int strideA,
            TruffleString.Encoding encoding, int fromIndex, int rawIndex) {
        int $state;
        $state = state_0_.get($node);
        if (TStringGuards.isFixedWidth(strideA)) {
            state_0_.set($node, $state | 0b1);
            return doFixed(a, arrayA, strideA, encoding, fromIndex, rawIndex);
        }
        if (TStringGuards.isUTF8(encoding) && TStringGuards.isValid(strideA)) {
            state_0_.set($node, $state | 0b10);
            return utf8Valid($node, a, arrayA, strideA, encoding, fromIndex, rawIndex, broken);
        }
        if (TStringGuards.isUTF8(encoding) && TStringGuards.isBroken(strideA)) {
            state_0_.set($node, $state | 0b100);
            return utf8Broken($node, a, arrayA, strideA, encoding, fromIndex, rawIndex, broken);
        }
        if (TStringGuards.isUTF16(encoding) && TStringGuards.isValid(strideA)) {
            state_0_.set($node, $state | 0b1000);
            return utf16Valid(a, arrayA, strideA, encoding, fromIndex, rawIndex);
        }
        if (TStringGuards.isUTF16(encoding) && TStringGuards.isBroken(strideA)) {
            state_0_.set($node, $state | 0b10000);
            return utf16Broken(a, arrayA, strideA, encoding, fromIndex, rawIndex);
        }
        if (TStringGuards.isUnsupportedEncoding(encoding)) {
            state_0_.set($node, $state | 0b100000);
            assert InlineSupport.validate($node, state_0_);
            return unsupported($node, a, arrayA, strideA, encoding, fromIndex, rawIndex, unsupportedValidProfile, broken);
        }
        // Reached only when the stride is not fixed width and the encoding and stride satisfy none
        // of the remaining guards.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null}, $node, a, arrayA, strideA, encoding, fromIndex, rawIndex);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
