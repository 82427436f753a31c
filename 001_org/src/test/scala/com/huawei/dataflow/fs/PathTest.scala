/*
 * Checks that Path keeps scheme, authority and path through toUri, and that a path without scheme
 * has a null scheme. It also checks that the home directory is /user/ plus the user.name property,
 * and that a configuration key reads its default until it is set.
 */
package com.huawei.dataflow.fs

import org.junit.jupiter.api.Assertions.{assertEquals, assertNull, assertThrows}
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.function.Executable

/**
 * J6 of 001_org: paths of the Scala file-system API keep their scheme and path; the home directory
 * is a path without scheme.
 */
class PathTest {

  @Test
  def pathsKeepSchemeAndPath(): Unit = {
    val obs = Path("obs://bucket/dir/file")
    assertEquals("obs", obs.toUri.getScheme)
    assertEquals("bucket", obs.toUri.getAuthority)
    assertEquals("/dir/file", obs.toUri.getPath)
    // With no slash after the colon the URI is opaque, so everything after "hdfs:" is its
    // scheme-specific part.
    assertEquals("dir/file", Path("hdfs:dir/file").toUri.getSchemeSpecificPart)
    val local = Path("/user/x")
    assertNull(local.toUri.getScheme)
    assertEquals("/user/x", local.toUri.getPath)
  }

  @Test
  def homeDirectoryAndSettings(): Unit = {
    val fs = new FileSystemWrapper
    assertEquals(Path("/user/" + System.getProperty("user.name")), fs.getHomeDirectory)
    assertThrows(classOf[Exception], new Executable {
      override def execute(): Unit = fs.getFileSystemClass("hdfs")
    })
    val conf = new Configuration()
    assertEquals(Constants.OBS_TMP_DIR_DEFAULT, conf.getString(Constants.OBS_TMP_DIR, Constants.OBS_TMP_DIR_DEFAULT))
    conf.setString(Constants.OBS_TMP_DIR, "/data/tmp")
    assertEquals("/data/tmp", conf.getString(Constants.OBS_TMP_DIR, Constants.OBS_TMP_DIR_DEFAULT))
  }
}
