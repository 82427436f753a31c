/*
 * Wraps a Lucene Directory so that names containing vecdir or veccdir, which point into
 * subdirectories of the index directory, are stored without a codec footer and read back with a
 * synthesized one; all other names go straight to the wrapped directory. VectorFSIndexOutput holds
 * the trailing footer bytes in SimpleByteQueue and folds them into its CRC32 instead of writing
 * them, and VectorFSIndexInput appends a footer built from the CRC32 of what it read.
 * PVGraphProcess keeps scalar_bak copies of scalar files when cross-segment mode is off. Static
 * helpers back up and prune cross-segment directories per generation.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.store;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.codecs.CodecUtil;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.BufferedChecksumIndexInput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.ChecksumIndexInput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.Directory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.FSDirectory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.FilterDirectory;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IOContext;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IndexInput;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.store.IndexOutput;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.io.FileSystemUtils;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.common.util.set.Sets;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.core.internal.io.IOUtils;
import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.index.IndexSettings;
import org.apache.logging.log4j.Logger;

/**
 * Vector files are recognised purely by a substring in their relative path, so one name like
 * "_0.vecdir/scalar/f" is a file inside a directory tree, not a flat index file.
 */
public final class VectorDirectoryWrapper extends FilterDirectory {
    private static final String VECTOR_VECDIR_SUFFIX = "vecdir";
    private static final String VECTOR_VECCDIR_SUFFIX = "veccdir";
    /**
     * Names starting with this prefix are temporary recovery files; after renaming one into place,
     * its emptied top-level directory is removed.
     */
    private static final String RECOVERY_DIR_PRERIX = "recovery.";
    /**
     * Per-segment names start with "_", so a vecdir component without it marks a cross-segment
     * directory.
     */
    private static final String SEGMENT_FILES_PREFIX = "_";
    /**
     * Backup directory nested inside a scalar directory, e.g. "_0.vecdir/scalar/f" is backed up as
     * "_0.vecdir/scalar/scalar_bak/f".
     */
    private static final String PVGRAPH_BAK_DIR = "scalar_bak";

    protected final Logger logger;
    /**
     * Filesystem root of the unwrapped directory; every java.io.File built here resolves vector
     * paths against it, so only an FSDirectory underneath gives real paths.
     */
    private final String dir;
    private final PVGraphProcess pvGraphProcess;

    /**
     * Unwraps all FilterDirectory layers to find the FSDirectory path, then builds the
     * PVGraphProcess that shares that root and the cross-segment flag.
     */
    public VectorDirectoryWrapper(Directory in, Logger logger, boolean isCrossSeg) {
        super(in);
        Directory innerDir = FilterDirectory.unwrap(in);
        if (innerDir instanceof FSDirectory) {
            dir = ((FSDirectory) innerDir).getDirectory().toString();
        } else {
            dir = "";
        }
        pvGraphProcess = new PVGraphProcess(dir, isCrossSeg);
        this.logger = logger;
    }

    // Checks if index vector is enabled.
    public static boolean isDirectoryForVector(IndexSettings indexSettings) {
        return indexSettings.getSettings().getAsBoolean("index.vector", false);
    }

    public static boolean isCrossSegForVector(IndexSettings indexSettings) {
        return indexSettings.getSettings().getAsBoolean("index.cross_segment", false);
    }

    /**
     * Kind of vector data found in an index directory: per-segment directories, cross-segment
     * directories, or none.
     */
    enum VectorIndexType {
        NORMAL, CROSS_SEG, NONE;
    }

    /**
     * Checks only top-level entry names and returns on the first vector entry in listing order, so
     * a directory holding both kinds reports whichever is listed first; a missing path or
     * unreadable listing gives NONE.
     */
    public static VectorIndexType hasVectorDir(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            String[] subFiles = file.list();
            if (subFiles == null) {
                return VectorIndexType.NONE;
            }
            for (String subFile: subFiles) {
                if (isVectorDirFile(subFile)) {
                    return isVectorCrossSegDirFile(subFile) ? VectorIndexType.CROSS_SEG : VectorIndexType.NORMAL;
                }
            }
            return VectorIndexType.NONE;
        }
        return VectorIndexType.NONE;
    }

    /**
     * Characters rejected by validVecFileName anywhere in a vector file name.
     */
    static public final Set<Character> INVALID_FILENAME_CHARS = Collections.unmodifiableSet(Sets.newHashSet('*', '?', '"', '<', '>', '|', ' ', ','));

    /**
     * A name passes only if it contains vecdir or veccdir and none of INVALID_FILENAME_CHARS; e.g.
     * "_0.vecdir/a b" fails on the space.
     */
    public static boolean validVecFileName(String fileName) {
        if (!isVectorDirFile(fileName)) {
            return false;
        }
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (INVALID_FILENAME_CHARS.contains(c)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IndexInput openInput(String name, IOContext context) throws IOException {
        if (!isVectorDirFile(name)) {
            return in.openInput(name, context);
        }
        name = pvGraphProcess.preOpenInput(name);
        return new VectorFSIndexInput(in.openInput(name, context));
    }

    @Override
    public IndexOutput createOutput(String name, IOContext context) throws IOException {
        if (!isVectorDirFile(name)) {
            return in.createOutput(name, context);
        }
        File newFile = new File(dir, name);
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        VectorFSIndexOutput indexOutput = new VectorFSIndexOutput("VectorFSIndexOutput", name);
        indexOutput.setIndexOutput(in.createOutput(name, context));
        return indexOutput;
    }

    @Override
    public ChecksumIndexInput openChecksumInput(String name, IOContext context) throws IOException {
        if (isVectorDirFile(name)) {
            return new VectorFSIndexInput(in.openInput(name, context));
        }
        return new BufferedChecksumIndexInput(in.openInput(name, context));
    }

    @Override
    public void rename(String source, String dest) throws IOException {
        if (!isVectorDirFile(dest)) {
            in.rename(source, dest);
            return;
        }
        File newFile = new File(dir, dest);
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }
        in.rename(source, dest);
        // Removes the now-empty directory tree left under the recovery source's top-level
        // component, e.g. "recovery.x" for "recovery.x/_0.vecdir/f".
        if (source.startsWith(RECOVERY_DIR_PRERIX)) {
            String[] dirNames = source.split(Pattern.quote(File.separator));
            deleteEmptyDirUnderPrefix(new File(dir, dirNames[0]));
        }
        // Must run after the inner rename, because the backup copy is made from the file at its
        // destination path.
        pvGraphProcess.postRename(source, dest);
    }

    @Override
    public void deleteFile(String name) throws IOException {
        if (!isVectorDirFile(name)) {
            in.deleteFile(name);
            return;
        }
        if (pvGraphProcess.preDeleteFile(name)) {
            if (!name.contains(PVGRAPH_BAK_DIR)) {
                in.deleteFile(name);
            }
        }
        // Only the first path component is pruned, e.g. "_0.vecdir" for "_0.vecdir/scalar/f", and
        // only when its whole tree holds no regular file.
        String[] dirNames = name.split(Pattern.quote(File.separator));
        deleteEmptyDirUnderPrefix(new File(dir, dirNames[0]));
    }

    @Override
    public String[] listAll() throws IOException {
        String[] files = in.listAll();
        if (files == null) {
            return files;
        }
        List<String> fileSet = new ArrayList<>();
        for (String fileName: files) {
            File file = new File(dir, fileName);
            // A vector entry that is not a regular file is taken to be a directory and expanded.
            if (!file.isFile() && isVectorDirFile(fileName)) {
                fileSet.addAll(pvGraphProcess.listAllDir(fileName));
            } else {
                fileSet.add(fileName);
            }
        }
        return fileSet.toArray(new String[0]);
    }

    @Override
    public void sync(Collection<String> names) throws IOException {
        Collection<String> fileNames = pvGraphProcess.preSync(names);
        in.sync(fileNames);
    }

    @Override
    public long fileLength(String name) throws IOException {
        if (isVectorDirFile(name)) {
            name = pvGraphProcess.preProcessGetFileLen(name);
        }

        long fileLength = 0;
        try {
            fileLength = in.fileLength(name);
        } catch (NoSuchFileException e) {
            throw new NoSuchFileException("In VectorDirectoryWrapper#fileLength: " + e.getLocalizedMessage());
        }
        return  fileLength;
    }

    @Override
    public void syncMetaData() throws IOException {
        in.syncMetaData();
    }

    /**
     * Plain substring test anywhere in the name, so it matches both directory names and paths of
     * files inside them.
     */
    private static boolean isVectorDirFile(String name) {
        return name.contains(VECTOR_VECDIR_SUFFIX) || name.contains(VECTOR_VECCDIR_SUFFIX);
    }

    /**
     * Splits on the platform separator, escaping a backslash for the regex, and decides on the
     * first component ending in vecdir or veccdir: "_0.vecdir" is per-segment, "v.veccdir" is
     * cross-segment; no such component gives false.
     */
    private static boolean isVectorCrossSegDirFile(String name) {
        String[] paths = name.split(File.separatorChar == '\\' ? "\\\\" : File.separator);
        for (String subPath: paths) {
            if (subPath.endsWith(VECTOR_VECDIR_SUFFIX) || subPath.endsWith(VECTOR_VECCDIR_SUFFIX)) {
                return !subPath.startsWith(SEGMENT_FILES_PREFIX);
            }
        }
        return false;
    }

    /**
     * Returns true as soon as a regular file is found below dir, or when dir is missing or not a
     * directory; otherwise deletes empty directories bottom-up and returns false. Subdirectories
     * scanned before a file is found may already have been deleted.
     */
    public static boolean deleteEmptyDirUnderPrefix(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return true;
        }
        String[] files = dir.list();
        if (files == null || files.length == 0) {
            dir.delete();
            return false;
        }
        for (String s: files) {
            File file = new File(dir, s);
            if (file.isFile()) {
                return true;
            }
            if (deleteEmptyDirUnderPrefix(file)) {
                return true;
            }
        }
        dir.delete();
        return false;
    }

    /**
     * Recursively adds every regular file below dir to fileNames as a path relative to prefixPath,
     * e.g. "/idx/_0.vecdir/scalar/f" becomes "_0.vecdir/scalar/f" with prefix "/idx".
     */
    public static void getFileNameUnderPrefix(String prefixPath, File dir, Set<String> fileNames) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        String[] files = dir.list();
        if (files == null) {
            return;
        }
        for (String fileName: files) {
            File file = new File(dir, fileName);
            if (file.isFile()) {
                fileNames.add(file.getPath().replace(prefixPath + File.separator, ""));
            } else {
                getFileNameUnderPrefix(prefixPath, file, fileNames);
            }
        }
    }

    /**
     * A cross-segment commit backup name, e.g. "v.vecdir_commit_3"; names starting with "_" are
     * excluded.
     */
    public static boolean isCrosSegCommitBakFile(String fileName) {
        return !fileName.startsWith(SEGMENT_FILES_PREFIX) && fileName.contains("." + VECTOR_VECDIR_SUFFIX) && fileName.contains("_commit_");
    }

    /**
     * Live cross-segment directory name: ends with ".vecdir" and does not start with "_";
     * ".veccdir" names do not match.
     */
    public static boolean isCrosSegDir(String fileName) {
        return !fileName.startsWith(SEGMENT_FILES_PREFIX) && fileName.endsWith("." + VECTOR_VECDIR_SUFFIX);
    }

    /**
     * Appends the generation, e.g. "v.vecdir" and 7 give "v.vecdir_commit_7";
     * deleteOldCommitBakFile parses the generation back from the last "_" piece.
     */
    public static String createCrosSegBakName(String fileName, long generation) {
        return fileName + "_commit_" + generation;
    }

    /**
     * Copies every regular file under srcPath to the same relative path under destPath, creating
     * parent directories; empty directories are not copied.
     */
    public static void copyDirectory(String srcPath, String destPath) throws IOException {
        Set<String> files = new HashSet<>();
        File srcDir = new File(srcPath);
        getFileNameUnderPrefix(srcPath, srcDir, files);
        for (String fileName: files) {
            File srcFile = new File(srcPath, fileName);
            File destFile = new File(destPath, fileName);
            if (!destFile.exists()) {
                destFile.getParentFile().mkdirs();
            }
            // Files.copy without options fails if the destination file already exists.
            Files.copy(srcFile.toPath(), destFile.toPath());
        }
    }

    /**
     * Maps each live cross-segment directory name to its backup name for the generation;
     * requireNonNull throws if indexPath cannot be listed.
     */
    private static Map<String, String> generateCommitBakFileName(String indexPath, long generation) {
        File dir = new File(indexPath);
        return Stream.of(Objects.requireNonNull(dir.listFiles()))
                .filter(file -> file.isDirectory())
                .filter(file -> isCrosSegDir(file.getName()))
                .collect(Collectors.toMap(File::getName, file -> createCrosSegBakName(file.getName(), generation)));
    }

    /**
     * Creates one backup per cross-segment directory for this generation, skipping any whose
     * backup directory already exists so an earlier backup is never overwritten.
     */
    public static void generateCommitBakFile(String indexPath, long generation, Logger logger) {
        Map<String, String> commitBakDirName = generateCommitBakFileName(indexPath, generation);
        commitBakDirName.forEach((crosDirName, commitDirName) -> {
            if (commitDirName.length() == 0) {
                return;
            }
            File commitDir = new File(indexPath, commitDirName);
            if (commitDir.exists()) {
                return;
            }
            File crosDir = new File(indexPath, crosDirName);
            commitDir.mkdirs();
            try {
                copyDirectory(crosDir.getPath(), commitDir.getPath());
                logger.debug("Create commit backup dir {} when index.cross_segment is true", commitDir.getName());
            } catch (IOException e) {
                logger.error("Create commit backup dir {} failed, abandon backup, message is {}", commitDir.getName(), e.getMessage());
                try {
                    FileSystemUtils.deleteSubDirectories(commitDir.toPath());
                    IOUtils.rm(commitDir.toPath());
                    deleteEmptyDirUnderPrefix(commitDir);
                } catch (IOException ignore) {}
            }
        });
    }

    /**
     * Deletes backups whose generation is below safeGen, plus the one equal to toDeleteGen unless
     * that equals safeGen; e.g. safeGen 5, toDeleteGen 7 deletes gens 3 and 7 and keeps 5 and 6.
     */
    public static void deleteOldCommitBakFile(String indexPath, long toDeleteGen, long safeGen, Logger logger) {
        File dir = new File(indexPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        boolean hasVectorDir = false;
        for (File file: files) {
            if (file.isDirectory() && isCrosSegDir(file.getName())) {
                hasVectorDir = true;
                break;
            }
        }
        // Nothing is pruned unless at least one live cross-segment directory exists.
        if (!hasVectorDir) {
            return;
        }
        Stream.of(files)
                .filter(file -> isCrosSegCommitBakFile(file.getName()))
                .filter(file -> {
                    // The generation is the text after the last "_", e.g. "v.vecdir_commit_12"
                    // gives 12; a suffix that does not parse as int keeps the entry.
                    String[] subs = file.getName().split("_");
                    if (subs.length == 0) {
                        return false;
                    }
                    try {
                        int gen = Integer.parseInt(subs[subs.length - 1]);
                        return gen < safeGen || gen == toDeleteGen && gen != safeGen;
                    } catch (NumberFormatException ignore) {
                        return false;
                    }
                })
                .forEach(file -> {
                    logger.debug("Delete commit backup dir {}", file.getName());
                    try {
                        FileSystemUtils.deleteSubDirectories(file.toPath());
                        IOUtils.rm(file.toPath());
                        deleteEmptyDirUnderPrefix(file);
                    } catch (IOException e) {
                        logger.error("Delete commit backup dir {} failed, message is {}", file.getName(), e.getMessage());
                    }
                });
    }

    /**
     * For each live cross-segment directory, returns its backup name for the generation if that
     * backup directory exists, else the live name.
     */
    public static Set<String> findCroSegCommitDir(String path, long generation) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return new HashSet<>(0);
        }
        Set<String> res = Stream.of(files)
                .filter(file -> file.isDirectory())
                .filter(file -> isCrosSegDir(file.getName()))
                .map(file -> {
                    String commitDirName = createCrosSegBakName(file.getName(), generation);
                    File commitDir = new File(path, commitDirName);
                    if (commitDir.exists() && commitDir.isDirectory()) {
                        return commitDirName;
                    } else {
                        return file.getName();
                    }
                }).collect(Collectors.toSet());
        if (!res.isEmpty()) {
            return res;
        }
        // With no live cross-segment directories, falls back to every existing backup directory of
        // any generation.
        return Stream.of(files)
                .filter(file -> file.isDirectory())
                .filter(file -> isCrosSegCommitBakFile(file.getName()))
                .map(File::getName)
                .collect(Collectors.toSet());
    }

    /**
     * Shadow-copy logic for files directly inside a "scalar" directory; every public method does
     * nothing when isCrossSeg is true.
     */
    public static final class PVGraphProcess {
        private final String dirName;
        private final boolean isCrossSeg;

        PVGraphProcess(String dirName, boolean isCrossSeg) {
            this.dirName = dirName;
            this.isCrossSeg = isCrossSeg;
        }

        /**
         * Returns the scalar_bak path when that copy exists, so reads prefer the backup over the
         * original.
         */
        public String preOpenInput(String name) {
            if (!isCrossSeg && isFileNeedToBak(name)) {
                String bakFileName = getScalarBakFileName(name);
                File bakFile = new File(dirName, bakFileName);
                if (bakFile.exists()) {
                    name = bakFileName;
                }
            }
            return name;
        }

        /**
         * Swaps each scalar name that has an existing backup for the backup name, so the backup
         * file is the one synced.
         */
        public Collection<String> preSync(Collection<String> names) {
            if (isCrossSeg) {
                return names;
            }
            ArrayList<String> bakNames = new ArrayList<>();
            ArrayList<String> toRemoveFile = new ArrayList<>();
            for (String name: names) {
                if (!isFileNeedToBak(name)) {
                    continue;
                }
                String bakFileName = getScalarBakFileName(name);
                File bakFile = new File(dirName, bakFileName);
                if (bakFile.exists()) {
                    toRemoveFile.add(name);
                    bakNames.add(bakFileName);
                }
            }
            // Mutates the caller's collection rather than copying it.
            names.removeAll(toRemoveFile);
            names.addAll(bakNames);
            return names;
        }

        /**
         * Returns false when a backup existed and was deleted in place of the original, telling
         * deleteFile to skip the inner delete.
         */
        public boolean preDeleteFile(String name) {
            boolean needContinue = true;
            if (!isCrossSeg && isFileNeedToBak(name)) {
                String bakFileName = getScalarBakFileName(name);
                File file = new File(dirName, bakFileName);
                if (file.exists()) {
                    file.delete();
                    needContinue = false;
                }
                // Once scalar_bak is empty, every entry of the original file's parent directory is
                // deleted, which removes the empty scalar_bak directory and the scalar files
                // beside it.
                if (file.getParentFile().exists() && Objects.requireNonNull(file.getParentFile().listFiles()).length == 0) {
                    File currentFile = new File(dirName, name);
                    Optional.ofNullable(currentFile.getParentFile().listFiles()).ifPresent(files -> {
                        for (File subFile: files) {
                            subFile.delete();
                        }
                    });
                }
            }
            return needContinue;
        }

        /**
         * Lists files under one vector directory as relative paths, dropping log files; with
         * backups present, scalar files are reported under their original names as derived from
         * scalar_bak.
         */
        public Set<String> listAllDir(String name) {
            File file = new File(dirName, name);
            Set<String> tmpSet = new HashSet<>();
            getFileNameUnderPrefix(dirName, file, tmpSet);
            tmpSet.removeIf(PVGraphProcess::isLogFileToSkip);
            if (isCrossSeg) {
                return tmpSet;
            }
            Set<String> bakSet = new HashSet<>();
            Set<String> mockBakSet = new HashSet<>();
            AtomicBoolean hasBakFile = new AtomicBoolean(false);
            tmpSet.forEach(fileName -> {
                String[] paths = fileName.split(Pattern.quote(File.separator));
                // Only names with a parent component are classified; the parent "scalar" or
                // "scalar_bak" decides which set a file joins.
                if (paths.length > 1) {
                    String parentDirName = paths[paths.length - 2];
                    if (parentDirName.equals("scalar")) {
                        bakSet.add(fileName);
                    } else if (parentDirName.equals(PVGRAPH_BAK_DIR)) {
                        hasBakFile.set(true);
                        bakSet.add(fileName);
                        mockBakSet.add(transferBakToOrgFile(fileName));
                    }
                }
            });
            // If any backup exists, all scalar and scalar_bak paths are replaced by the
            // backup-derived names, e.g. "_0.vecdir/scalar/scalar_bak/f" is listed as
            // "_0.vecdir/scalar/f".
            if (hasBakFile.get()) {
                tmpSet.removeAll(bakSet);
                tmpSet.addAll(mockBakSet);
            }
            return tmpSet;
        }

        /**
         * After a recovery file is renamed into a scalar directory, copies it into scalar_bak so
         * later reads and syncs use the backup.
         */
        public void postRename(String source, String dest) throws IOException {
            if (!isCrossSeg && source.startsWith(RECOVERY_DIR_PRERIX) && isVectorDirFile(dest)) {
                if (isFileNeedToBak(dest)) {
                    String bakFileName = getScalarBakFileName(dest);
                    File bakFile = new File(dirName, bakFileName);
                    if (!bakFile.getParentFile().exists()) {
                        bakFile.getParentFile().mkdirs();
                    }
                    File newFile = new File(dirName, dest);
                    // Files.copy fails if a backup with that name already exists.
                    Files.copy(newFile.toPath(), bakFile.toPath());
                }
            }
        }

        /**
         * Falls back to the backup name only when the original is missing on disk.
         */
        public String preProcessGetFileLen(String name) {
            if (!isCrossSeg && isFileNeedToBak(name)) {
                File file = new File(dirName, name);
                if (!file.exists()) {
                    name = getScalarBakFileName(name);
                }
            }
            return name;
        }

        /**
         * Judges only the last path component: ".log" suffix or "LOG" prefix.
         */
        private static boolean isLogFileToSkip(String file) {
            String[] paths = file.split(Pattern.quote(File.separator));
            String fileName = paths[paths.length - 1];
            return fileName.endsWith(".log") || fileName.startsWith("LOG");
        }

        /**
         * True when the immediate parent component is exactly "scalar", e.g. "_0.vecdir/scalar/f"
         * but not "_0.vecdir/f".
         */
        private static boolean isFileNeedToBak(String file) {
            String[] paths = file.split(Pattern.quote(File.separator));
            return paths.length > 1 && paths[paths.length - 2].equals("scalar");
        }

        /**
         * Inserts scalar_bak before the last component: "_0.vecdir/scalar/f" becomes
         * "_0.vecdir/scalar/scalar_bak/f".
         */
        private static String getScalarBakFileName(String name) {
            String[] subNames = name.split(Pattern.quote(File.separator));
            String[] bakSubNames = new String[subNames.length + 1];
            if (subNames.length > 1) {
                System.arraycopy(subNames, 0, bakSubNames, 0, subNames.length - 1);
            }
            bakSubNames[bakSubNames.length - 2] = PVGRAPH_BAK_DIR;
            bakSubNames[bakSubNames.length - 1] = subNames[subNames.length - 1];
            return String.join(File.separator, bakSubNames);
        }

        /**
         * Drops the second-to-last component, the inverse of getScalarBakFileName:
         * "_0.vecdir/scalar/scalar_bak/f" becomes "_0.vecdir/scalar/f".
         */
        private static String transferBakToOrgFile(String name) {
            String[] subNames = name.split(Pattern.quote(File.separator));
            String[] bakSubNames = new String[subNames.length - 1];
            if (subNames.length > 2) {
                System.arraycopy(subNames, 0, bakSubNames, 0, subNames.length - 2);
            }
            bakSubNames[bakSubNames.length - 1] = subNames[subNames.length - 1];
            return String.join(File.separator, bakSubNames);
        }
    }

    /**
     * Presents a stored vector file as data followed by a footer of CodecUtil.footerLength()
     * bytes: big-endian FOOTER_MAGIC, a zero int, then the CRC32 as a long. Footer mode starts
     * only via a readBytes crossing the data end or a seek to or past it; readByte, readInt and
     * readLong before that read the data.
     */
    public static final class VectorFSIndexInput extends BufferedChecksumIndexInput {
        /**
         * Once true, reads come from footerBytes, indexed by footerIter; footerBytes stays null
         * until the first footer read.
         */
        private boolean readFooterGoing = false;
        private final IndexInput in;
        private final java.util.zip.CRC32 crc32;
        private byte[] footerBytes;
        private int footerIter;

        public VectorFSIndexInput(IndexInput main) {
            super(main);
            in = main;
            crc32 = new java.util.zip.CRC32();
            footerBytes = null;
            footerIter = -1;
        }

        /**
         * In footer mode bytes come from the synthesized footer and are not added to the CRC.
         */
        @Override
        public byte readByte() throws IOException {
            if (!readFooterGoing) {
                byte byteValue = in.readByte();
                crc32.update(byteValue);
                return byteValue;
            } else {
                // The footer is built lazily so its checksum covers every data byte read before
                // it.
                if (footerBytes == null) {
                    footerBytes = mockFooter().array();
                    footerIter = 0;
                }
                if (footerIter >= footerBytes.length) {
                    throw new EOFException("readByte exceed EOF. File is " + in.toString()
                            + ", fileLength is " + in.length() + ", file footer iterator is " + footerIter);
                }
                byte value = footerBytes[footerIter];
                footerIter++;
                return value;
            }

        }

        /**
         * In footer mode the inner pointer sits at the data end, so position is data length plus
         * bytes consumed from the footer.
         */
        @Override
        public long getFilePointer() {
            if (!readFooterGoing) {
                return in.getFilePointer();
            } else {
                return in.getFilePointer() + footerIter;
            }
        }

        private static byte[] intToBytesBig(int value) {
            byte[] bytesValue = new byte[4];
            bytesValue[0] = (byte) (value >> 24);
            bytesValue[1] = (byte) (value >> 16);
            bytesValue[2] = (byte) (value >> 8);
            bytesValue[3] = (byte) (value);
            return bytesValue;
        }

        /**
         * The CRC is updated with the 8-byte magic and zero prefix before being stored, so
         * getChecksum after reading those two ints equals the long that follows them, while footer
         * reads leave the CRC unchanged.
         */
        private ByteBuffer mockFooter() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(CodecUtil.footerLength());
            byteBuffer.put(intToBytesBig(CodecUtil.FOOTER_MAGIC));
            byteBuffer.put(intToBytesBig(0));
            crc32.update(byteBuffer.array(), 0, 8);
            byteBuffer.putLong(crc32.getValue());
            return byteBuffer;
        }

        /**
         * The int is re-encoded big-endian for the CRC, matching the byte order ByteBuffer uses.
         */
        @Override
        public int readInt() throws IOException {
            if (!readFooterGoing) {
                int intValue = in.readInt();
                crc32.update(ByteBuffer.allocate(4).putInt(intValue).array(), 0, 4);
                return intValue;
            } else {
                byte[] byteValue = new byte[4];
                readFooterBytes(byteValue, 0 , 4);
                return ByteBuffer.wrap(byteValue, 0, 4).getInt();
            }
        }

        @Override
        public long readLong() throws IOException {
            if (readFooterGoing) {
                byte[] byteValue = new byte[8];
                readFooterBytes(byteValue, 0 , 8);
                return ByteBuffer.wrap(byteValue, 0, 8).getLong();
            }
            long value = in.readLong();
            crc32.update(ByteBuffer.allocate(8).putLong(value).array(),0, 8);
            return value;
        }

        /**
         * Sets footer mode and copies len footer bytes; reading past the footer's end throws
         * EOFException before anything is copied.
         */
        private void readFooterBytes(byte[] b, int offset, int len) throws IOException {
            readFooterGoing = true;
            if (footerBytes == null) {
                footerBytes = mockFooter().array();
                footerIter = 0;
            }
            if (footerIter + len > footerBytes.length) {
                throw new EOFException("readBytes exceed EOF. File is " + in.toString()
                        + ", fileLength is " + in.length() + ", file footer iterator is " + footerIter
                        + ", readBytesLen is " + len);
            }
            if (len == 0) {
                return ;
            }
            System.arraycopy(footerBytes, footerIter, b, offset, len);
            footerIter += len;
        }

        /**
         * A read that crosses the data end is split: e.g. data length 100, pointer 95, len 10
         * reads 5 data bytes into the CRC, then 5 footer bytes.
         */
        @Override
        public void readBytes(byte[] b, int offset, int len) throws IOException {
            if (len == 0) {
                return ;
            }
            if (in.getFilePointer() + len > in.length()) {
                int readSize = (int) (in.length() - in.getFilePointer());
                if (readSize > 0) {
                    in.readBytes(b, offset, readSize);
                    crc32.update(b,offset , readSize);
                }
                readFooterBytes(b, offset + readSize, len - readSize);
            } else {
                in.readBytes(b, offset, len);
                crc32.update(b, offset, len);
            }
        }

        @Override
        public void readBytes(byte[] b, int offset, int len, boolean useBuffer) throws IOException {
            if (len == 0) {
                return ;
            }
            if (in.getFilePointer() + len > in.length()) {
                int readSize = (int) (in.length() - in.getFilePointer());
                if (readSize > 0) {
                    in.readBytes(b, offset, readSize, useBuffer);
                    crc32.update(b,offset , readSize);
                }
                readFooterBytes(b, offset + readSize, len - readSize);
            } else {
                in.readBytes(b, offset, len, useBuffer);
                crc32.update(b, offset, len);
            }
        }

        /**
         * Returns the wrapper's own CRC32 of data bytes read plus, once the footer is built, its
         * 8-byte prefix.
         */
        @Override
        public long getChecksum() {
            return crc32.getValue();
        }

        /**
         * Reported length includes the synthesized footer.
         */
        @Override
        public long length() {
            return in.length() + CodecUtil.footerLength();
        }

        /**
         * Positions inside the data use the parent seek; positions at or past the end move to the
         * data end and consume footer bytes, e.g. data end plus 8 skips the magic and zero so
         * readLong returns the checksum.
         */
        @Override
        public void seek(long pos) throws IOException {
            if (pos < in.length()) {
                super.seek(pos);
                return;
            }
            super.seek(in.length());
            readFooterGoing = true;
            if (pos >= in.length()) {
                byte[] tmpBytes = new byte[(int)(pos - in.length())];
                readFooterBytes(tmpBytes, 0, (int)(pos - in.length()));
            }
        }

        /**
         * The clone gets a fresh CRC32 and footer state, so its checksum covers only what it reads
         * itself.
         */
        @Override
        public IndexInput clone() {
            return new VectorFSIndexInput(in.clone());
        }
    }

    /**
     * Keeps the last footerLength bytes written out of the file, folding the footer's magic and
     * zero into the CRC without storing them, so the stored file is the data alone.
     */
    public static class VectorFSIndexOutput extends IndexOutput {
        private IndexOutput inner;
        /**
         * Set by the first getChecksum; afterwards writeByte drops its input, which discards the
         * checksum long a footer writer emits next.
         */
        boolean hasGotCheckSum = false;
        /**
         * Size of the checksum long at the end of a footer.
         */
        private final static int CHECKSUM_CODEC_LENGTH = 8;
        /**
         * Size of the footer's magic and algorithm ints preceding the checksum.
         */
        private final static int FOOTER_PERFIX_LENGTH = 8;

        /**
         * Holds the most recent footerLength bytes; bytes pushed out of it are the ones written to
         * inner.
         */
        private final SimpleByteQueue byteQueue = new SimpleByteQueue(CodecUtil.footerLength());
        private final java.util.zip.CRC32 crc32 = new CRC32();
        /**
         * Counts bytes the caller wrote, including held-back ones but not bytes dropped after
         * getChecksum.
         */
        private long mockWriteLen = 0;

        protected VectorFSIndexOutput(String resourceDescription, String name) {
            super(resourceDescription, name);
        }

        public void setIndexOutput(IndexOutput output) {
            inner = output;
        }

        /**
         * Without a prior getChecksum, held bytes are written only if displaced bytes are pending,
         * and then the final footerLength bytes are left out.
         */
        @Override
        public void close() throws IOException {
            if (!hasGotCheckSum) {
                if (byteQueue.isOverFlow()) {
                    byte[] value = byteQueue.getAllBytesAndDel();
                    inner.writeBytes(value, 0, value.length - CHECKSUM_CODEC_LENGTH - FOOTER_PERFIX_LENGTH);
                    crc32.update(value, 0, value.length - CHECKSUM_CODEC_LENGTH);
                }
            }
            inner.close();
        }

        @Override
        public long getFilePointer() {
            return mockWriteLen;
        }

        /**
         * On first call, writes the held bytes except the last 8 and adds all held bytes to the
         * CRC; with 8 data bytes and an 8-byte footer prefix held, the data reaches inner and the
         * prefix is only checksummed. Later calls return the same value.
         */
        @Override
        public long getChecksum() throws IOException {
            if (hasGotCheckSum) {
                return crc32.getValue();
            }
            hasGotCheckSum = true;
            if (!byteQueue.isEmpty()) {
                byte[] value = byteQueue.getAllBytesAndDel();
                if (value.length > CHECKSUM_CODEC_LENGTH) {
                    inner.writeBytes(value, 0, value.length - CHECKSUM_CODEC_LENGTH);
                }
                crc32.update(value, 0, value.length);
            }
            return crc32.getValue();
        }

        /**
         * Each byte that overflows the full queue goes out in order and into the CRC, keeping the
         * newest footerLength bytes held.
         */
        @Override
        public void writeByte(byte b) throws IOException {
            if (hasGotCheckSum) {
                return;
            }
            mockWriteLen++;
            byteQueue.enqueue(b);
            if (byteQueue.isOverFlow()) {
                byte value = byteQueue.getLastDeleteByte();
                inner.writeByte(value);
                crc32.update(value);
            }
        }

        /**
         * Long writes flush the queue, write all but the last footerLength bytes directly and
         * queue those; e.g. 100 bytes with a 16-byte footer writes 84 and holds 16.
         */
        @Override
        public void writeBytes(byte[] b, int offset, int length) throws IOException {
            if (length >= CodecUtil.footerLength()) {
                if (!byteQueue.isEmpty()) {
                    byte[] remainingValue = byteQueue.getAllBytesAndDel();
                    inner.writeBytes(remainingValue, 0, remainingValue.length);
                    crc32.update(remainingValue, 0, remainingValue.length);
                }
                inner.writeBytes(b, offset, length - CodecUtil.footerLength());
                crc32.update(b, offset, length - CodecUtil.footerLength());
                for (int i = offset + length - CodecUtil.footerLength(); i < offset + length; i++) {
                    byteQueue.enqueue(b[i]);
                }
            } else {
                // Short writes go through the queue; any bytes displaced go to inner in their
                // original order.
                for (int i = offset; i < offset + length; i++) {
                    byteQueue.enqueue(b[i]);
                }
                if (byteQueue.isOverFlow()) {
                    byte[] remainingValue = byteQueue.getLastDeleteBytes();
                    inner.writeBytes(remainingValue, 0, remainingValue.length);
                    crc32.update(remainingValue, 0 , remainingValue.length);
                }
            }
            mockWriteLen += length;
        }
    }

    /**
     * Fixed-capacity ring buffer that, when full, moves the oldest byte into deleteBytes instead
     * of discarding it.
     */
    private static class SimpleByteQueue {
        private final byte[] queue;
        private final int limit;
        private int size;
        private int front;
        private int rear;
        /**
         * Bytes displaced by enqueue on a full queue, oldest first, pending until drained by a
         * getter.
         */
        private final ArrayList<Byte> deleteBytes;

        public SimpleByteQueue(int limit) {
            this.queue = new byte[limit];
            this.limit = limit;
            this.front = 0;
            // rear starts at -1 so the first enqueue lands at index 0.
            this.rear = -1;
            this.size = 0;
            this.deleteBytes = new ArrayList<>();
        }

        public boolean isFull() {
            return this.size == this.limit;
        }

        public boolean isOverFlow() {
            return !this.deleteBytes.isEmpty();
        }
        public boolean isEmpty() {
            return this.size == 0;
        }

        /**
         * When full, one dequeue frees a slot, so each enqueue displaces at most one byte.
         */
        public void enqueue(byte value) {
            if (this.isFull()) {
                this.deleteBytes.add(dequeue());
            }
            this.rear = (this.rear + 1) % this.limit;
            this.queue[this.rear] = value;
            this.size++;
        }

        public byte dequeue() {
            if (this.isEmpty()) {
                throw new RuntimeException("Queue is empty");
            }
            byte item = this.queue[this.front];
            this.front = (this.front + 1) % this.limit;
            this.size--;
            return item;
        }

        /**
         * Removes and returns the oldest displaced byte.
         */
        public byte getLastDeleteByte() {
            Byte value = this.deleteBytes.get(0);
            this.deleteBytes.remove(0);
            return value;
        }
        /**
         * Returns displaced bytes followed by queued bytes, oldest first, and empties both.
         */
        public byte[] getAllBytesAndDel() {
            int valueSize = this.deleteBytes.size() + this.size;
            byte[] value = new byte[valueSize];
            for (int i = 0; i < this.deleteBytes.size(); i++) {
                value[i] = this.deleteBytes.get(i);
            }
            for (int i = this.deleteBytes.size(); i < valueSize; i++) {
                value[i] = this.dequeue();
            }
            this.deleteBytes.clear();
            return value;
        }

        /**
         * Returns and clears only the displaced bytes; queued bytes stay.
         */
        public byte[] getLastDeleteBytes() {
            int valueSize = this.deleteBytes.size();
            byte[] value = new byte[valueSize];
            for (int i = 0; i < this.deleteBytes.size(); i++) {
                value[i] = this.deleteBytes.get(i);
            }
            this.deleteBytes.clear();
            return value;
        }

        public boolean addAll(byte[] values) {
            for (byte o: values) {
                this.enqueue(o);
            }
            return true;
        }
    }
}
