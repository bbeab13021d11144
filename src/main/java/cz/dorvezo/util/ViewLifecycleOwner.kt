/*
 * A lifecycle that follows a view: resumed while it is attached to a window, stopped while not.
 */
package cz.dorvezo.util

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class ViewLifecycleOwner(view: View) : LifecycleOwner {

  private val registry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle
    get() = registry

  init {
    registry.currentState = if (view.isAttachedToWindow) Lifecycle.State.RESUMED else Lifecycle.State.CREATED
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {
        registry.currentState = Lifecycle.State.RESUMED
      }

      override fun onViewDetachedFromWindow(v: View) {
        registry.currentState = Lifecycle.State.CREATED
      }
    })
  }
}
