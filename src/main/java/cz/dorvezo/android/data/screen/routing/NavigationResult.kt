/*
 * What a screen opened for a result hands back: its result, or nothing when it was cancelled.
 */
package cz.dorvezo.android.data.screen.routing

sealed class NavigationResult<out T> {
  data class Success<T>(val result: T) : NavigationResult<T>()
  object Cancelled : NavigationResult<Nothing>()
}
