/*
 * JSON-object form of the save options: the three lateinit strings throw if read before being set,
 * and the callbacks default to null.
 */
package uts.sdk.modules.ikeFileUtil

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SaveFileToLocalOptionsJSONObject : UTSJSONObject() {
    lateinit var fromFilePath: String;
    lateinit var toFileDirName: String;
    lateinit var fileName: String;
    var complete: UTSCallback? = null;
    var fail: UTSCallback? = null;
    var success: UTSCallback? = null;
}
