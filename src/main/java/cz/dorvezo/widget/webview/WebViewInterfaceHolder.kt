/*
 * Keeps a chain of WebViewClientWrappers on one WebView. The oldest wrapper is installed through
 * clientSetter, and each newer one is attached as the parent of the one before it. A wrapper's JS
 * interface, if it has a name, is registered when the wrapper is added and unregistered when it is
 * removed or the holder is closed.
 */
package cz.dorvezo.widget.webview

import android.webkit.WebView
import android.webkit.WebViewClient
import cz.dorvezo.ali.Log
import cz.dorvezo.browser.WebViewClientWrapper
import cz.dorvezo.browser.WebViewLogProvider

internal class WebViewInterfaceHolder(
  private val webView: WebView,
  private val clientSetter: (WebViewClient) -> Unit,
  vararg wrappers: WebViewClientWrapper
) : AutoCloseable {

  // The newest wrapper is at index 0; each wrapper's parent is the one before it in the list.
  private val interfaces = mutableListOf<WebViewClientWrapper>()

  /**
   * The list is still empty here, so a plain WebViewClient is installed until the first wrapper
   * replaces it.
   */
  init {
    clientSetter(interfaces.firstOrNull() ?: WebViewClient())
    wrappers.forEach { addWrapper(it) }
  }

  fun addWrapper(wrapper: WebViewClientWrapper) {
    val previous = interfaces.firstOrNull()
    interfaces.add(0, wrapper)
    if (previous != null) {
      previous.attachParent(wrapper)
    } else {
      clientSetter(wrapper)
    }
    injectInterface(wrapper)
  }

  private fun injectInterface(wrapper: WebViewClientWrapper) {
    wrapper.jsInterfaceName?.let {
      LOG.info("Injecting JS interface $it")
      webView.addJavascriptInterface(wrapper, it)
    }
  }

  /**
   * After removeAt, index holds the older neighbour and index - 1 the newer one. For example,
   * removing B from [C, B, A] makes C the parent of A, and removing the oldest wrapper makes the
   * newer one the client.
   */
  fun removeWrapper(wrapper: WebViewClientWrapper) {
    val index = interfaces.indexOf(wrapper)
    if (index < 0) {
      return
    }
    interfaces.removeAt(index)
    val previous = interfaces.getOrNull(index)
    val next = interfaces.getOrNull(index - 1)

    if (previous != null) {
      previous.attachParent(next ?: WebViewClient())
    } else {
      clientSetter(next ?: WebViewClient())
    }

    wrapper.jsInterfaceName?.let {
      webView.removeJavascriptInterface(it)
    }
    wrapper.close()
  }

  /**
   * With false, the JS interfaces stay registered on the WebView, but every wrapper is still
   * closed and the list cleared.
   */
  fun close(removeJavaScriptInterfaces: Boolean) {
    if (removeJavaScriptInterfaces) {
      interfaces.forEach {
        it.jsInterfaceName?.let { name ->
          LOG.info("Removing JS interface $name")
          webView.removeJavascriptInterface(name)
        }
      }
    }

    interfaces.forEach {
      it.close()
    }
    interfaces.clear()
  }

  override fun close() {
    close(removeJavaScriptInterfaces = true)
  }

  private companion object {
    val LOG: Log = WebViewLogProvider.createLog(WebViewInterfaceHolder::class.java)
  }
}
