/*
 * Typed options for a file pick: required MIME types, plus optional success, fail and complete
 * callbacks taking a string list, a string and any value.
 */
package uts.sdk.modules.ikeFileUtil

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileOptions(
    // 文件的格式
    @JsonNotNull
    var mime_types: UTSArray<String>,
    /**接口调用成功的回调函数*/
    var success: ((res: UTSArray<String>) -> Unit)? = null,
    /**接口调用失败的回调函数*/
    var fail: ((res: String) -> Unit)? = null,
    /**接口调用结束的回调函数*/
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
