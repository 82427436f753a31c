package com.huawei.dataflow.fs

import java.net.URI

/**
  *
  * Dataflow Path use java.net.URI.
  */

sealed case class Path(uri: URI) {
   /**
    * Convert the path to a URI.
    */
  def toUri: URI = uri
}

object Path {
  /**
    * Construct a path from a String.
    */
  def apply(path: String) = {
    val colon = path.indexOf(':')
    val slash = path.indexOf('/')
    var scheme: String = null
    var ssp: String = path
    if ((colon != -1) && (slash != -1) && (colon < slash)) { // has a scheme
      scheme = path.substring(0, colon)
      ssp = path.substring(colon + 1)
    }
    new Path(new URI(scheme, ssp, null))
  }
}
