// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: the script built-ins the plug-ins call.
package io.dcloud.uts

object console {
    /** Prints all its arguments on one line. */
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

/** A script Date: the moment it was made. */
open class Date {
    private val time: Long = System.currentTimeMillis()

    /** Milliseconds since 1970-01-01 UTC. */
    fun getTime(): Number = time
}

/** The number's whole part written in the given radix, as a script number's toString(radix). */
fun Number.toString(radix: Number): String = java.lang.Long.toString(toLong(), radix.toInt())

/** The parts between each occurrence of the separator, as a script string's split. */
fun String.split(separator: String): UTSArray<String> {
    val parts = UTSArray<String>()
    parts.addAll(splitToSequence(separator))
    return parts
}

fun String.toLowerCase(): String = lowercase()
