/*
 * Registers the JavaScript language with the Truffle runtime. The annotations declare its id "js",
 * the MIME types it reads, a shared context policy, a dependency on the "regex" language, its
 * sandbox policy and the instrumentation tags its nodes may carry. The overridden methods give the
 * runtime the language class by name, build new instances, and supply one file type detector. No
 * services or internal resources are offered.
 */
package com.oracle.truffle.js.lang;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.debug.DebuggerTags;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.instrumentation.ProvidedTags;
import com.oracle.truffle.api.instrumentation.StandardTags;
import com.oracle.truffle.api.provider.TruffleLanguageProvider;
import com.oracle.truffle.js.nodes.instrumentation.JSTags;

import java.util.Collection;
import java.util.List;

import org.graalvm.polyglot.SandboxPolicy;

/**
 * With ContextPolicy.SHARED, one language instance may serve several contexts.
 * SandboxPolicy.UNTRUSTED is the strictest sandbox level, so the language declares that it can run
 * under any sandbox policy.
 */
@GeneratedBy(JavaScriptLanguage.class)
@TruffleLanguage.Registration(id = "js", //
                implementationName = "GraalVM JavaScript", //
                name = "JavaScript", //
                defaultMimeType = "application/javascript", //
                characterMimeTypes = {"application/javascript", "text/javascript",
                                      "application/javascript+module"}, //
                contextPolicy = TruffleLanguage.ContextPolicy.SHARED, //
                dependentLanguages = "regex", //
                sandbox = SandboxPolicy.UNTRUSTED, //
                website = "https://www.graalvm.org/javascript/")
@ProvidedTags({StandardTags.StatementTag.class, StandardTags.RootTag.class, StandardTags.RootBodyTag.class, //
                StandardTags.ExpressionTag.class, StandardTags.CallTag.class, //
                StandardTags.ReadVariableTag.class, StandardTags.WriteVariableTag.class, //
                StandardTags.TryBlockTag.class, DebuggerTags.AlwaysHalt.class, //
                JSTags.ObjectAllocationTag.class, JSTags.BinaryOperationTag.class, JSTags.UnaryOperationTag.class, //
                JSTags.WriteVariableTag.class, JSTags.ReadElementTag.class, JSTags.WriteElementTag.class, //
                JSTags.ReadPropertyTag.class, JSTags.WritePropertyTag.class, JSTags.ReadVariableTag.class, //
                JSTags.LiteralTag.class, JSTags.FunctionCallTag.class, JSTags.BuiltinRootTag.class, //
                JSTags.EvalCallTag.class, JSTags.ControlFlowRootTag.class, //
                JSTags.ControlFlowBlockTag.class, JSTags.ControlFlowBranchTag.class, //
                JSTags.DeclareTag.class, JSTags.InputNodeTag.class})
public final class JavaScriptLanguageProvider extends TruffleLanguageProvider {
    @Override
    protected String getLanguageClassName() {
        // This name must stay in step with the class that create() instantiates, because the
        // runtime receives the language class only as this string.
        return "com.oracle.truffle.js.lang.JavaScriptLanguage";
    }

    @Override
    protected Object create() {
        // A fresh instance is returned on each call, and the runtime decides how many it needs.
        return new JavaScriptLanguage();
    }

    @Override
    protected Collection<String> getServicesClassNames() {
        // An empty list means the language registers no service classes.
        return List.of();
    }

    @Override
    protected List<?> createFileTypeDetectors() {
        // The detector is handed back inside a List<?>, so callers receive it untyped.
        return List.of(new JSFileTypeDetector());
    }

    @Override
    protected List<String> getInternalResourceIds() {
        // No internal resource ids are listed, so createInternalResource has no valid input.
        return List.of();
    }

    @Override
    protected Object createInternalResource(String resourceId) {
        // Because getInternalResourceIds is empty, every id that reaches this method is
        // unsupported and the call always throws.
        throw new IllegalArgumentException(String.format("Unsupported internal resource id %s, supported ids are ", resourceId));
    }
}
