/*
 * Typed permission-request options: the permission names are required, and success and fail each
 * take a granted flag and the denied list.
 */
package uts.sdk.modules.ikePermissions

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class RequestPermissionsOptions(
    @JsonNotNull
    var permissions: UTSArray<String>,
    var success: (hasGranted : Boolean , denied: UTSArray<String>) -> Unit,
    var fail: (hasGranted : Boolean, denied: UTSArray<String>) -> Unit
) : UTSObject()
