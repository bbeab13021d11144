/*
 * The theme's named colours, each starting from its colour resource.
 */
package cz.dorvezo.android.reactive.softphone.repository.data.theme

import cz.dorvezo.gui.R

object Theme {
  enum class Colors(val defaultColor: Int) {
    ToolbarBackground(R.color.toolbar_background),
    Toolbar(R.color.toolbar)
  }
}
