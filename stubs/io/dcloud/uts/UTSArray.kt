// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: the script array.
package io.dcloud.uts

/** A script array; as an ArrayList it is Serializable and reads with `[i]`. */
open class UTSArray<E> : ArrayList<E>() {
    /** Appends the items and returns the new length, as a script array does. */
    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }
}
