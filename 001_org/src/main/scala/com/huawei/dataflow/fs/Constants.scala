/*
 * Holds a configuration key for a temporary directory together with its default value.
 */
package com.huawei.dataflow.fs

object Constants {
 val OBS_TMP_DIR = "dataflow.obs.tmp.dir"
 val OBS_TMP_DIR_DEFAULT = "/tmp"
}
