/*
 * Opens screens for a NavigationResult through the activity result API.
 */
package cz.dorvezo.android.data.screen.routing

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

interface NavigationResultCaller : ActivityResultCaller {
  /**
   * Adapts the typed callback to the activity result API by passing each result straight on; like
   * registerForActivityResult, it has to be called before the caller reaches the started state.
   */
  fun <I, O> registerForNavigationResult(
    contract: ActivityResultContract<I, NavigationResult<O>>,
    callback: (NavigationResult<O>) -> Unit
  ): ActivityResultLauncher<I> = registerForActivityResult(contract) { callback(it) }
}
