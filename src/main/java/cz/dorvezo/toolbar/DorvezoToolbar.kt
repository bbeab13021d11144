/*
 * Colors the toolbar background and its menu items, text views and image views from two theme
 * colors. updateThemeColors applies both colors and is rerun on color changes, on attach, on
 * layout changes and after title changes, so children added later get colored too.
 */
package cz.dorvezo.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnAttach
import cz.dorvezo.android.reactive.softphone.repository.ThemeRepository
import cz.dorvezo.android.reactive.softphone.repository.data.theme.Theme
import cz.dorvezo.util.ViewLifecycleOwner
import cz.dorvezo.util.ViewUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Toolbar::class)
class DorvezoToolbar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = androidx.appcompat.R.attr.toolbarStyle
) : Hilt_DorvezoToolbar(context, attrs, defStyle) {

  @Inject
  lateinit var themeRepository: ThemeRepository

  private val lifecycleOwner = ViewLifecycleOwner(this)
  private var tintExcludeIds: IntArray = IntArray(0)

  /**
   * Reads themeRepository, so injection must already have run in the superclass constructor before
   * this block executes.
   */
  init {
    showNavigationIcon(enabled = true)

    updateThemeColors()

    themeRepository.getColorLiveData(Theme.Colors.ToolbarBackground).observe(lifecycleOwner) {
      updateThemeColors()
    }
    themeRepository.getColorLiveData(Theme.Colors.Toolbar).observe(lifecycleOwner) {
      updateThemeColors()
    }
    doOnAttach {
      updateThemeColors()
    }
    addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
      updateThemeColors()
    }
  }

  /**
   * The title text view may be created or replaced by super, so colors are reapplied afterwards.
   * A title attribute reaches here from the base constructor, before injection; init colors it.
   */
  override fun setTitle(title: CharSequence?) {
    super.setTitle(title)
    updateThemeColors()
  }

  override fun setTitle(resId: Int) {
    super.setTitle(resId)
    updateThemeColors()
  }

  fun showNavigationIcon(enabled: Boolean) {
    setNavigationIcon(cz.dorvezo.gui.R.drawable.ic_arrow_back_24dp)
    navigationIcon?.apply {
      // 0xff is fully opaque and 0x4c is 76 of 255, about 30%, dimming the icon when disabled; the
      // icon itself is set either way.
      alpha = if (enabled) 0xff else 0x4c
      setAutoMirrored(true)
    }
  }

  /**
   * Only stores the ids; they take effect on the next updateThemeColors call.
   */
  fun setTintExcludeIds(vararg ids: Int) {
    tintExcludeIds = ids
  }

  internal fun updateThemeColors() {
    if (!::themeRepository.isInitialized) return
    setBackgroundColor(
      themeRepository.getColor(Theme.Colors.ToolbarBackground).value
    )
    val colorInt = themeRepository.getColor(Theme.Colors.Toolbar).value
    ViewUtil.applyTintToAllMenuItems(menu, colorInt, *tintExcludeIds)
    ViewUtil.applyTextColorToAllTextViews(this, colorInt, *tintExcludeIds)
    ViewUtil.applyTintToAllImageViews(this, colorInt, *tintExcludeIds)
  }
}
