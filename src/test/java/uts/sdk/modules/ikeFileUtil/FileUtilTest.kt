/*
 * Tests the file plug-in's picking, URI-to-path resolving and saving under Robolectric.
 * FileProvider is a content provider whose answers change with the authority it is registered
 * under. Each picking test attaches a host activity with startHost and calls chooseFileByJs. It
 * then takes the picker intent that Robolectric recorded and sends a result back with
 * receiveResult, which reaches the plug-in through HostActivity and
 * UTSAndroid.dispatchActivityResult. FileProvider.source is shared and must be set before a test
 * opens content. Save tests write into the public Download folder and check the path handed to
 * success.
 */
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
 * it also has a `_data` column with a path in the public Download folder, and under "untyped" it
 * reports no type.
 */
class FileProvider : ContentProvider() {
    /**
     * Shared by every registration of the provider; being lateinit, it throws on read if openFile
     * runs before a test assigns it, and only the copying test assigns it.
     */
    companion object {
        lateinit var source: File
    }

    override fun onCreate() = true
    /**
     * Null for "untyped" lets a test see how the name is found when the resolver reports no type;
     * every other authority gives text/plain for any path.
     */
    override fun getType(uri: Uri) = if (uri.authority == "untyped") null else "text/plain"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val name = uri.lastPathSegment
        if (uri.authority != "indexed") {
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(name)) }
        }
        // Only "indexed" adds a _data column, a path in the Download folder under the same name,
        // e.g. /storage/emulated/0/Download/report.txt; nothing is written there.
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, "_data")).apply { addRow(arrayOf(name, "/storage/emulated/0/Download/$name")) }
    }

    /**
     * Every URI and mode opens the same source file read-only, so any content URI reads as
     * source's bytes.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY)

    /**
     * Writes are not served: insert gives no URI, and update and delete report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    /**
     * Read on each use from Robolectric's current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    private fun choose(success: Recorder, fail: Recorder = Recorder(), complete: Recorder = Recorder()) =
        chooseFileByJs(ChooseFileOptionsJSONObject().apply {
            mime_types = utsArray(listOf("text/plain", "image/*"))
            this.success = success
            this.fail = fail
            this.complete = complete
        })

    private fun save(from: String, dir: String, name: String, success: Recorder, fail: Recorder = Recorder(), complete: Recorder = Recorder()) =
        saveFileToLocalByJs(SaveFileToLocalOptionsJSONObject().apply {
            fromFilePath = from
            toFileDirName = dir
            fileName = name
            this.success = success
            this.fail = fail
            this.complete = complete
        })

    /**
     * With dir null, createTempFile uses the default temporary directory.
     */
    private fun tempFile(text: String, dir: File? = null) = File.createTempFile("source", ".txt", dir).apply { writeText(text) }

    @Test
    fun chooseFileStartsThePickerAndGivesThePickedPaths() {
        val activity = startHost()
        val earlier = Recorder()
        // A first pick completes with one data URI, so the end of the test can show that its
        // callback heard nothing of the second pick.
        choose(earlier)
        val first = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/0.txt")))
        val success = Recorder()
        val complete = Recorder()
        choose(success, complete = complete)

        val started = shadowOf(activity).nextStartedActivityForResult
        // 12000 is the picker's request code; the cancel test relies on 12001, UTSAndroid's
        // permission request code, being a different request.
        assertEquals(12000, started.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("*/*", started.intent.type)
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals(listOf("text/plain", "image/*"), started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())

        // Several files come back as ClipData, not as data.
        val picked = ClipData.newRawUri("files", Uri.parse("file:///sdcard/a.txt"))
        picked.addItem(ClipData.Item(Uri.parse("file:///sdcard/b.png")))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        // success gets one argument, the list of paths, so calls is a list of one call holding one
        // list: [[[/sdcard/a.txt, /sdcard/b.png]]].
        assertEquals(listOf(listOf(listOf("/sdcard/a.txt", "/sdcard/b.png"))), success.calls)
        assertEquals(success.calls, complete.calls)
        // the earlier pick's callback is gone by the second pick
        assertEquals(listOf(listOf(listOf("/sdcard/0.txt"))), earlier.calls)
    }

    @Test
    fun contentWithoutDataColumnIsCopiedIntoTheCacheUnderItsName() {
        // The provider serves this text for every URI it opens.
        FileProvider.source = tempFile("hello")
        Robolectric.setupContentProvider(FileProvider::class.java, "files")
        val uri = Uri.parse("content://files/report.txt")
        val documents = File(context.cacheDir, "documents")

        // Copied content lands in cacheDir/documents under its display name.
        val first = getRealPathFromUri(context, uri)
        assertEquals(File(documents, "report.txt").absolutePath, first)
        assertEquals("hello", File(first!!).readText())
        // Asking again for the same URI does not overwrite the first copy; it gives report(1).txt.
        assertEquals(File(documents, "report(1).txt").absolutePath, getRealPathFromUri(context, uri))

        // with no type reported, the name comes from the URI
        Robolectric.setupContentProvider(FileProvider::class.java, "untyped")
        assertEquals(File(documents, "notes.txt").absolutePath, getRealPathFromUri(context, Uri.parse("content://untyped/notes.txt")))
    }

    @Test
    fun contentWithDataColumnGivesThatPath() {
        // Under "indexed", the expected result is the _data value itself, so source is not needed.
        Robolectric.setupContentProvider(FileProvider::class.java, "indexed")
        assertEquals("/storage/emulated/0/Download/report.txt",
            getRealPathFromUri(context, Uri.parse("content://indexed/report.txt")))
    }

    @Test
    fun cancelGivesFailAndOtherRequestsCallNothing() {
        val activity = startHost()
        val success = Recorder()
        val fail = Recorder()
        val complete = Recorder()
        choose(success, fail, complete)
        val started = shadowOf(activity).nextStartedActivityForResult
        val picked = Intent().setData(Uri.parse("file:///sdcard/a.txt"))

        // RESULT_CANCELED goes to fail, even though the result intent carries a URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, picked)
        // A result for request 12001 is not the picker's, so even with RESULT_OK it must reach no
        // callback.
        UTSAndroid.dispatchActivityResult(12001, Activity.RESULT_OK, picked)
        assertEquals(emptyList<Any>(), success.calls)
        assertEquals(listOf(listOf("取消选择文件")), fail.calls)
        assertEquals(fail.calls, complete.calls)
    }

    @Test
    fun chooseFileWithoutAnActivityGivesFail() {
        // With no activity attached, fail and complete are expected to get the text
        // "java.lang.NullPointerException".
        UTSAndroid.attachHost(context, null)
        val fail = Recorder()
        val complete = Recorder()
        choose(Recorder(), fail, complete)
        assertEquals(listOf(listOf("java.lang.NullPointerException")), fail.calls)
        assertEquals(fail.calls, complete.calls)
    }

    @Test
    fun saveMovesTheFileIntoDownloadsAndAsksForAScan() {
        startHost()
        val source = tempFile("data")
        val success = Recorder()
        val complete = Recorder()
        // The expected result is <Download>/music/song.txt: success and complete both get that
        // absolute path, the source is gone, and the last broadcast asks the media scanner for the
        // same path.
        save(source.path, "music", "song.txt", success, complete = complete)

        val target = File(downloads, "music/song.txt")
        assertEquals(listOf(listOf(target.absolutePath)), success.calls)
        assertEquals(success.calls, complete.calls)
        assertEquals("data", target.readText())
        assertFalse(source.exists())
        val scan = shadowOf(context).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(target.absolutePath, scan.data!!.path)

        // from another file system, where renameTo can't move it
        val other = tempFile("other", File("/dev/shm"))
        // Reusing success puts this save's path in its last call.
        save(other.path, "music", "other.txt", success)
        assertEquals(File(downloads, "music/other.txt").absolutePath, success.calls.last().single())
        assertEquals("other", File(downloads, "music/other.txt").readText())
        assertFalse(other.exists())
    }

    @Test
    fun saveFailsWithItsOwnMessageForEachMissingPart() {
        startHost()
        val source = tempFile("data")
        val fail = Recorder()
        val complete = Recorder()
        // In order: an empty source path, an empty directory, an empty name, then a source that
        // doesn't exist; fail gets one message per call, in the same order.
        save("", "reports", "a.txt", Recorder(), fail, complete)
        save(source.path, "", "a.txt", Recorder(), fail, complete)
        save(source.path, "reports", "", Recorder(), fail, complete)
        save(source.path + ".gone", "reports", "a.txt", Recorder(), fail, complete)

        assertEquals(listOf("源文件路径不能为空", "目标文件目录不能为空", "目标文件名不能为空", "源文件不存在").map { listOf(it) }, fail.calls)
        assertEquals(fail.calls, complete.calls)
        // None of the failing calls moves or deletes the source.
        assertTrue(source.exists())
    }

    @Test
    fun saveOverAnExistingFileAddsTheTimeToTheName() {
        startHost()
        val dir = File(downloads, "reports").apply { mkdirs() }
        File(dir, "report.txt").writeText("old")
        val success = Recorder()
        save(tempFile("new").path, "reports", "report.txt", success)

        // Because report.txt exists, the new file gets an underscore and digits before the
        // extension, e.g. report_<digits>.txt, and the old file keeps its content.
        val path = success.calls.single().single() as String
        assertTrue(path, Regex(Regex.escape(dir.absolutePath) + "/report_\\d+\\.txt").matches(path))
        assertEquals("new", File(path).readText())
        assertEquals("old", File(dir, "report.txt").readText())

        // a name with no dot, or with several
        File(dir, "notes").writeText("old")
        File(dir, "a.b.txt").writeText("old")
        save(tempFile("new").path, "reports", "notes", success)
        save(tempFile("new").path, "reports", "a.b.txt", success)
        // drop(1) skips the first save. A name without a dot gets the suffix at its end, and
        // a.b.txt splits at its last dot, giving a.b_<digits>.txt.
        val names = success.calls.drop(1).map { File(it.single() as String).name }
        assertTrue(names.toString(), Regex("notes_\\d+").matches(names[0]) && Regex("a\\.b_\\d+\\.txt").matches(names[1]))
    }
}
