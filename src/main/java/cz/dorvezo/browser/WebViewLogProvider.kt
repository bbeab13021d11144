/*
 * Hands out the loggers of the WebView classes.
 */
package cz.dorvezo.browser

import cz.dorvezo.ali.Log

object WebViewLogProvider {
    fun createLog(cls: Class<*>): Log = Log(cls)
}
