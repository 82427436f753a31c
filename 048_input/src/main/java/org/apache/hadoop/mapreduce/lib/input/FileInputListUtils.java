/*
 * Lists the input files for a MapReduce job from a set of input dirs using one recursive listing.
 * With several dirs, their path components are built into a tree of Node objects, and the deepest
 * shared ancestor, found by walking single-child branches, becomes the listing root. Every entry
 * under that root is kept only if it passes the caller's filter and a filter built from the dirs,
 * and is not a directory. The dir filter accepts anything below a dir in recursive mode, and only
 * direct children otherwise.
 */
package org.apache.hadoop.mapreduce.lib.input;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.hadoop.mapreduce.JobContext;

public class FileInputListUtils {
  private static final Log LOG = LogFactory.getLog(FileInputListUtils.class);

  public static List<FileStatus> listStatusRecursively(JobContext job, Path[] dirs, PathFilter inputFilter, boolean inputDirRecursive) throws IOException {
    Path parent;

    // A single dir is its own listing root, so the tree is built only for other counts; an empty
    // array reaches dirs[0] in createHierarchy and throws.
    if (dirs.length == 1) {
      parent = dirs[0];
    } else {
      parent = getCommonParent(createHierarchy(dirs));
    }

    PathFilter validInputFilter = getValidInputFilter(dirs, inputDirRecursive);

    List<FileStatus> result = new ArrayList<FileStatus>();

    FileSystem fs = parent.getFileSystem(job.getConfiguration());
    // With recursive set to true, listFiles walks the whole subtree under parent, which can
    // include files outside every input dir; validInputFilter drops those.
    RemoteIterator<LocatedFileStatus> iter = fs.listFiles(parent, true);

    while (iter.hasNext()) {
      LocatedFileStatus stat = iter.next();
      if (inputFilter.accept(stat.getPath()) && validInputFilter.accept(stat.getPath()) && !stat.isDirectory()) {
        result.add(stat);
      }
    }

    return result;
  }

  public static PathFilter getValidInputFilter(final Path[] dirs, final boolean recursive) {
    return new PathFilter() {
      @Override
      public boolean accept(Path p) {
        if (recursive) {
          String strPath = p.toString();
          for (Path dir : dirs) {
            // Recursive mode keeps the dir itself and any path below it (a sibling such as
            // /data/ab is not under /data/a).
            String strDir = dir.toString();
            if (strPath.equals(strDir) || strPath.startsWith(strDir.endsWith("/") ? strDir : strDir + "/")) {
              return true;
            }
          }
        } else {
          // Non-recursive mode accepts only direct children: for /data/a/f the parent /data/a must
          // equal a dir, so /data/a/x/f is rejected.
          Path parent = p.getParent();

          for (Path dir : dirs) {
            if (dir.equals(parent)) {
              return true;
            }
          }
        }

        return false;
      }
    };
  }

  private static Path getRoot(Path in) {
    // Climbs getParent until isRoot; the string of this root is the prefix that createHierarchy
    // strips from every dir.
    for (; !in.isRoot(); ) {
      in = in.getParent();
    }

    return in;
  }

  public static Path getCommonParent(Node<String, Boolean> hierarchy) {
    // Example: for /x/y/p and /x/y/q, the root "/" descends through x and y to give "/x/y/", and
    // stops where y branches. If /x/y were itself an input dir, its true payload would stop the
    // descent there as well.
    StringBuilder sb = new StringBuilder(hierarchy.data);

    // descend while there is a single branch, stopping at a node that is itself an input dir
    while (hierarchy.getChildren().size() == 1 && !Boolean.TRUE.equals(hierarchy.getPayload())) {
      hierarchy = hierarchy.getChildren().values().iterator().next();
      sb.append(hierarchy.data).append("/");
    }

    return new Path(sb.toString());
  }

  private static Node<String, Boolean> createHierarchy(Path[] inputDirs) {
    long createHierarchy_start = System.currentTimeMillis();
    String root = getRoot(inputDirs[0]).toString();
    Node<String, Boolean> inputDirRoot = new Node<String, Boolean>(root, false);

    //build hierarchy
    for (Path inputDir : inputDirs) {
      // Strips the root prefix taken from the first dir, so all dirs must share that root; split
      // yields empty strings for leading or doubled slashes, which the loop skips.
      String inputStr = inputDir.toString().substring(root.length());
      String[] parts = inputStr.split("/");
      Node<String, Boolean> parent = inputDirRoot;

      for (String part : parts) {
        if (part == null || part.length() == 0) {
          continue;
        }

        // A repeated name returns the existing node, so shared prefixes merge into one branch.
        parent = parent.addChild(part, false);
      }

      // Marks the last node as an input dir; a dir equal to the root marks the root node itself.
      parent.setPayload(true);
    }

    LOG.info("DEBUG: createHierarchy elapse(ms): " + (System.currentTimeMillis() - createHierarchy_start));

    return inputDirRoot;
  }

  private static class Node<T, V> {
    private T data;
    private Map<T, Node<T, V>> children;
    private V payload;

    public Node(T data, V payload) {
      this.data = data;
      this.children = new HashMap<T, Node<T, V>>();
      this.payload = payload;
    }

    public Node<T, V> addChild(T child, V payload) {
      // An existing child is returned unchanged and the payload argument is ignored, so a true
      // mark set earlier is never reset to false.
      if (children.containsKey(child)) {
        return children.get(child);
      }

      Node<T, V> node = new Node<T, V>(child, payload);
      children.put(child, node);

      return node;
    }

    public V getPayload() {
      return payload;
    }

    public void setPayload(V payload) {
      this.payload = payload;
    }

    public boolean equals(Node<T, V> node) {
      return data.equals(node.data);
    }

    public Map<T, Node<T, V>> getChildren() {
      return children;
    }

    /**
     * Renders the subtree with each child on a new line behind a prefix whose length grows by two
     * per level, e.g. three characters for children of level 0 and five for level 1.
     */
    public String toString(int level) {
      StringBuilder sb = new StringBuilder(data.toString() + "," + payload);
      int length = level * 2 + 3;
      char tab[] = new char[length];
      tab[0] = '\n';
      tab[1] = '|';
      tab[2] = '_';
      for (int i = 2; i < length; i++) {
        tab[i] = '-';
      }

      for (Node<T, V> child : children.values()) {
        sb.append(tab).append(child.toString(level + 1));
      }

      return sb.toString();
    }

    public Node<T, V> getChild(T child) {
      return children.get(child);
    }
  }
}
