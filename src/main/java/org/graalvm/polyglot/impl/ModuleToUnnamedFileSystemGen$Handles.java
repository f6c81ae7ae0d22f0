/*
 * Resolves, from one lookup, a method handle for each file-system operation that
 * ModuleToUnnamedFileSystemGen forwards, plus Object's equals, hashCode and toString. The
 * constructor first resolves two receiver classes by name. It then binds every handle with
 * findVirtual, so each handle takes the receiver as its first argument, followed by the method's
 * own parameters. All fields are final and are set only in the constructor, so a built instance
 * does not change afterwards.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ModuleToUnnamedFileSystemGen$Handles {
    /**
     * Each field is named after its target method plus an underscore. Its type is that method's
     * parameters with the receiver class put first; for example, checkAccess_ has type
     * (FileSystem, Path, Set, LinkOption[])void.
     */
    final MethodHandle checkAccess_;
    final MethodHandle copy_;
    final MethodHandle createDirectory_;
    final MethodHandle createLink_;
    final MethodHandle createSymbolicLink_;
    final MethodHandle delete_;
    final MethodHandle equals_;
    final MethodHandle getEncoding_;
    final MethodHandle getMimeType_;
    final MethodHandle getPathSeparator_;
    final MethodHandle getSeparator_;
    final MethodHandle getTempDirectory_;
    final MethodHandle hashCode_;
    final MethodHandle isSameFile_;
    final MethodHandle move_;
    final MethodHandle newByteChannel_;
    final MethodHandle newDirectoryStream_;
    final MethodHandle parsePath_;
    final MethodHandle parsePath1_;
    final MethodHandle readAttributes_;
    final MethodHandle readSymbolicLink_;
    final MethodHandle setAttribute_;
    final MethodHandle setCurrentWorkingDirectory_;
    final MethodHandle toAbsolutePath_;
    final MethodHandle toRealPath_;
    final MethodHandle toString_;

    /**
     * Any class or method that the lookup cannot find or access makes this throw a
     * ReflectiveOperationException, and the whole construction aborts.
     */
    ModuleToUnnamedFileSystemGen$Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            // The receiver class is resolved by name through the lookup rather than taken straight
            // from the class literal, so the handles bind to the class as the lookup sees it. Only
            // the name is read from the literal.
            Class bridge1 = lookup.findClass(org.graalvm.polyglot.io.FileSystem.class.getName());
            // Object is bound virtually, so equals, hashCode and toString run the receiver's own
            // overrides.
            Class bridge2 = lookup.findClass(java.lang.Object.class.getName());
            // Varargs parameters appear as array types, so a call passes the whole array as one
            // trailing argument. The java.* parameter classes are given as literals, since they
            // name the same classes under every loader.
            this.checkAccess_ = lookup.findVirtual(bridge1, "checkAccess", MethodType.methodType(Void.TYPE, List.of(Path.class, Set.class, LinkOption[].class)));
            this.copy_ = lookup.findVirtual(bridge1, "copy", MethodType.methodType(Void.TYPE, List.of(Path.class, Path.class, CopyOption[].class)));
            this.createDirectory_ = lookup.findVirtual(bridge1, "createDirectory", MethodType.methodType(Void.TYPE, List.of(Path.class, FileAttribute[].class)));
            this.createLink_ = lookup.findVirtual(bridge1, "createLink", MethodType.methodType(Void.TYPE, List.of(Path.class, Path.class)));
            this.createSymbolicLink_ = lookup.findVirtual(bridge1, "createSymbolicLink", MethodType.methodType(Void.TYPE, List.of(Path.class, Path.class, FileAttribute[].class)));
            this.delete_ = lookup.findVirtual(bridge1, "delete", MethodType.methodType(Void.TYPE, List.of(Path.class)));
            // Boolean.TYPE and Integer.TYPE denote primitive boolean and int, matching equals and
            // hashCode. The boxed classes would not match, and findVirtual would throw
            // NoSuchMethodException.
            this.equals_ = lookup.findVirtual(bridge2, "equals", MethodType.methodType(Boolean.TYPE, List.of(Object.class)));
            this.getEncoding_ = lookup.findVirtual(bridge1, "getEncoding", MethodType.methodType(Charset.class, List.of(Path.class)));
            this.getMimeType_ = lookup.findVirtual(bridge1, "getMimeType", MethodType.methodType(String.class, List.of(Path.class)));
            this.getPathSeparator_ = lookup.findVirtual(bridge1, "getPathSeparator", MethodType.methodType(String.class, List.of()));
            this.getSeparator_ = lookup.findVirtual(bridge1, "getSeparator", MethodType.methodType(String.class, List.of()));
            this.getTempDirectory_ = lookup.findVirtual(bridge1, "getTempDirectory", MethodType.methodType(Path.class, List.of()));
            this.hashCode_ = lookup.findVirtual(bridge2, "hashCode", MethodType.methodType(Integer.TYPE, List.of()));
            this.isSameFile_ = lookup.findVirtual(bridge1, "isSameFile", MethodType.methodType(Boolean.TYPE, List.of(Path.class, Path.class, LinkOption[].class)));
            this.move_ = lookup.findVirtual(bridge1, "move", MethodType.methodType(Void.TYPE, List.of(Path.class, Path.class, CopyOption[].class)));
            this.newByteChannel_ = lookup.findVirtual(bridge1, "newByteChannel", MethodType.methodType(SeekableByteChannel.class, List.of(Path.class, Set.class, FileAttribute[].class)));
            this.newDirectoryStream_ = lookup.findVirtual(bridge1, "newDirectoryStream", MethodType.methodType(DirectoryStream.class, List.of(Path.class, DirectoryStream.Filter.class)));
            // parsePath is overloaded. The parameter list selects the String version here and the
            // URI version for parsePath1_; the suffix only keeps the two fields apart.
            this.parsePath_ = lookup.findVirtual(bridge1, "parsePath", MethodType.methodType(Path.class, List.of(String.class)));
            this.parsePath1_ = lookup.findVirtual(bridge1, "parsePath", MethodType.methodType(Path.class, List.of(URI.class)));
            this.readAttributes_ = lookup.findVirtual(bridge1, "readAttributes", MethodType.methodType(Map.class, List.of(Path.class, String.class, LinkOption[].class)));
            this.readSymbolicLink_ = lookup.findVirtual(bridge1, "readSymbolicLink", MethodType.methodType(Path.class, List.of(Path.class)));
            this.setAttribute_ = lookup.findVirtual(bridge1, "setAttribute", MethodType.methodType(Void.TYPE, List.of(Path.class, String.class, Object.class, LinkOption[].class)));
            this.setCurrentWorkingDirectory_ = lookup.findVirtual(bridge1, "setCurrentWorkingDirectory", MethodType.methodType(Void.TYPE, List.of(Path.class)));
            this.toAbsolutePath_ = lookup.findVirtual(bridge1, "toAbsolutePath", MethodType.methodType(Path.class, List.of(Path.class)));
            this.toRealPath_ = lookup.findVirtual(bridge1, "toRealPath", MethodType.methodType(Path.class, List.of(Path.class, LinkOption[].class)));
            this.toString_ = lookup.findVirtual(bridge2, "toString", MethodType.methodType(String.class, List.of()));
        }
}
