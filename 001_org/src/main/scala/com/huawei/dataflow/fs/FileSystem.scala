package com.huawei.dataflow.fs

import java.net.URI

/**
 * Contract that each scheme-specific file system implements. An instance is meant to be used only
 * after initialize has run with a URI of its scheme.
 */
trait FileSystem {
  /**
   * Maps a URI scheme to the fully qualified class that serves it. Only "obs" is registered, so
   * getFileSystemClass rejects every other scheme. Adding a scheme needs a new entry here and that
   * class on the classpath.
   */
  private val dataflowFileSystem = Map("obs" -> "com.huawei.dataflow.obs.ObsFileSystem")

  /**
    * Called after a new FileSystem instance is constructed.
    * @param uri a url with the scheme matching the file system
    * @param conf the configuration to access
    */
  def initialize(uri: URI, conf: Configuration = null)

  /**
    * Return a URI whose scheme and authority identify this file system.
    * @return the uri of file system
    */
  def getUri: URI

  /**
    * Return the protocol scheme for the FileSystem.
    * @return protocol
    */
  def getScheme: String

  /**
    *  Opens an InputStream to the target file path with a given buffer size.
    * @param path the file name to open
    * @param size the size of the buffer to be used
    * @return InputStream
    */
  def open(path: Path, size: Int): DataflowInputStream

  /**
    * Create file with a path to be opened
    * @param path the file name to open
    * @param overwrite if true, overwrite any existing file with same name
    * @return OutputStream
    */
  def create(path: Path, overwrite: Boolean): DataflowOutputStream

  /**
    * Create file with a name to be opened
    * @param path file path
    * @param overwrite if true, overwrite any existing file with same name
    * @param bufferSize the size of buffer to be used
    * @param replication required block replication for the file
    * @param blockSize block size
    * @return OutputStream
    */
  def create(path: Path, overwrite: Boolean, bufferSize: Int, replication: Short,
             blockSize: Long): DataflowOutputStream

  /**
    * Opens an OutputStream to the target file path for appending
    * @param path the file name to open
    * @param size the size of the buffer to be used
    * @return OutputStream
    */
  def append(path: Path, size: Int): DataflowOutputStream

  /**
    * Renames Path src to Path dst if source exist and destination not exist
    * @param src source path
    * @param dst destination path
    * @return true if rename is successful
    */
  def rename(src: Path, dst: Path): Boolean

  /**
    * Deletes a file.
    * @param path the path to delete
    * @param recursive if path is a directory and set to true, the directory is deleted
    *                  else throws an exception. In case of a file the recursive can be set
    *                  to either true or false
    * @return true if delete is successful else false.
    */
  def delete(path: Path, recursive: Boolean): Boolean

  /**
   * Changes the path that getWorkingDirectory reports afterwards.
   */
  def setWorkingDirectory(path: Path)

  /**
    * get current working directory
    * @return current working directory
    */
  def getWorkingDirectory: Path

  /**
    * get user home directory
    * @return user home directory
    */
  def getHomeDirectory: Path = Path("/user/" + System.getProperty("user.name"))

  /**
    * Make the given file and all non-existent parents into
    * directories.
    * @param path path to create
    * @return true if directory create successful
    */
  def mkdir(path: Path): Boolean

  /**
    * The src file on the local disk is copied.
    * @param src src path
    * @param dst dst path
    */
  def copyFromLocalFile(src: Path, dst: Path)

  /**
    * Close the file system.
    */
  def close()

  /**
    * Return a file status object that represents the path.
    * @param path the path
    * @return a FileStatus object that represents the path.
    * if the path not exits Exception thrown
    */
  def getFileStatus(path: Path): FileStatus

  /**
    * List the statuses of the files/directories in the given path.
    * @param path given path
    * @return the statuses of the files/directories in the given path
    */
  def listStatus(path: Path): Array[FileStatus]

  /**
    * get class according to scheme
    * @param scheme fileSystem scheme
    * @return FileSystem Class
    */
  def getFileSystemClass(scheme: String): Class[_ <: FileSystem] = {
    // The lookup is exact and case sensitive, so "OBS" does not match "obs".
    dataflowFileSystem.get(scheme) match {
      // Class.forName loads the class by name at call time, so a class that is not on the
      // classpath fails here with ClassNotFoundException. Because of erasure the cast is not
      // checked at runtime, so a mapped class that does not implement FileSystem fails only later,
      // when it is used as one.
      case Some(s) => Class.forName(s).asInstanceOf[Class[FileSystem]]
      // Any scheme absent from dataflowFileSystem ends here, null included.
      case _ => throw new Exception("scheme not supported")
    }
  }
}
/**
 * Overrides every abstract member of FileSystem and inherits getHomeDirectory and
 * getFileSystemClass unchanged.
 */
class FileSystemWrapper extends FileSystem {
  /**
    * Called after a new FileSystem instance is constructed.
    *
    * @param uri a url with the scheme matching the file system
    * @param conf the configuration
    */
  override def initialize(uri: URI, conf: Configuration): Unit = ???

  /**
    * Return a URI whose scheme and authority identify this file system.
    *
    * @return the uri of file system
    */
  override def getUri: URI = ???

  /**
    * Return the protocol scheme for the FileSystem.
    *
    * @return protocol
    */
  override def getScheme: String = ???

  /**
    * Opens an InputStream to the target file path with a given buffer size.
    *
    * @param path the file name to open
    * @param size the size of the buffer to be used
    * @return InputStream
    */
  override def open(path: Path, size: Int): DataflowInputStream = ???

  /**
    * Deletes a file.
    *
    * @param path      the path to delete
    * @param recursive if path is a directory and set to true, the directory is deleted
    *                  else throws an exception. In case of a file the recursive can be set
    *                  to either true or false
    * @return true if delete is successful else false.
    */
  override def delete(path: Path, recursive: Boolean): Boolean = ???

  /**
    * get current working directory
    *
    * @return current working directory
    */
  override def getWorkingDirectory: Path = ???

  /**
    * Make the given file and all non-existent parents into
    * directories.
    *
    * @param path path to create
    * @return true if directory create successful
    */
  override def mkdir(path: Path): Boolean = ???

  /**
    * The src file on the local disk is copied.
    *
    * @param src src path
    * @param dst dst path
    */
  override def copyFromLocalFile(src: Path, dst: Path): Unit = ???

  /**
    * Close the file system.
    */
  override def close(): Unit = ???

  /**
    * Return a file status object that represents the path.
    *
    * @param path the path
    * @return a FileStatus object that represents the path.
    *         if the path not exits Exception thrown
    */
  override def getFileStatus(path: Path): FileStatus = ???

  /**
    * List the statuses of the files/directories in the given path.
    *
    * @param path given path
    * @return the statuses of the files/directories in the given path
    */
  override def listStatus(path: Path): Array[FileStatus] = ???

  /**
    * Create file with a path to be opened
    *
    * @param path      the file name to open
    * @param overwrite if true, overwrite any existing file with same name
    * @return OutputStream
    */
  override def create(path: Path, overwrite: Boolean): DataflowOutputStream = ???

  /**
    * Create file with a name to be opened
    *
    * @param path        file path
    * @param overwrite   if true, overwrite any existing file with same name
    * @param bufferSize  the size of buffer to be used
    * @param replication required block replication for the file
    * @param blockSize   block size
    * @return OutputStream
    */
  override def create(path: Path, overwrite: Boolean, bufferSize: Int, replication: Short, blockSize: Long): DataflowOutputStream = ???

  /**
    * Opens an OutputStream to the target file path for appending
    *
    * @param path the file name to open
    * @param size the size of the buffer to be used
    * @return OutputStream
    */
  override def append(path: Path, size: Int): DataflowOutputStream = ???

  /**
    * Renames Path src to Path dst if source exist and destination not exist
    *
    * @param src source path
    * @param dst destination path
    * @return true if rename is successful
    */
  override def rename(src: Path, dst: Path): Boolean = ???

  override def setWorkingDirectory(path: Path): Unit = ???
}
