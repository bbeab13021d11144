/*
 * Checks that DorvezoToolbar on the history screen takes its colors from the gui color resources.
 * The background uses toolbar_background, while the navigation button tint and the title text use
 * toolbar. Views whose ids are excluded keep their own text color. Hiding the navigation icon only
 * dims it, and the second test shows a title given as an XML attribute is colored too.
 */
package cz.dorvezo.toolbar

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.children
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.history.openHistory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DorvezoToolbarTest {

  @Test
  fun toolbarTakesTheThemeColors() {
    val activity = openHistory()
    val toolbar = activity.findViewById<DorvezoToolbar>(R.id.toolbar)
    val background = activity.getColor(cz.dorvezo.gui.R.color.toolbar_background)
    val color = activity.getColor(cz.dorvezo.gui.R.color.toolbar)
    // single() also checks that the toolbar has exactly one ImageButton, the navigation button.
    val navigation = toolbar.children.filterIsInstance<ImageButton>().single()

    assertEquals(background, (toolbar.background as ColorDrawable).color)
    assertEquals(color, navigation.imageTintList!!.defaultColor)
    // 0xff is fully opaque while the icon is shown.
    assertEquals(0xff, toolbar.navigationIcon!!.alpha)

    // The red TextView with id 42 is added and excluded before the title is set, so when the title
    // is colored this view must keep red.
    val excluded = TextView(activity).apply { id = 42; setTextColor(Color.RED) }
    toolbar.addView(excluded)
    toolbar.setTintExcludeIds(42)
    toolbar.title = "History"
    val title = toolbar.children.filterIsInstance<TextView>().single { it.text == "History" }
    assertEquals(color, title.currentTextColor)
    assertEquals(Color.RED, excluded.currentTextColor)

    toolbar.showNavigationIcon(false)
    // Hidden, the icon keeps its drawable but its alpha drops to 0x4c, which is 76 of 255.
    assertEquals(0x4c, toolbar.navigationIcon!!.alpha)
  }

  @Test
  fun toolbarWithATitleAttributeInflates() {
    val activity = openHistory()
    // The toolbar is built from an attribute set carrying the appcompat title, so the title
    // TextView comes from construction rather than from the title setter.
    val attrs = Robolectric.buildAttributeSet().addAttribute(androidx.appcompat.R.attr.title, "Calls").build()
    val toolbar = DorvezoToolbar(activity, attrs)
    val title = toolbar.children.filterIsInstance<TextView>().single { it.text == "Calls" }
    assertEquals(activity.getColor(cz.dorvezo.gui.R.color.toolbar), title.currentTextColor)
  }
}
