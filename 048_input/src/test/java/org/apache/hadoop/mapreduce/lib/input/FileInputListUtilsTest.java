/*
 * Lays out files under a temporary directory with write, lists chosen subdirectories through
 * FileInputListUtils.listStatusRecursively with a filter that drops _SUCCESS, and compares the
 * root-relative paths. write has to run before list because it sets the qualified root that list
 * builds its input paths from and strips from the results.
 */
package org.apache.hadoop.mapreduce.lib.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.hadoop.mapreduce.Job;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: one listing of several input dirs on the local file system, filtered back to those dirs. */
class FileInputListUtilsTest {

  @TempDir java.nio.file.Path tmp;

  /**
   * Drops marker files by exact name, so only the _SUCCESS entries are left out.
   */
  private final PathFilter noSuccess = p -> !p.getName().equals("_SUCCESS");

  private Path root;

  /**
   * Strips the root prefix and collects the paths into a sorted set, so the assertions do not
   * depend on listing order or duplicates.
   */
  private TreeSet<String> list(boolean recursive, String... dirs) throws IOException {
    Path[] paths = new Path[dirs.length];
    for (int i = 0; i < dirs.length; i++) {
      paths[i] = new Path(root, dirs[i]);
    }
    List<FileStatus> files =
        FileInputListUtils.listStatusRecursively(Job.getInstance(new Configuration()), paths, noSuccess, recursive);
    String prefix = root.toString() + "/";
    return files.stream().map(s -> s.getPath().toString().substring(prefix.length()))
        .collect(Collectors.toCollection(TreeSet::new));
  }

  private void write(String... files) throws IOException {
    // Qualifying the temp path gives it the same scheme as the listed statuses, so the prefix
    // string in list matches their path strings.
    root = FileSystem.getLocal(new Configuration()).makeQualified(new Path(tmp.toString()));
    for (String f : files) {
      java.nio.file.Path p = tmp.resolve(f);
      Files.createDirectories(p.getParent());
      Files.write(p, f.getBytes());
    }
  }

  @Test
  void listsFilesOfExactlyTheRequestedDirs() throws IOException {
    // ab/f4 shares the text prefix "a" but lies in another directory, and c/f5 is under a
    // directory nobody asked for; neither may be listed.
    write("a/f1", "a/_SUCCESS", "a/sub/f2", "b/f3", "ab/f4", "c/f5");

    assertEquals(new TreeSet<>(Arrays.asList("a/f1", "a/sub/f2", "b/f3")), list(true, "a", "b"));
    // Without recursion, a/sub/f2 drops out, while the direct files of a and b remain.
    assertEquals(new TreeSet<>(Arrays.asList("a/f1", "b/f3")), list(false, "a", "b"));
  }

  @Test
  void nestedInputDirsListFromTheOuterDir() throws IOException {
    write("x/a/f1", "x/a/sub/f2", "x/a/sub/deep/f3", "x/b/f4");

    // the common parent stops at x/a, which is itself an input dir, so x/a/f1 is still listed
    assertEquals(new TreeSet<>(Arrays.asList("x/a/f1", "x/a/sub/f2")), list(false, "x/a", "x/a/sub"));
  }
}
