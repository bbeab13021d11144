/*
 * Stand-in for the softphone SDK's permission launcher (outside code): asks Android through
 * RequestMultiplePermissions and hands the answer to the callback of the request.
 */
package cz.dorvezo.libsoftphone.permission

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

interface PermissionRequestLauncherOwner {
    val permissionRequestLauncher: PermissionRequestLauncher
}

class PermissionRequestLauncher(caller: ActivityResultCaller) {

    private var callback: ((Permission.Result) -> Unit)? = null

    private val launcher =
        caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            callback?.invoke(Permission.Result(grants))
            callback = null
        }

    fun launch(permissions: Array<out String>, callback: (Permission.Result) -> Unit) {
        this.callback = callback
        launcher.launch(arrayOf(*permissions))
    }
}
