package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

/**
 * Generated method handles class to access objects of type
 * org.graalvm.polyglot.impl.AbstractPolyglotImpl.ThreadScope from module APIs.
 */
final class ModuleToUnnamedThreadScopeGen$Handles {

    final MethodHandle close_;

    ModuleToUnnamedThreadScopeGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
        // the types used in the target signatures are resolved through the lookup
        Class<?> AbstractPolyglotImpl_ThreadScope_ = lookup.findClass(AbstractPolyglotImpl.ThreadScope.class.getName());
        // close takes no arguments and returns void. A mismatch here throws and fails
        // initialization of ModuleToUnnamedThreadScopeGen.
        close_ = lookup.findVirtual(AbstractPolyglotImpl_ThreadScope_, "close",
                        MethodType.methodType(void.class, List.of()));
    }

}
