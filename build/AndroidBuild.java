// The Android part of the Maven build: puts the classes of each AAR on the class path, links the
// resources with aapt2 (R for the app and for each library) and writes Robolectric's test config.
// Run by exec-maven-plugin as `java build/AndroidBuild.java <basedir> <target>`.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Every step is a static method that main calls in a fixed order: it unpacks the AARs, compiles
 * and links the resources, reads the linked symbols, writes the library R classes and then writes
 * the test config.
 */
public class AndroidBuild {
    /**
     * The app's R package. It is passed to aapt2 as the custom package and seeds the written set,
     * so no library R replaces it. It is also recorded in the test config.
     */
    static final String PACKAGE = "co.telravik.sessions";

    public static void main(String[] args) throws Exception {
        // main reads four arguments: the base directory, the target directory, the app's res
        // directory and the manifest. Each is made absolute before it goes to aapt2 or into the
        // config.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path res = Paths.get(args[2]).toAbsolutePath(), manifest = Paths.get(args[3]).toAbsolutePath();
        Path resRoot = target.resolve("aar-res");
        // The map is keyed by AAR name, so libraries are compiled and linked in name order. A test
        // AAR with the same name as a main one shares that AAR's directory and replaces its entry.
        Map<String, Path> libraries = new TreeMap<>();
        for (String scope : new String[] {"main", "test"}) {
            Path dir = target.resolve("aar").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            // Main AAR classes go to target/classes and test AAR classes to target/test-classes,
            // which puts them on that scope's class path.
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    // "lib-1.0.aar" becomes "lib-1.0", which names its unpack directory and its
                    // compiled zip.
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path out = resRoot.resolve(name);
                    unpack(aar, classes, out);
                    // An AAR that lacks res/ or R.txt still contributes its classes but takes no
                    // part in linking.
                    if (Files.isDirectory(out.resolve("res")) && Files.exists(out.resolve("R.txt"))) libraries.put(name, out);
                }
            }
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // aapt2 assigns type ids in name order (anim 0x01), which the numeric ids in the code need.
        Path flat = target.resolve("aapt2");
        Files.createDirectories(flat);
        // --auto-add-overlay lets each -R zip add resources that no earlier one declared. The
        // R.txt written here is read back below for the final ids.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay", "--min-sdk-version", "21",
                "--manifest", manifest.toString(), "-I", target.resolve("framework.jar").toString(),
                "--java", gen.toString(), "--custom-package", PACKAGE, "-o", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.resolve("R.txt").toString()));
        for (Path library : libraries.values()) {
            Path zip = flat.resolve(library.getFileName() + ".zip");
            // A library zip is reused whenever it exists, and only removing target/aapt2 makes it
            // compile again.
            if (!Files.exists(zip)) run("aapt2", "compile", "--dir", library.resolve("res").toString(), "-o", zip.toString());
            link.addAll(List.of("-R", zip.toString()));
        }
        Path app = flat.resolve("app.zip");
        run("aapt2", "compile", "--dir", res.toString(), "-o", app.toString());
        // The app's zip is added last so that, under aapt2's overlay order, the app's resources
        // win over library resources of the same name.
        link.addAll(List.of("-R", app.toString()));
        run(link.toArray(new String[0]));
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // Each line splits into at most four parts. "int anim fade_in 0x7f010000" gives the
            // key "anim fade_in" and the value "0x7f010000". An int[] line keeps its whole brace
            // list as the value.
            String[] parts = line.split(" ", 4);
            ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        // Each package gets one R. The first library in name order with a given package writes it,
        // and a library whose manifest names PACKAGE or no package writes none.
        Set<String> written = new HashSet<>(Set.of(PACKAGE));
        for (Path library : libraries.values()) {
            String pkg = manifestPackage(library.resolve("AndroidManifest.xml"));
            if (pkg != null && written.add(pkg)) writeR(pkg, library.resolve("R.txt"), ids, gen);
        }
        // Placing the file under test-classes puts it on the test class path as
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + PACKAGE + "\n");
    }

    static void run(String... command) throws IOException, InterruptedException {
        // The child process shares this process's console. A nonzero exit ends the build with a
        // message such as "aapt2 link failed".
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException(command[0] + " " + command[1] + " failed");
    }

    /** Copies an AAR's classes (and libs/*.jar) into classes, and its res/, R.txt and manifest into out. */
    static void unpack(Path aar, Path classes, Path out) throws IOException {
        // Unpacking is skipped when the stamp is at least as new as the AAR and the classes
        // directory still exists, so a deleted classes directory forces a fresh copy.
        Path stamp = out.resolve(".unpacked");
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
                && Files.isDirectory(classes)) return;
        // Resource XML is held until the whole AAR has been read, because a macro may be defined
        // in a file that comes after one that uses it. Insertion order keeps the zip's order.
        Map<String, String> xmls = new LinkedHashMap<>();
        Map<String, String> macros = new HashMap<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                            String n = e.getName();
                            // Module descriptors and jar signature and manifest files are kept out
                            // of the shared classes directory. For any other path that appears in
                            // two jars, the last jar copied wins.
                            if (e.isDirectory() || n.equals("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA|MF)")) continue;
                            Path file = classes.resolve(n);
                            Files.createDirectories(file.getParent());
                            Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (name.startsWith("res/") && name.endsWith(".xml")) {
                    String xml = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    // Only a macro with a plain text body is captured: <macro
                    // name="m">@dimen/x</macro> stores m as "@dimen/x". A later definition of the
                    // same name replaces it.
                    Matcher macro = Pattern.compile("<macro name=\"([^\"]*)\">([^<]*)</macro>").matcher(xml);
                    while (macro.find()) macros.put(macro.group(1), macro.group(2).trim());
                    xmls.put(name, xml);
                } else if (name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                    Path file = out.resolve(name);
                    Files.createDirectories(file.getParent());
                    Files.write(file, zip.getInputStream(entry).readAllBytes());
                }
            }
        }
        for (Map.Entry<String, String> xml : xmls.entrySet()) {
            String text = xml.getValue();
            // Up to four passes resolve macros that point to other macros. With a as "@macro/b"
            // and b as "@color/x", "@macro/a" becomes "@color/x" after two passes. Unknown names
            // stay as written.
            for (int i = 0; i < 4 && text.contains("@macro/"); i++) {
                Matcher use = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (use.find()) use.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(use.group(1), use.group())));
                text = use.appendTail(sb).toString();
            }
            Path file = out.resolve(xml.getKey());
            Files.createDirectories(file.getParent());
            Files.writeString(file, forAapt1(xml.getKey(), text));
        }
        Files.createDirectories(out);
        // The stamp is written last, so an unpack that throws leaves no stamp and is repeated on
        // the next run.
        Files.writeString(stamp, "");
    }

    /** Rewrites the newer resource constructs that Debian's aapt2 rejects. */
    static String forAapt1(String name, String xml) {
        // The prefix also covers qualified folders such as values-v21. Every other file skips to
        // the two checks below.
        if (name.startsWith("res/values")) {
            xml = xml.replaceAll("(?s)<macro[^>]*?/>|<macro[^>]*>.*?</macro>", "");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
            xml = xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            // This runs before the next rule: "50%" turns into "50dp", which no longer matches a
            // bare number there.
            xml = xml.replaceAll("(<dimen name=\"[^\"]*\">[0-9.]+)%</dimen>", "$1dp</dimen>");
            // A unit-less dimen such as <dimen name="r">0.5</dimen> becomes <item name="r"
            // format="float" type="dimen">0.5</item>.
            xml = xml.replaceAll("<dimen name=\"([^\"]*)\">(-?[0-9.]+)</dimen>", "<item name=\"$1\" format=\"float\" type=\"dimen\">$2</item>");
            xml = xml.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            Matcher styleable = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
            StringBuilder out = new StringBuilder();
            while (styleable.find()) {
                // The set is reset for each block, so an android: attribute may appear once in
                // each styleable. A repeat inside one block is removed together with its leading
                // whitespace.
                Set<String> seen = new HashSet<>();
                Matcher attr = Pattern.compile("\\s*<attr name=\"(android:[^\"]*)\"[^>]*/>").matcher(styleable.group());
                StringBuilder block = new StringBuilder();
                while (attr.find()) attr.appendReplacement(block, seen.add(attr.group(1)) ? Matcher.quoteReplacement(attr.group()) : "");
                attr.appendTail(block);
                styleable.appendReplacement(out, Matcher.quoteReplacement(block.toString()));
            }
            return styleable.appendTail(out).toString();
        }
        // Any such non-values file, whatever its kind, is replaced whole by an empty shape.
        if (xml.contains("aapt:attr")) {
            return "<shape xmlns:android=\"http://schemas.android.com/apk/res/android\"/>\n";
        }
        // Each quoted @id/ reference becomes @+id/, so the id is created where it is referenced.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // This is a plain regex on the text, so the first package="..." anywhere in the file wins.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Writes a library's R class with the final ids of the app's link. */
    static void writeR(String pkg, Path symbols, Map<String, String> ids, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(symbols)) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            // Library symbols that are absent from the app's link are left out of the library's R.
            String value = ids.get(parts[1] + " " + parts[2]);
            if (value == null) continue;
            // Given the library line "int string title 0x7f0f0001" and an ids value of 0x7f120020,
            // class string gets "public static final int title = 0x7f120020;". int[] values are
            // prefixed with "new int[]".
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("        public static final ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(parts[0].equals("int[]") ? "new int[]" + value : value).append(";\n");
        }
        StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> r.append("    public static final class ").append(type).append(" {\n").append(fields).append("    }\n"));
        // Package "com.example.lib" is written to gen/com/example/lib/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, r.append("}\n").toString());
    }
}
