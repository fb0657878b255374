// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: a script callback.
package io.dcloud.uts

/** A function of the page's script that the host hands in; the plug-in calls it with any arguments. */
abstract class UTSCallback {
    abstract operator fun invoke(vararg args: Any?)
}
