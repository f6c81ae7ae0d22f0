/*
 * Lets a delegate object from the lookup side be used as this side's ByteSequence by forwarding
 * each method, equals, hashCode and toString included, through a static table of method handles
 * built once at class initialization. Results of JDK types such as IntStream, String and byte[]
 * are returned as given, while the ByteSequence from subSequence is passed through
 * fromByteSequence before it is returned. Exceptions from the delegate are rethrown unchanged.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Objects;
import java.util.stream.IntStream;

import org.graalvm.polyglot.io.ByteSequence;

final class UnnamedToModuleByteSequenceGen extends UnnamedToModuleBridge.UnnamedToModuleByteSequence {
    final Object receiver;
    private static UnnamedToModuleByteSequenceGen$Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new UnnamedToModuleByteSequenceGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }
    public UnnamedToModuleByteSequenceGen(Object delegate) {
        this.receiver = Objects.requireNonNull(delegate);
    }

    @Override
    public byte byteAt(int arg0) {
        try {
            // Index checks, and any exception for a bad index, come from the delegate's byteAt.
            byte res = (byte) HANDLES.byteAt_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public IntStream bytes() {
        try {
            IntStream res = (IntStream) HANDLES.bytes_.invoke(receiver);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public boolean equals(Object arg0) {
        try {
            // arg0 is passed to the delegate unchanged, so the delegate's equals decides the
            // result.
            boolean res = (boolean) HANDLES.equals_.invoke(receiver, arg0);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public int hashCode() {
        try {
            int res = (int) HANDLES.hashCode_.invoke(receiver);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public int length() {
        try {
            int res = (int) HANDLES.length_.invoke(receiver);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public ByteSequence subSequence(int arg0, int arg1) {
        try {
            // The handle returns an object of the lookup side's ByteSequence type, so it is
            // converted with fromByteSequence rather than cast to this side's type.
            ByteSequence res = UnnamedToModuleBridge.UnnamedToModuleByteSequence.fromByteSequence(HANDLES.subSequence_.invoke(receiver, arg0, arg1));
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public byte[] toByteArray() {
        try {
            // The array is whatever the delegate's toByteArray returns.
            byte[] res = (byte[]) HANDLES.toByteArray_.invoke(receiver);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    @Override
    public String toString() {
        try {
            String res = (String) HANDLES.toString_.invoke(receiver);
            return res;
        } catch (Throwable e_) {
            throw handleException_(e_);
        }
    }

    // Rethrows any throwable without wrapping it, checked or not.
    private static <T extends Throwable> RuntimeException handleException_(Throwable e) throws T {
        // Because T is inferred as RuntimeException and the cast is erased, the original throwable
        // leaves unwrapped.
        throw (T) e;
    }

}
