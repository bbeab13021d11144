/*
 * Stand-in for the softphone SDK's Permission (outside code): a set of Android permissions asked
 * for through the owner's PermissionRequestLauncher.
 */
package cz.dorvezo.libsoftphone.permission

class Permission private constructor(private val permissions: Array<out String>) {

    class Result(private val grants: Map<String, Boolean>) {
        fun allGranted() = grants.isNotEmpty() && grants.values.all { it }
    }

    fun request(launcher: PermissionRequestLauncher, callback: (Result) -> Unit) {
        launcher.launch(permissions, callback)
    }

    companion object {
        @JvmStatic
        fun fromStrings(vararg permissions: String) = Permission(permissions)
    }
}
