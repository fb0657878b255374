/*
 * Typed options for saving a file: the source path, target folder name and file name are required,
 * while success and fail each get a string and complete gets any value.
 */
package uts.sdk.modules.ikeFileUtil

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SaveFileToLocalOptions(
    // 需要保存到本地的文件路径
    @JsonNotNull
    var fromFilePath: String,
    // 需要保存的文件到本地目录下的文件夹名
    @JsonNotNull
    var toFileDirName: String,
    // 保存到本地目录下的文件名
    @JsonNotNull
    var fileName: String,
    /**接口调用成功的回调函数*/
    var success: ((res: String) -> Unit)? = null,
    /**接口调用失败的回调函数*/
    var fail: ((res: String) -> Unit)? = null,
    /**接口调用结束的回调函数*/
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
