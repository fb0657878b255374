/*
 * Tests the permission plug-in under Robolectric. Permissions are granted through the
 * application's shadow before the request, and the outcome is read from the recorders and from the
 * shadow activity's last permission request or started activity. JUnit builds a new instance per
 * test, so each test starts with empty success and fail recorders.
 */
package uts.sdk.modules.ikePermissions

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.net.Uri
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uniapp.Recorder
import uniapp.startHost
import uniapp.utsArray

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    /**
     * success should get (true, empty list) only when every permission is already granted.
     */
    private val success = Recorder()
    private val fail = Recorder()

    private fun request(vararg permissions: String) =
        requestPermissionsByJs(RequestPermissionsOptionsJSONObject().apply {
            this.permissions = utsArray(permissions.toList())
            success = this@PermissionsTest.success
            fail = this@PermissionsTest.fail
        })

    @Test
    fun grantedPermissionsGiveSuccess() {
        val activity = startHost()
        shadowOf(activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        request(CAMERA, RECORD_AUDIO)

        // One call: true and an empty list of denied permissions.
        assertEquals(listOf(listOf(true, emptyList<String>())), success.calls)
        assertEquals(emptyList<Any>(), fail.calls)
    }

    @Test
    fun permissionsNotGrantedGiveFailAndAreAskedFor() {
        val activity = startHost()
        shadowOf(activity.application).grantPermissions(CAMERA)
        request(CAMERA, RECORD_AUDIO)

        // Only RECORD_AUDIO is missing, so fail gets false with that one name, and the system is
        // asked for it alone; the granted CAMERA is left out.
        assertEquals(listOf(listOf(false, listOf(RECORD_AUDIO))), fail.calls)
        assertEquals(emptyList<Any>(), success.calls)
        assertEquals(listOf(RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun settingsOpenThisAppsDetails() {
        val activity = startHost()
        gotoSystemPermissionActivityByJs(utsArray(listOf(CAMERA)))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The settings screen is opened for this app, named by a package: URI built from the
        // activity's package name.
        assertEquals(Uri.parse("package:" + activity.packageName), started.data)
    }
}
