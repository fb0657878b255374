/*
 * JSON-object permission options: permissions, success and fail are all lateinit, so reading any
 * unset one throws.
 */
package uts.sdk.modules.ikePermissions

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestPermissionsOptionsJSONObject : UTSJSONObject() {
    lateinit var permissions: UTSArray<String>;
    lateinit var success: UTSCallback;
    lateinit var fail: UTSCallback;
}
