/*
 * Tests WebViewInterfaceHolder, which takes a WebView, a setter for its WebViewClient and an
 * ordered list of wrappers. The first wrapper is installed as the client, and page callbacks pass
 * on to the next wrapper in order. Each wrapper's JavaScript interface is registered under its
 * jsInterfaceName. Adding and removing wrappers changes the chain, the installed client and the
 * registered interfaces. close closes every wrapper and, unless told otherwise, removes their
 * interfaces. All wrappers write to one shared events list, so its order shows the order of the
 * calls.
 */
package cz.dorvezo.widget.webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import cz.dorvezo.browser.WebViewClientWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewInterfaceHolderTest {

  private val events = mutableListOf<String>()

  /**
   * An inner class so every wrapper writes to the test's events list. It records before calling
   * super, so each entry shows where that wrapper sits in the chain.
   */
  private inner class Wrapper(override val jsInterfaceName: String) : WebViewClientWrapper() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
      events += "$jsInterfaceName started"
      super.onPageStarted(view, url, favicon)
    }

    // Only records the call and does not call super.
    override fun close() {
      events += "$jsInterfaceName closed"
    }
  }

  private val webView = WebView(RuntimeEnvironment.getApplication())
  /**
   * Set by the holder through the setter lambda each time the head of the chain changes.
   */
  private var client: WebViewClient? = null
  private val older = Wrapper("older")
  private val newer = Wrapper("newer")
  /**
   * Built during field setup, so every test starts with older installed as the client and newer
   * chained after it.
   */
  private val holder = WebViewInterfaceHolder(webView, { client = it }, older, newer)

  private fun pageStarts(): List<String> {
    events.clear()
    // The !! fails the test if the holder never installed a client.
    client!!.onPageStarted(webView, "https://pbx.test/", null)
    return events.toList()
  }

  @Test
  fun wrappersChainAndRegisterTheirInterfaces() {
    assertSame(older, client)
    assertEquals(listOf("older started", "newer started"), pageStarts())
    assertNotNull(shadowOf(webView).getJavascriptInterface("older"))
    assertNotNull(shadowOf(webView).getJavascriptInterface("newer"))

    holder.removeWrapper(newer)
    assertEquals(listOf("older started"), pageStarts())
    assertNull(shadowOf(webView).getJavascriptInterface("newer"))

    holder.addWrapper(newer)
    // Adding newer back and removing older makes newer the head, so the setter must install it as
    // the new client.
    holder.removeWrapper(older)
    assertSame(newer, client)
    assertEquals(listOf("newer started"), pageStarts())
    assertNull(shadowOf(webView).getJavascriptInterface("older"))
  }

  @Test
  fun closeClosesEveryWrapper() {
    holder.close()
    // Compared as sets, so the order in which the wrappers close is not checked.
    assertEquals(setOf("older closed", "newer closed"), events.toSet())
    assertNull(shadowOf(webView).getJavascriptInterface("older"))
    assertNull(shadowOf(webView).getJavascriptInterface("newer"))

    // A second holder on the same WebView is closed with removeJavaScriptInterfaces = false: its
    // wrapper is closed, but its "kept" interface stays registered.
    WebViewInterfaceHolder(webView, { client = it }, Wrapper("kept")).close(removeJavaScriptInterfaces = false)
    assertEquals(setOf("older closed", "newer closed", "kept closed"), events.toSet())
    assertNotNull(shadowOf(webView).getJavascriptInterface("kept"))
  }
}
