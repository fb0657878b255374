/*
 * Exposes two Android permission helpers to JS. One opens the system permission settings screen
 * for the current uni activity. The other requests permissions and reports through the options'
 * success and fail callbacks. The ByJs wrappers turn JSON-object parameters into typed options and
 * pass each callback's two arguments through unchanged.
 */
package uts.sdk.modules.ikePermissions

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console

val gotoSystemPermissionActivity: (permissions: UTSArray<String>) -> Unit = fun(permissions: UTSArray<String>){
    // Throws if no uni activity is available, and nothing here catches it.
    UTSAndroid.gotoSystemPermissionActivity(UTSAndroid.getUniActivity()!!, permissions)
}

val requestPermissions: (options: RequestPermissionsOptions) -> Unit = fun(options: RequestPermissionsOptions){
    console.log("123", options.permissions)
    try {
        // The !! throws when no activity exists, so that case reaches the catch and calls fail.
        val uniActivity = UTSAndroid.getUniActivity()!!
        console.log("456")
        if (uniActivity == null) {
            return
        }
        UTSAndroid.requestSystemPermission(uniActivity, options.permissions, options.success, options.fail) 

    } catch (e: Throwable) {
        // Any throwable is logged, and fail gets all the permissions as not granted.
        console.log("456", e)
        options.fail(false, options.permissions)
    }
}

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
fun gotoSystemPermissionActivityByJs(requestPermission: UTSArray<String>) {
    gotoSystemPermissionActivity(requestPermission)
}


@Suppress("UNCHECKED_CAST", "USELESS_CAST")
fun requestPermissionsByJs(params: RequestPermissionsOptionsJSONObject) {
    requestPermissions(RequestPermissionsOptions(
        permissions = params.permissions,
        success = fun(hasGranted, denied) {
            return params.success(hasGranted, denied)
        }
    ,
        fail = fun(hasGranted, denied) {
            return params.fail(hasGranted, denied)
        }
    ,
    ))
}
