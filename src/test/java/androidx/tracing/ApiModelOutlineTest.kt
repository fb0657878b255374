/*
 * Checks four overloads under Robolectric, so that real Region, View and EditorInfo objects can be
 * built. Each overload is picked by its argument types, and the test compares the object it
 * returns, or the EditorInfo it is given, with the arguments passed in.
 */
package androidx.tracing

import android.graphics.Rect
import android.graphics.Region
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebMessagePort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiModelOutlineTest {
    @Test
    fun helpersMakeWhatTheySay() {
        val ports = arrayOf<WebMessagePort>()
        val message = `Trace$$ExternalSyntheticApiModelOutline0`.m("hello", ports)
        assertEquals("hello", message.data)
        // assertSame, not assertEquals: the message must hold the very ports array passed in.
        assertSame(ports, message.ports)

        val region = Region(Rect(0, 0, 10, 10))
        // A View needs a Context; RuntimeEnvironment supplies Robolectric's application.
        val target = View(RuntimeEnvironment.getApplication())
        val touch = `Trace$$ExternalSyntheticApiModelOutline0`.m(mapOf(region to target))
        // A map of one entry gives a region count of 1.
        assertEquals(1, touch.regionCount)
        assertEquals(region, touch.getRegionAt(0))

        val editorInfo = EditorInfo()
        val mimeTypes = arrayOf("image/png", "text/plain")
        `Trace$$ExternalSyntheticApiModelOutline0`.m(editorInfo, mimeTypes)
        assertSame(mimeTypes, editorInfo.contentMimeTypes)

        val user = `Trace$$ExternalSyntheticApiModelOutline0`.m("com.example.caller", 42, 10001)
        assertEquals("com.example.caller", user.packageName)
        assertEquals(42, user.pid)
        assertEquals(10001, user.uid)
    }
}
