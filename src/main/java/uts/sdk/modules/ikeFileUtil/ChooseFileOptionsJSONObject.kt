/*
 * Untyped JSON-object form of the file-pick options: mime_types must be set before it is read, and
 * the callbacks stay null unless given.
 */
package uts.sdk.modules.ikeFileUtil

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseFileOptionsJSONObject : UTSJSONObject() {
    lateinit var mime_types: UTSArray<String>;
    var complete: UTSCallback? = null;
    var fail: UTSCallback? = null;
    var success: UTSCallback? = null;
}
