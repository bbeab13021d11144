/*
 * Colours a view tree; a view or menu item whose id is excluded keeps its own colours, and so do the
 * children of an excluded view.
 */
package cz.dorvezo.util

import android.content.res.ColorStateList
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

object ViewUtil {

  fun applyTintToAllMenuItems(menu: Menu, color: Int, vararg excludedIds: Int) {
    for (i in 0 until menu.size()) {
      val item = menu.getItem(i)
      if (item.itemId !in excludedIds) {
        item.icon?.setTint(color)
      }
    }
  }

  fun applyTextColorToAllTextViews(view: View, color: Int, vararg excludedIds: Int) {
    forEachView(view, excludedIds) { (it as? TextView)?.setTextColor(color) }
  }

  fun applyTintToAllImageViews(view: View, color: Int, vararg excludedIds: Int) {
    forEachView(view, excludedIds) { (it as? ImageView)?.imageTintList = ColorStateList.valueOf(color) }
  }

  private fun forEachView(view: View, excludedIds: IntArray, action: (View) -> Unit) {
    if (view.id in excludedIds) {
      return
    }
    action(view)
    if (view is ViewGroup) {
      for (i in 0 until view.childCount) {
        forEachView(view.getChildAt(i), excludedIds, action)
      }
    }
  }
}
