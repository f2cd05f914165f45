/*
 * Turns the library archives that Maven fetched into class-path classes and aapt-ready resource
 * folders, then produces R sources and a resource package for tests. main works in a fixed order.
 * Its first pass over every AAR unpacks it, copies its jars' classes and gathers macros from all
 * main libraries, so the second pass can expand a macro that one library uses and another defines.
 * The second pass rewrites each library's res and picks the packages that need an R class. It also
 * records declared resource names, and only once every library has been seen are names declared
 * anywhere dropped from onlyNew. Last, aapt runs over all the folders, and the package path is
 * written where Robolectric looks for it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (pom.xml, generate-sources), with the JDK that runs Maven:
 * java tools/AndroidResources.java BASEDIR TARGETDIR
 *
 * 1. Unpacks each AAR that maven-dependency-plugin copied: its classes.jar and libs/*.jar go into
 *    target/classes (test-only AARs into target/test-classes), as Maven puts no AAR on a class path.
 * 2. Copies each library's res/ with the rewrites that Debian's aapt 1 needs (../shared/BUILD.md).
 * 3. Runs aapt over the app's res and the libraries': R sources into target/generated-sources/r and
 *    the resource package target/resources.ap_, which Robolectric loads through
 *    com/android/tools/test_config.properties on the test class path.
 */
public class AndroidResources {
    /**
     * aapt links against this file through -I; the path is fixed, so the build needs the framework
     * resources installed at exactly this place.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Their R classes are first-commit sources, so aapt must not write them. */
    static final Set<String> OWN_R = Set.of("androidx.cardview", "androidx.navigation.common");
    /**
     * Group 1 is the API level of a qualifier such as -v31 in "values-v31" or "drawable-v30-land";
     * the trailing (-|$) makes the number end where the qualifier ends.
     */
    static final Pattern QUALIFIER_API = Pattern.compile("-v(\\d+)(-|$)");

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder holding src/main, args[1] the Maven target folder.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path aarRoot = target.resolve("aar");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        // Membership is by file name: an AAR in aar/all that is also in aar/main goes on the main
        // class path and has its resources processed; every other one is treated as test-only.
        Set<String> mainNames = names(aarRoot.resolve("main"));

        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Map<String, String> macros = new HashMap<>();
        List<Path> unpacked = new ArrayList<>();
        for (String name : names(aarRoot.resolve("all"))) {
            boolean main = mainNames.contains(name);
            Path dir = aarRoot.resolve("unpacked").resolve(name);
            // The marker is created only after unzip finishes, so an unpack that was cut short is
            // redone on the next run; deleting the marker forces a fresh unpack.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aarRoot.resolve("all").resolve(name), dir);
                Files.createFile(dir.resolve(".done"));
            }
            // classes.jar is listed even when the AAR lacks it; the exists check below then skips
            // it, so an AAR with only resources adds no classes.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    // unzip replaces existing files, so a class in a later jar overwrites a
                    // same-named one from an earlier jar; AARs come in sorted file-name order.
                    unzip(jar, main ? classes : testClasses);
                }
            }
            // Test-only AARs contribute classes only; their resources never reach aapt.
            if (main && Files.isDirectory(dir.resolve("res"))) {
                unpacked.add(dir);
                // All main libraries share one macro map, so a later library's macro with the same
                // name replaces an earlier one's text.
                collectMacros(dir.resolve("res"), macros);
            }
        }

        Path fixedRoot = aarRoot.resolve("res");
        // The rewritten copies are rebuilt from scratch on each run, so a removed library leaves
        // nothing behind and hand edits to the copies are lost.
        deleteTree(fixedRoot);
        Set<String> declared = new HashSet<>();
        Map<String, String> onlyNew = new TreeMap<>();
        for (Path dir : unpacked) {
            Path out = fixedRoot.resolve(dir.getFileName());
            copyResources(dir.resolve("res"), out, macros, declared, onlyNew);
            resDirs.add(out);
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // A package named in OWN_R, or one whose classes never reference its own R, stays out
            // of --extra-packages, so aapt writes no R class for it.
            if (pkg != null && !OWN_R.contains(pkg) && usesOwnR(dir.resolve("classes.jar"), pkg)) {
                packages.add(pkg);
            }
        }
        // This runs only after every library is copied: a name declared in any kept folder, for
        // example a color in one AAR's values as well as its values-v31, needs no plain
        // declaration.
        declared.forEach(onlyNew::remove);
        Path neutral = Files.createDirectories(fixedRoot.resolve("neutral").resolve("values"));
        // The file is written even when onlyNew is empty, giving a resources element with no
        // entries.
        Files.writeString(neutral.resolve("neutral.xml"), neutralValues(onlyNew));
        resDirs.add(fixedRoot.resolve("neutral"));

        Path rDir = target.resolve("generated-sources").resolve("r");
        // Cleared first so that R sources for packages no longer listed do not linger.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // -f overwrites the package, -m makes package folders under -J, and --auto-add-overlay
        // lets later -S folders add resources rather than only override them; with several -S
        // folders aapt takes the first match, so the app's own res wins over the libraries'.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.add("--extra-packages");
        // aapt takes the packages colon-separated and writes an R class for each, with the app's
        // resource ids.
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build console; a non-zero exit stops before the
        // test config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        // The absolute path means the package must stay where aapt wrote it for Robolectric to
        // load it.
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + apk.toAbsolutePath() + "\n");
    }

    static Set<String> names(Path dir) throws IOException {
        // A missing folder gives an empty set; with no aar/main, for example, every AAR is treated
        // as test-only.
        if (!Files.isDirectory(dir)) {
            return new TreeSet<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar"))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Skipping jar manifests keeps them out of the classes folder that many jars are
                // unpacked into.
                if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) {
                    continue;
                }
                Path to = out.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves out, such as "../x", is skipped.
                if (!to.startsWith(out)) {
                    continue;
                }
                Files.createDirectories(to.getParent());
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // A plain text search: the first package="..." anywhere in the manifest wins, a manifest
        // without one gives null, and a missing manifest makes readString throw.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** True when the library's classes read fields of their own package's R. */
    static boolean usesOwnR(Path jar, String pkg) throws IOException {
        if (!Files.exists(jar)) {
            return false;
        }
        // A class that uses a field of a/b/R$string carries the internal name "a/b/R$string" in
        // its constant pool, so searching its bytes for "a/b/R$" finds a use of any nested R
        // class.
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Stops at the first matching class; readAllBytes reads only the current entry.
                if (e.getName().endsWith(".class") && indexOf(in.readAllBytes(), needle) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    static int indexOf(byte[] hay, byte[] needle) {
        // Returns -1 when needle is longer than hay, since the loop then never runs.
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static boolean tooNew(String folder) {
        Matcher m = QUALIFIER_API.matcher(folder);
        // Only levels 30 and up count: values-v31 is left out and values-v29 is kept, and a folder
        // with no -vN qualifier is never too new.
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        // Only macros written exactly as <macro name="x">text</macro> are found; the text may span
        // lines but may hold no '<'.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmlFiles(res)) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) {
                macros.put(m.group(1), m.group(2));
            }
        }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Walks the whole tree, -v30+ folders included, so macros defined only in folders that
            // copyResources leaves out are still collected.
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    /**
     * Copies res to out with aapt 1's rewrites; notes each values resource declared in a left-out
     * -v30+ folder (onlyNew) and each declared elsewhere (declared).
     */
    static void copyResources(Path res, Path out, Map<String, String> macros, Set<String> declared,
                              Map<String, String> onlyNew) throws IOException {
        // Group 1 is the tag and group 2 the name, which may come after other attributes; tags
        // such as <id> or <declare-styleable> are not matched.
        Pattern valueDecl = Pattern.compile("<(color|dimen|string|bool|integer|style|attr|item)\\s[^>]*?name=\"([^\"]+)\"[^>]*?(type=\"([^\"]+)\")?");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // res files sit one level down, so the parent's name is the qualified folder, for
                // example layout-land or values-v31.
                String folder = f.getParent().getFileName().toString();
                boolean values = folder.startsWith("values");
                if (tooNew(folder)) {
                    if (values) {
                        Matcher m = valueDecl.matcher(Files.readString(f));
                        while (m.find()) {
                            String type = m.group(1).equals("item") && m.group(4) != null ? m.group(4) : m.group(1);
                            onlyNew.put(m.group(2), type);
                        }
                    }
                    // Nothing from a -v30+ folder is copied, drawables and layouts included.
                    continue;
                }
                Path to = out.resolve(res.relativize(f));
                Files.createDirectories(to.getParent());
                if (!f.toString().endsWith(".xml")) {
                    // Files that are not XML, such as PNGs, are copied unchanged; Files.copy would
                    // fail on an existing target, which the earlier deleteTree of fixedRoot rules
                    // out.
                    Files.copy(f, to);
                    continue;
                }
                String text = Files.readString(f);
                // Macro definitions are dropped, and each @macro/name is replaced by that macro's
                // text from any main library; an unknown name stays as written, and
                // quoteReplacement keeps '$' or '\' in the text literal.
                text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                Matcher mref = Pattern.compile("@macro/([A-Za-z0-9_]+)").matcher(text);
                text = mref.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
                // This removes android:lStar attributes from every XML file, not just values.
                text = text.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                if (values) {
                    // <id name="x"/> becomes <item type="id" name="x"/>, and a bare <attr
                    // name="android:lStar"/> becomes a local float attr named android_lStar.
                    text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    text = text.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                    // Drops the format from an <attr> that names an android: attribute, whether
                    // format comes after or before name: <attr name="android:textSize"
                    // format="dimension"/> becomes <attr name="android:textSize"/>.
                    text = text.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                    // An exact-text replacement, so it applies only when the declaration is
                    // written exactly like this, spacing included.
                    text = text.replace("<dimen name=\"m3_fab_corner_size\">30%</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"m3_fab_corner_size\">30%</item>");
                    // Scans the rewritten text, so former <id> tags now count as declared <item>
                    // entries.
                    Matcher m = valueDecl.matcher(text);
                    while (m.find()) {
                        declared.add(m.group(2));
                    }
                } else if (folder.startsWith("layout")) {
                    // Every "@id/ reference in a layout becomes "@+id/, so aapt creates the id
                    // where it is used instead of needing a declaration elsewhere.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(to, text);
            }
        }
    }

    /** A plain declaration for each resource that only a left-out -v30+ folder declared. */
    static String neutralValues(Map<String, String> onlyNew) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // onlyNew is a TreeMap, so declarations come out in name order and the same input always
        // gives the same file; types outside these six cases, such as attr or item, get no
        // declaration.
        onlyNew.forEach((name, type) -> {
            switch (type) {
                case "color" -> b.append("<color name=\"").append(name).append("\">#ff808080</color>\n");
                case "dimen" -> b.append("<dimen name=\"").append(name).append("\">0dp</dimen>\n");
                case "bool" -> b.append("<bool name=\"").append(name).append("\">false</bool>\n");
                case "integer" -> b.append("<integer name=\"").append(name).append("\">0</integer>\n");
                case "string" -> b.append("<string name=\"").append(name).append("\"></string>\n");
                case "style" -> b.append("<style name=\"").append(name).append("\"/>\n");
                default -> { }
            }
        });
        return b.append("</resources>\n").toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse path order puts every file before the folder that holds it, so each
                // folder is empty by the time it is deleted.
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }
}
