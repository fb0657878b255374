// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: the bases of option objects.
package io.dcloud.uts

/** Base of the typed options that a plug-in builds. */
open class UTSObject

/** Base of the options object that a page's script hands in. */
open class UTSJSONObject

/** Marks an option that the script must give. */
annotation class JsonNotNull
