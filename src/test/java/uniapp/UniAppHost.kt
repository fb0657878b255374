package uniapp

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.ikeFileUtil.ChooseFileOptionsJSONObject
import uts.sdk.modules.ikeFileUtil.SaveFileToLocalOptionsJSONObject
import uts.sdk.modules.ikeFileUtil.chooseFileByJs
import uts.sdk.modules.ikeFileUtil.saveFileToLocalByJs
import uts.sdk.modules.ikePermissions.RequestPermissionsOptionsJSONObject
import uts.sdk.modules.ikePermissions.gotoSystemPermissionActivityByJs
import uts.sdk.modules.ikePermissions.requestPermissionsByJs

/** The host's activity: like uni-app's, it hands each activity result on to the bridge. */
class HostActivity : Activity() {
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
    }
}

/** Starts the host's activity and hands it, and the app's context, to the bridge, as uni-app does. */
fun startHost(): HostActivity {
    val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    UTSAndroid.attachHost(activity.applicationContext, activity)
    return activity
}

fun utsArray(items: List<String>): UTSArray<String> = UTSArray<String>().apply { addAll(items) }

/** A page script's callback that prints what it receives. */
fun printing(name: String) = object : UTSCallback() {
    override fun invoke(vararg args: Any?) = println("$name: " + args.joinToString(", "))
}

/** A page script's callback that records the arguments of each call, for the tests. */
class Recorder : UTSCallback() {
    val calls = ArrayList<List<Any?>>()
    override fun invoke(vararg args: Any?) {
        calls.add(args.toList())
    }
}

/**
 * Plays uni-app's part, and the system's where it has one, under Robolectric: runs one plug-in call
 * from the words in the system property `uniapp.args` ('' is an empty word). Run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
class UniAppHost {
    @Test
    fun run() {
        val words = Regex("'([^']*)'|(\\S+)").findAll(System.getProperty("uniapp.args", ""))
            .map { it.groupValues[1] + it.groupValues[2] }.toList()
        val activity = startHost()
        val args = words.drop(1)
        when (words.firstOrNull()) {
            "choose" -> choose(activity, args)
            "save" -> save(args)
            "permissions" -> permissions(activity, args)
            "settings" -> settings(activity, args)
            else -> println("usage: choose FILE... | save FROM DIR NAME | permissions PERMISSION... | settings PERMISSION...")
        }
    }

    private fun choose(activity: HostActivity, files: List<String>) {
        val options = ChooseFileOptionsJSONObject()
        options.mime_types = utsArray(listOf("*/*"))
        options.success = printing("success")
        options.fail = printing("fail")
        options.complete = printing("complete")
        chooseFileByJs(options)
        // The system picker: the user picks the given files, or cancels with none, and the result goes back to the host.
        val started = shadowOf(activity).nextStartedActivityForResult ?: return
        println("picker: ${started.intent.action} for request ${started.requestCode}")
        val uris = files.map { Uri.fromFile(File(it).absoluteFile) }
        val result = Intent()
        if (uris.size == 1) {
            result.data = uris[0]
        } else if (uris.isNotEmpty()) {
            result.clipData = ClipData.newRawUri("files", uris[0])
            uris.drop(1).forEach { result.clipData!!.addItem(ClipData.Item(it)) }
        }
        shadowOf(activity).receiveResult(started.intent, if (uris.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    private fun save(args: List<String>) {
        val options = SaveFileToLocalOptionsJSONObject()
        options.fromFilePath = args.getOrElse(0) { "" }
        options.toFileDirName = args.getOrElse(1) { "" }
        options.fileName = args.getOrElse(2) { "" }
        options.success = object : UTSCallback() {
            override fun invoke(vararg args: Any?) =
                println("success: ${args[0]} (there: ${File(args[0] as String).isFile})")
        }
        options.fail = printing("fail")
        options.complete = printing("complete")
        saveFileToLocalByJs(options)
    }

    private fun permissions(activity: HostActivity, permissions: List<String>) {
        val options = RequestPermissionsOptionsJSONObject()
        options.permissions = utsArray(permissions)
        options.success = printing("success")
        options.fail = printing("fail")
        requestPermissionsByJs(options)
        shadowOf(activity).lastRequestedPermission?.let {
            println("system asked for: " + it.requestedPermissions.joinToString(", "))
        }
        // The user grants them in the system's dialog; the page asks again.
        shadowOf(activity.application).grantPermissions(*permissions.toTypedArray())
        requestPermissionsByJs(options)
    }

    private fun settings(activity: HostActivity, permissions: List<String>) {
        gotoSystemPermissionActivityByJs(utsArray(permissions))
        val started = shadowOf(activity).nextStartedActivity
        println("started: ${started.action} ${started.data}")
    }
}
