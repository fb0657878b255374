// Stand-in for the uni-app host's Android bridge (io.dcloud.uts.UTSAndroid); uni-app itself is not rebuilt.
// It does the Android work through the activity and context that the host hands in.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object UTSAndroid {
    private const val PERMISSION_REQUEST_CODE = 12001

    private var hostContext: Context? = null
    private var hostActivity: Activity? = null
    private val activityResultCallbacks = ArrayList<(Int, Int, Intent?) -> Unit>()

    /** The host hands in the app's context and its current activity, or null when none is shown. */
    fun attachHost(context: Context?, activity: Activity?) {
        hostContext = context
        hostActivity = activity
    }

    /** The host passes each activity result it receives to every callback registered. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (callback in activityResultCallbacks.toList()) {
            callback(requestCode, resultCode, data)
        }
    }

    fun getAppContext(): Context? = hostContext

    fun getUniActivity(): Activity? = hostActivity

    fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultCallbacks.add(callback)
    }

    fun offAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultCallbacks.remove(callback)
    }

    /**
     * Asks the system for each permission and requests those not granted. Calls success with true
     * and an empty list when all are granted, else fail with false and those not granted.
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        success: (allGranted: Boolean, denied: UTSArray<String>) -> Unit,
        fail: (allGranted: Boolean, denied: UTSArray<String>) -> Unit
    ) {
        val denied = UTSArray<String>()
        permissions.filterTo(denied) { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            success(true, denied)
        } else {
            activity.requestPermissions(denied.toTypedArray(), PERMISSION_REQUEST_CODE)
            fail(false, denied)
        }
    }

    /** Opens the system's settings screen for this app's package, where its permissions are set. */
    fun gotoSystemPermissionActivity(activity: Activity, permissions: UTSArray<String>) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
