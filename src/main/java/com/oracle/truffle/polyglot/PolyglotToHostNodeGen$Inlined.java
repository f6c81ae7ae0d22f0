/*
 * Runs the polyglot-to-host conversion as an inlined node whose mutable state lives in fields of
 * the inlining target node, not in this object. The constructor claims three target fields: a
 * 4-bit state word, a slot for the host language service and a Node slot. State bits 1 to 3 and
 * the Node slot go to a nested inlined to-host node. execute takes the fast path when state bit 0
 * and a cached host are both present; otherwise executeAndSpecialize caches the engine's host and
 * sets bit 0. Both paths end in doDefault.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

import java.lang.invoke.VarHandle;
import java.lang.reflect.Type;
import java.util.Objects;

import org.graalvm.polyglot.impl.AbstractPolyglotImpl;

@GeneratedBy(PolyglotToHostNode.class)
@DenyReplace
final class PolyglotToHostNodeGen$Inlined extends PolyglotToHostNode {

    private final InlineSupport.StateField state_0_;
    private final InlineSupport.ReferenceField<AbstractPolyglotImpl.AbstractHostLanguageService> host_;
    private final InlineSupport.ReferenceField<Node> toHostNode__field1_;
    private final Node toHostNode_;

    PolyglotToHostNodeGen$Inlined(InlineSupport.InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(PolyglotToHostNode.class);
        // Field index 0 with 4 bits: bit 0 marks doDefault active, and the remaining three bits
        // belong to the nested node.
        this.state_0_ = target.getState(0, 4);
        this.host_ = target.getReference(1, AbstractPolyglotImpl.AbstractHostLanguageService.class);
        this.toHostNode__field1_ = target.getReference(2, Node.class);
        // subUpdater(1, 3) exposes bits 1 to 3, so the nested node's updates can never touch bit
        // 0.
        this.toHostNode_ = PolyglotToHostNode.inlineToHost(InlineSupport.InlineTarget.create(Node.class, state_0_.subUpdater(1, 3), toHostNode__field1_));
    }

    @Override
    Object execute(Node inliningTarget, PolyglotLanguageContext context, Object value, Class<?> targetType, Type genericType) {
        if ((state_0_.get(inliningTarget) & 0b1) != 0 /* is-active doDefault(Node, PolyglotLanguageContext, Object, Class<>, Type, AbstractHostLanguageService, Node) */) {
            AbstractPolyglotImpl.AbstractHostLanguageService host = host_.get(inliningTarget);
            if (host != null) {
                assert InlineSupport.validate(inliningTarget, state_0_, toHostNode__field1_);
                return doDefault(inliningTarget, context, value, targetType, genericType, host, toHostNode_);
            }
        }
        // A miss invalidates compiled code before state changes, so compiled code never keeps
        // running on an outdated specialization.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(inliningTarget, context, value, targetType, genericType);
    }

    private Object executeAndSpecialize(Node inliningTarget, PolyglotLanguageContext context, Object value, Class<?> targetType, Type genericType) {
        int s = state_0_.get(inliningTarget);
        // The host comes from the context's engine; a null host throws a NullPointerException with
        // this message instead of being cached.
        AbstractPolyglotImpl.AbstractHostLanguageService host = Objects.requireNonNull((context.context.engine.host), "Specialization 'doDefault(Node, PolyglotLanguageContext, Object, Class<>, Type, AbstractHostLanguageService, Node)' cache 'host' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the host store before the state store, so a reader that sees bit 0 set also sees
        // the host.
        VarHandle.storeStoreFence();
        host_.set(inliningTarget, host);
        // OR-ing keeps the nested node's bits 1 to 3 intact.
        state_0_.set(inliningTarget, s | 0b1 /* add-active doDefault(Node, PolyglotLanguageContext, Object, Class<>, Type, AbstractHostLanguageService, Node) */);
        assert InlineSupport.validate(inliningTarget, state_0_, toHostNode__field1_);
        return doDefault(inliningTarget, context, value, targetType, genericType, host, toHostNode_);
    }

    @Override
    public boolean isAdoptable() {
        // Per-use state is held by the inlining target passed to execute, so this object is never
        // adopted as a child node.
        return false;
    }

}
