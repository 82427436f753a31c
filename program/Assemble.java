/*
 * Merges the source and resource trees of every part folder (three digits and an underscore) into
 * one output tree per kind: main, resources, test and test-resources. A list file names paths to
 * leave out; every other file is collected into a sorted map keyed by its path relative to its
 * source folder. A second copy of a key is an error unless it lies under META-INF/services, where
 * the copies are concatenated. sync then brings each output folder in line with its map.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Gathers the trees of all parts (NNN_part/src/...) into one tree per kind under the program's target folder, leaving
 * out the files named in not-built.txt. A class may be built once only; files of several parts under
 * META-INF/services are merged. Run by the build: java Assemble.java ROOT LIST OUT
 */
public class Assemble {
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        Set<String> left = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            // Only the first whitespace-separated word of a line is the path, relative to the
            // root, so the rest of the line may hold a note.
            String path = line.trim().split("\\s+")[0];
            // Blank lines and lines starting with # are skipped.
            if (!path.isEmpty() && !path.startsWith("#")) {
                // A listed path that is not an existing file stops the run, so a stale entry is
                // noticed at once.
                if (!Files.isRegularFile(root.resolve(path))) {
                    throw new IllegalStateException("not-built.txt names no file: " + path);
                }
                left.add(path);
            }
        }
        Path out = Paths.get(args[2]);
        // In each row the first entry is the output folder name and the rest are the source
        // folders feeding it, so the Java and Scala files of one part share one set of names.
        String[][] kinds = {{"main", "src/main/java", "src/main/scala"}, {"resources", "src/main/resources"},
            {"test", "src/test/java", "src/test/scala"}, {"test-resources", "src/test/resources"}};
        try (Stream<Path> parts = Files.list(root)) {
            // Sorting the part folders fixes the order in which they are read, which decides which
            // copy a merged services file lists first.
            Path[] partDirs = parts.filter(p -> p.getFileName().toString().matches("\\d{3}_.*")).sorted().toArray(Path[]::new);
            for (String[] kind : kinds) {
                Map<String, byte[]> files = new TreeMap<>();
                for (Path part : partDirs) {
                    for (String sub : Arrays.copyOfRange(kind, 1, kind.length)) {
                        gather(root, part.resolve(sub), left, files);
                    }
                }
                sync(out.resolve(kind[0]), files);
            }
        }
    }

    private static void gather(Path root, Path dir, Set<String> left, Map<String, byte[]> files) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // Excluded paths are matched against the file's path relative to the root, the
                // same form in which the list gives them.
                if (left.contains(root.relativize(file).toString())) {
                    continue;
                }
                // Keys are relative to the source folder, so the same class in two parts, or in
                // the java and scala folders of one part, collides here.
                String name = dir.relativize(file).toString();
                byte[] data = Files.readAllBytes(file);
                byte[] before = files.get(name);
                if (before == null) {
                    files.put(name, data);
                } else if (name.startsWith("META-INF/services/")) {
                    // Example: an earlier 'a.A\n\n' and a later 'b.B\n' become 'a.A\nb.B\n';
                    // trimming the first copy leaves exactly one line break between them.
                    String merged = new String(before, StandardCharsets.UTF_8).trim() + "\n" + new String(data, StandardCharsets.UTF_8);
                    files.put(name, merged.getBytes(StandardCharsets.UTF_8));
                } else {
                    throw new IllegalStateException(name + " stands twice; list one copy in not-built.txt: " + file);
                }
            }
        }
    }

    /** Writes what changed and deletes what is gone, so that incremental compiles see only real changes. */
    private static void sync(Path target, Map<String, byte[]> files) throws IOException {
        if (Files.isDirectory(target)) {
            try (Stream<Path> walk = Files.walk(target)) {
                for (Path old : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    if (!files.containsKey(target.relativize(old).toString())) {
                        // Only files are deleted; folders left empty remain.
                        Files.delete(old);
                    }
                }
            }
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Path to = target.resolve(file.getKey());
            // Files whose bytes already match are not rewritten, so their timestamps stay as they
            // were.
            if (!Files.isRegularFile(to) || !Arrays.equals(Files.readAllBytes(to), file.getValue())) {
                Files.createDirectories(to.getParent());
                Files.write(to, file.getValue());
            }
        }
    }
}
