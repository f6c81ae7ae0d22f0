/*
 * Wraps an untyped receiver and presents it as a file system. Each public method forwards its
 * arguments unchanged to the matching handle in the shared Handles instance and casts the result
 * to its declared return type. Whatever the target throws is rethrown as is. The handles are built
 * once, in the static initializer, from the lookup that methodHandleLookup returns; every instance
 * shares them and adds only its own receiver. equals, hashCode and toString are forwarded too, so
 * a wrapper compares, hashes and prints the way its receiver does.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.Objects;

final class ModuleToUnnamedFileSystemGen extends ModuleToUnnamedBridge.ModuleToUnnamedFileSystem {

    /**
     * Written only by the static initializer and read by every forwarding method of every
     * instance.
     */
    private static ModuleToUnnamedFileSystemGen$Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        // If the lookup is null, no handles are built and HANDLES stays null. Every method reads
        // HANDLES first, so instances can only forward calls when a lookup existed at class
        // initialization.
        if (lookup != null) {
            try {
                HANDLES = new ModuleToUnnamedFileSystemGen$Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // InternalError is an Error, so it leaves the static initializer as is. Class
                // initialization then fails, and later uses of this class get
                // NoClassDefFoundError.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    /**
     * Held as Object here; it is cast to the handle's receiver class only when a handle is
     * invoked.
     */
    final Object receiver;

    public ModuleToUnnamedFileSystemGen(Object receiver) {
        // Only null is rejected here, with NullPointerException. A receiver of the wrong class is
        // noticed only at its first call, as a ClassCastException from invoke.
        this.receiver = Objects.requireNonNull(receiver);
    }

    public void checkAccess(java.nio.file.Path path, java.util.Set<? extends java.nio.file.AccessMode> modes, java.nio.file.LinkOption... linkOptions) {
        try {
            // invoke adapts the call site's types (Object receiver, varargs array as one argument,
            // void result) to the handle's type with reference casts. Any exception the target
            // throws, checked or not, reaches the catch as a Throwable.
            HANDLES.checkAccess_.invoke(receiver, path, modes, linkOptions);
        } catch (Throwable t) {
            // handleException never returns normally. It is declared to return RuntimeException
            // only so that this throw statement ends the method for the compiler.
            throw handleException(t);
        }
    }

    public void copy(java.nio.file.Path source, java.nio.file.Path target, java.nio.file.CopyOption... options) {
        try {
            HANDLES.copy_.invoke(receiver, source, target, options);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void createDirectory(java.nio.file.Path path, java.nio.file.attribute.FileAttribute<?>... attrs) {
        try {
            HANDLES.createDirectory_.invoke(receiver, path, attrs);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void createLink(java.nio.file.Path link, java.nio.file.Path existing) {
        try {
            HANDLES.createLink_.invoke(receiver, link, existing);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void createSymbolicLink(java.nio.file.Path link, java.nio.file.Path target, java.nio.file.attribute.FileAttribute<?>... attrs) {
        try {
            HANDLES.createSymbolicLink_.invoke(receiver, link, target, attrs);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void delete(java.nio.file.Path path) {
        try {
            HANDLES.delete_.invoke(receiver, path);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public boolean equals(Object obj) {
        try {
            // The (boolean) cast makes the call site's return type primitive boolean, which
            // matches the handle exactly, so no boxing step is inserted.
            return (boolean) HANDLES.equals_.invoke(receiver, obj);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.charset.Charset getEncoding(java.nio.file.Path path) {
        try {
            return (java.nio.charset.Charset) HANDLES.getEncoding_.invoke(receiver, path);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public String getMimeType(java.nio.file.Path path) {
        try {
            return (String) HANDLES.getMimeType_.invoke(receiver, path);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public String getPathSeparator() {
        try {
            return (String) HANDLES.getPathSeparator_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public String getSeparator() {
        try {
            return (String) HANDLES.getSeparator_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.Path getTempDirectory() {
        try {
            return (java.nio.file.Path) HANDLES.getTempDirectory_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public int hashCode() {
        try {
            return (int) HANDLES.hashCode_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public boolean isSameFile(java.nio.file.Path path1, java.nio.file.Path path2, java.nio.file.LinkOption... options) {
        try {
            return (boolean) HANDLES.isSameFile_.invoke(receiver, path1, path2, options);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void move(java.nio.file.Path source, java.nio.file.Path target, java.nio.file.CopyOption... options) {
        try {
            HANDLES.move_.invoke(receiver, source, target, options);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.channels.SeekableByteChannel newByteChannel(java.nio.file.Path path, java.util.Set<? extends java.nio.file.OpenOption> options, java.nio.file.attribute.FileAttribute<?>... attrs) {
        try {
            return (java.nio.channels.SeekableByteChannel) HANDLES.newByteChannel_.invoke(receiver, path, options, attrs);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.DirectoryStream<java.nio.file.Path> newDirectoryStream(java.nio.file.Path dir, java.nio.file.DirectoryStream.Filter<? super java.nio.file.Path> filter) {
        try {
            // After erasure the cast only checks that the result is a DirectoryStream; its element
            // type is not checked.
            return (java.nio.file.DirectoryStream<java.nio.file.Path>) HANDLES.newDirectoryStream_.invoke(receiver, dir, filter);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.Path parsePath(String path) {
        try {
            return (java.nio.file.Path) HANDLES.parsePath_.invoke(receiver, path);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.Path parsePath(java.net.URI uri) {
        try {
            // The argument's static type picks which overload of this class runs, and each
            // overload calls its own handle.
            return (java.nio.file.Path) HANDLES.parsePath1_.invoke(receiver, uri);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public Map<String, Object> readAttributes(java.nio.file.Path path, String attributes, java.nio.file.LinkOption... options) {
        try {
            return (Map<String, Object>) HANDLES.readAttributes_.invoke(receiver, path, attributes, options);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.Path readSymbolicLink(java.nio.file.Path link) {
        try {
            return (java.nio.file.Path) HANDLES.readSymbolicLink_.invoke(receiver, link);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void setAttribute(java.nio.file.Path path, String attribute, Object value, java.nio.file.LinkOption... options) {
        try {
            // value is Object in the handle type as well, so it is forwarded without any cast.
            HANDLES.setAttribute_.invoke(receiver, path, attribute, value, options);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public void setCurrentWorkingDirectory(java.nio.file.Path currentWorkingDirectory) {
        try {
            HANDLES.setCurrentWorkingDirectory_.invoke(receiver, currentWorkingDirectory);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.Path toAbsolutePath(java.nio.file.Path path) {
        try {
            return (java.nio.file.Path) HANDLES.toAbsolutePath_.invoke(receiver, path);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public java.nio.file.Path toRealPath(java.nio.file.Path path, java.nio.file.LinkOption... options) {
        try {
            return (java.nio.file.Path) HANDLES.toRealPath_.invoke(receiver, path, options);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    public String toString() {
        try {
            return (String) HANDLES.toString_.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    // Rethrows any throwable unchecked, preserving its original type.
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        // The cast to T is unchecked and erased, so t is thrown unchanged. At each call site the
        // compiler infers T as RuntimeException, so the callers need no throws clause.
        throw (T) t;
    }
}
