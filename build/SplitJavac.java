/*
 * Collects the .java files named on the command line, removes the output folder from the class
 * path, and compiles each file in its own javac task on a thread pool. It gathers one report per
 * file in sorted order and exits with status 1 if any file failed. compile drives each task step
 * by step, and a listener builds a Member on the first ENTER event. For a split file, completing
 * the outer class then runs the completer that Member swapped in. Otherwise, library members are
 * adopted while typeEnter keeps member entering off, and it is switched back on before the class
 * is completed. Analysis and generation run only after that.
 */
import com.sun.source.util.TaskEvent;
import com.sun.source.util.TaskListener;
import com.sun.tools.javac.api.JavacTaskImpl;
import com.sun.tools.javac.code.Symbol.ClassSymbol;
import com.sun.tools.javac.code.Symbol.Completer;
import com.sun.tools.javac.code.Symtab;
import com.sun.tools.javac.comp.TypeEnter;
import com.sun.tools.javac.util.Names;

import javax.lang.model.element.NestingKind;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step for classes that stand in for classes of the library jars and belong to a nest there.
 * <p>
 * A split file {@code A$B.java} holds the nested class B of the library class A, written as a top-level
 * class of its own. It replaces the library's A$B at run time only as the member B of A, in A's nest,
 * where A and A's other members reach its private members and it reaches theirs. javac makes a source
 * class A$B the member B when it reads A's class file; in one compilation of many such files that
 * happens at random points, and a file it happens to before its imports are read loses them, while the
 * class-file flags replace the source class's own. So each file is compiled in a task of its own
 * against the library jars, A is read right after the file is entered, and that reading is followed
 * up: the class keeps its own flags. A file that does not come out as a member fails the build.
 * <p>
 * A file {@code A.java} for a library class A whose nested classes stay in the jars (or come from
 * split files) gets them as members, so that its nest lists them as the library's A does. They are its
 * members before javac enters its fields and methods, whose types may name them.
 * <p>
 * In both cases the library's member classes of the compiled class become its members, so that
 * {@code A.B.C} names them.
 * <p>
 * {@code java --add-exports=jdk.compiler/com.sun.tools.javac.<api,code,comp,util>=ALL-UNNAMED
 * --add-opens=jdk.compiler/com.sun.tools.javac.comp=ALL-UNNAMED -cp <library jars>
 * SplitJavac.java <output folder> <source root> <folder or !file>...} compiles every {@code .java} file
 * under the folders (relative to the source root) except the files given with a leading {@code !}.
 */
public class SplitJavac {

    public static void main(String[] args) throws IOException {
        // Made absolute because the class path filter below compares it with each entry made
        // absolute; a relative spelling of the same folder would otherwise stay on the path.
        Path out = Paths.get(args[0]).toAbsolutePath();
        Path root = Paths.get(args[1]);
        List<Path> files = new ArrayList<>();
        List<Path> excluded = new ArrayList<>();
        // Every argument after the first two; with none, nothing is compiled and the summary
        // reports 0 compiled, 0 failed.
        for (String a : Arrays.asList(args).subList(2, args.length)) {
            if (a.startsWith("!")) {
                // Resolved like the walked paths so removeAll can match them by equality; the path
                // must be spelled as Files.walk yields it, for example without ./ segments.
                excluded.add(root.resolve(a.substring(1)));
            } else {
                // Files.walk on a single file yields just that file, so a file argument works as
                // well as a folder.
                try (Stream<Path> s = Files.walk(root.resolve(a))) {
                    // Sorted so reports come out in a stable order; a file reached through two
                    // overlapping folder arguments is added twice.
                    s.filter(p -> p.toString().endsWith(".java")).sorted().forEach(files::add);
                }
            }
        }
        files.removeAll(excluded);
        // the library jars only: none of our classes may stand in for a library class here
        String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                        .filter(e -> !Paths.get(e).toAbsolutePath().equals(out)).collect(Collectors.joining(File.pathSeparator));
        Files.createDirectories(out);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // An empty -sourcepath keeps javac from finding our other sources, so every type this file
        // uses comes from the library jars; -proc:none skips annotation processing.
        List<String> options = List.of("-d", out.toString(), "-cp", cp, "-sourcepath", "", "-implicit:none", "-proc:none",
                        "--release", "17", "-encoding", "UTF-8", "-nowarn");
        // the files are independent of each other: one task per file, side by side
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        List<Future<String>> results = new ArrayList<>();
        for (Path f : files) {
            results.add(pool.submit(() -> compile(javac, options, root, f)));
        }
        // Accepts no new tasks but lets the submitted ones finish, so the pool threads end and do
        // not keep the JVM alive.
        pool.shutdown();
        int failed = 0;
        // Read in submission order, so failures are printed in sorted file order whatever order
        // the tasks finish in.
        for (Future<String> r : results) {
            String problem;
            try {
                problem = r.get();
            } catch (InterruptedException | ExecutionException e) {
                // A task that threw outside compile's own catch, such as a failure before its try
                // block, still counts as one failure.
                problem = e.toString();
            }
            if (problem != null) {
                System.err.print(problem);
                failed++;
            }
        }
        // Example: 10 files with 2 failures prints 8 compiled, 2 failed.
        System.out.println("library classes: " + (files.size() - failed) + " compiled, " + failed + " failed");
        if (failed > 0) {
            // A nonzero exit status fails the build.
            System.exit(1);
        }
    }

    /** Compiles one file; returns null, or what went wrong. */
    static String compile(JavaCompiler javac, List<String> options, Path root, Path file) {
        String binaryName = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
        // A $ after the last dot lies in the simple name: a.A$B is split because 3 > 1, and a.A is
        // not because -1 > 1 is false.
        boolean split = binaryName.lastIndexOf('$') > binaryName.lastIndexOf('.');
        DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<>();
        StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8);
        JavacTaskImpl task = (JavacTaskImpl) javac.getTask(null, fm, diags, options, null, fm.getJavaFileObjects(file.toFile()));
        // A one-slot array, because the listener may only capture effectively final locals but
        // must store the Member.
        Member[] member = new Member[1];
        task.addTaskListener(new TaskListener() {
            @Override
            public void started(TaskEvent e) {
                // modules are set up, the file is not entered yet
                if (e.getKind() == TaskEvent.Kind.ENTER && member[0] == null) {
                    member[0] = new Member(task, fm, binaryName, split);
                    if (!split) {
                        // enter the class, but its members only once it has its library members
                        typeEnter(task, false);
                    }
                }
            }
        });
        String problem = null;
        try {
            // Parses and enters the file; the listener runs first, so self and outer are in the
            // symbol table before the source class is entered.
            task.enter();
            if (split) {
                // Reads A now, through the completer Member installed, so membership is settled
                // before analysis.
                member[0].outer.complete();
            } else {
                // Library members go in while member entering is still off, then it is switched on
                // and self is completed, so field and method types can name them.
                member[0].adoptMembers();
                typeEnter(task, true);
                member[0].self.complete();
            }
            // Names ending in $ and digits, such as a.A$1, are exempt; any other split class must
            // be a member by now.
            if (split && member[0].self.getNestingKind() != NestingKind.MEMBER && !binaryName.matches(".*\\$\\d+")) {
                problem = "did not become a member of " + member[0].outer;
            } else {
                task.analyze();
                // Class files are written only when analysis left no error diagnostics.
                if (diags.getDiagnostics().stream().noneMatch(d -> d.getKind() == Diagnostic.Kind.ERROR)) {
                    task.generate();
                }
            }
        } catch (RuntimeException | Error e) {
            // Catches javac crashes and exceptions thrown from the listener, Member or typeEnter,
            // failing this file alone.
            problem = "javac failed: " + e;
        }
        StringBuilder report = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics()) {
            if (d.getKind() == Diagnostic.Kind.ERROR) {
                report.append(d).append('\n');
                // Keeps an earlier message such as the membership failure and only adds the error
                // lines.
                problem = problem == null ? "compile errors" : problem;
            }
        }
        // A null result means success; otherwise the error lines come first, then one FAILED line
        // naming the file.
        return problem == null ? null : report.append("FAILED ").append(file).append(": ").append(problem).append('\n').toString();
    }

    /** Switches javac's entering of class members (and field types) on or off. */
    static void typeEnter(JavacTaskImpl task, boolean on) {
        try {
            // A private field of javac's TypeEnter, reachable only with the --add-opens option; a
            // missing field becomes IllegalStateException, which compile reports as a failure.
            Field enabled = TypeEnter.class.getDeclaredField("completionEnabled");
            enabled.setAccessible(true);
            // TypeEnter.instance is per context, so the switch affects only this task.
            enabled.setBoolean(TypeEnter.instance(task.getContext()), on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The compiled class, its library outer class (for a split file) and its library member classes. */
    static final class Member {
        /**
         * The same symbol javac fills from the source, entered early so the outer's completer can
         * save and restore its flags.
         */
        final ClassSymbol self;
        final ClassSymbol outer;
        /**
         * Direct nested classes of self found in the library jars; they are entered here but read
         * only in adoptMembers.
         */
        final List<ClassSymbol> members = new ArrayList<>();

        Member(JavacTaskImpl task, StandardJavaFileManager fm, String binaryName, boolean split) {
            Symtab syms = Symtab.instance(task.getContext());
            Names names = Names.instance(task.getContext());
            self = syms.enterClass(syms.unnamedModule, names.fromString(binaryName));
            try {
                // A class in the unnamed package has no dot, so substring throws and compile
                // reports the file as failed.
                String pkg = binaryName.substring(0, binaryName.lastIndexOf('.'));
                for (JavaFileObject c : fm.list(StandardLocation.CLASS_PATH, pkg, EnumSet.of(JavaFileObject.Kind.CLASS), false)) {
                    String n = fm.inferBinaryName(StandardLocation.CLASS_PATH, c);
                    // Direct members only: for a.A, a.A$B matches, a.A$B$C has another $ after the
                    // prefix, and a.AB lacks the $.
                    if (n.startsWith(binaryName + "$") && n.indexOf('$', binaryName.length() + 1) < 0) {
                        members.add(syms.enterClass(syms.unnamedModule, names.fromString(n)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (split) {
                // Cuts at the last $, so a.A$B gives a.A.
                outer = syms.enterClass(syms.unnamedModule, names.fromString(binaryName.substring(0, binaryName.lastIndexOf('$'))));
                Completer readOuter = outer.completer;
                outer.completer = sym -> {
                    // Saved before the original completer reads A and put back after it, so self
                    // keeps the flags of its source.
                    long flags = self.flags_field;
                    readOuter.complete(sym);
                    self.flags_field = flags;
                    // Runs after A is read, when self has become a member, so its own library
                    // members can be adopted too.
                    adoptMembers();
                };
            } else {
                outer = null;
            }
        }

        void adoptMembers() {
            for (ClassSymbol m : members) {
                // reading its class file makes it a member of self
                m.complete();
                // A member whose owner after reading is not self is completed but not entered.
                if (m.owner == self) {
                    // Entering it into self's scope makes names such as A.B.C resolve.
                    self.members().enter(m);
                }
            }
        }
    }
}
