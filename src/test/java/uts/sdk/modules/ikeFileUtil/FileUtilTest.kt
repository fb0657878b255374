package uts.sdk.modules.ikeFileUtil

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import io.dcloud.uts.UTSAndroid
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uniapp.Recorder
import uniapp.startHost
import uniapp.utsArray

/**
 * Serves `source` under the URI's last segment as its display name; under the authority "indexed"
 * it also has a `_data` column with a path in the public Download folder.
 */
class FileProvider : ContentProvider() {
    companion object {
        lateinit var source: File
    }

    override fun onCreate() = true
    override fun getType(uri: Uri) = "text/plain"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val name = uri.lastPathSegment
        if (uri.authority != "indexed") {
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(name)) }
        }
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, "_data")).apply { addRow(arrayOf(name, "/storage/emulated/0/Download/$name")) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    private fun choose(success: Recorder, fail: Recorder = Recorder()) =
        chooseFileByJs(ChooseFileOptionsJSONObject().apply {
            mime_types = utsArray(listOf("text/plain", "image/*"))
            this.success = success
            this.fail = fail
        })

    private fun save(from: String, dir: String, name: String, success: Recorder, fail: Recorder = Recorder()) =
        saveFileToLocalByJs(SaveFileToLocalOptionsJSONObject().apply {
            fromFilePath = from
            toFileDirName = dir
            fileName = name
            this.success = success
            this.fail = fail
        })

    private fun tempFile(text: String) = File.createTempFile("source", ".txt").apply { writeText(text) }

    @Test
    fun chooseFileStartsThePickerAndGivesThePickedPaths() {
        val activity = startHost()
        val success = Recorder()
        choose(success)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(12000, started.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        @Suppress("DEPRECATION")
        assertEquals(listOf("text/plain", "image/*"), started.intent.getSerializableExtra(Intent.EXTRA_MIME_TYPES))

        val picked = ClipData.newRawUri("files", Uri.parse("file:///sdcard/a.txt"))
        picked.addItem(ClipData.Item(Uri.parse("file:///sdcard/b.png")))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        assertEquals(listOf(listOf(listOf("/sdcard/a.txt", "/sdcard/b.png"))), success.calls)
    }

    @Test
    fun contentWithoutDataColumnIsCopiedIntoTheCacheUnderItsName() {
        FileProvider.source = tempFile("hello")
        Robolectric.setupContentProvider(FileProvider::class.java, "files")
        val uri = Uri.parse("content://files/report.txt")
        val documents = File(context.cacheDir, "documents")

        val first = getRealPathFromUri(context, uri)
        assertEquals(File(documents, "report.txt").absolutePath, first)
        assertEquals("hello", File(first!!).readText())
        assertEquals(File(documents, "report(1).txt").absolutePath, getRealPathFromUri(context, uri))
    }

    @Test
    fun contentWithDataColumnGivesThatPath() {
        Robolectric.setupContentProvider(FileProvider::class.java, "indexed")
        assertEquals("/storage/emulated/0/Download/report.txt",
            getRealPathFromUri(context, Uri.parse("content://indexed/report.txt")))
    }

    @Test
    fun cancelledOrOtherRequestsCallNothing() {
        val activity = startHost()
        val success = Recorder()
        val fail = Recorder()
        choose(success, fail)
        val started = shadowOf(activity).nextStartedActivityForResult
        val picked = Intent().setData(Uri.parse("file:///sdcard/a.txt"))

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, picked)
        UTSAndroid.dispatchActivityResult(12001, Activity.RESULT_OK, picked)
        assertEquals(emptyList<Any>(), success.calls + fail.calls)
    }

    @Test
    fun chooseFileWithoutAnActivityGivesFail() {
        UTSAndroid.attachHost(context, null)
        val fail = Recorder()
        choose(Recorder(), fail)
        assertEquals(listOf(listOf("java.lang.NullPointerException")), fail.calls)
    }

    @Test
    fun saveMovesTheFileIntoDownloadsAndAsksForAScan() {
        startHost()
        val source = tempFile("data")
        val success = Recorder()
        save(source.path, "music", "song.txt", success)

        val target = File(downloads, "music/song.txt")
        assertEquals(listOf(listOf(target.absolutePath)), success.calls)
        assertEquals("data", target.readText())
        assertFalse(source.exists())
        val scan = shadowOf(context).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(target.absolutePath, scan.data!!.path)
    }

    @Test
    fun saveFailsWithItsOwnMessageForEachMissingPart() {
        startHost()
        val source = tempFile("data")
        val fail = Recorder()
        save("", "reports", "a.txt", Recorder(), fail)
        save(source.path, "", "a.txt", Recorder(), fail)
        save(source.path, "reports", "", Recorder(), fail)
        save(source.path + ".gone", "reports", "a.txt", Recorder(), fail)

        assertEquals(listOf("源文件路径不能为空", "目标文件目录不能为空", "目标文件名不能为空", "源文件不存在").map { listOf(it) }, fail.calls)
        assertTrue(source.exists())
    }

    @Test
    fun saveOverAnExistingFileAddsTheTimeToTheName() {
        startHost()
        val dir = File(downloads, "reports").apply { mkdirs() }
        File(dir, "report.txt").writeText("old")
        val success = Recorder()
        save(tempFile("new").path, "reports", "report.txt", success)

        val path = success.calls.single().single() as String
        assertTrue(path, Regex(Regex.escape(dir.absolutePath) + "/report_\\d+\\.txt").matches(path))
        assertEquals("new", File(path).readText())
        assertEquals("old", File(dir, "report.txt").readText())
    }
}
