/*
 * Exposes a QR scanner to pages in the WebView. Each page start injects
 * window.softphone.openQrCodeScanner, which stores the page's callback on this bridge object and
 * calls onQrScannerRequested. Those calls become items on an unbounded channel, which a
 * main-thread coroutine drains one at a time: each item asks for camera permission and then
 * launches the scanner route. The scanner result comes back through the navigation-result launcher
 * and is passed to the stored JavaScript callback. After close(), new page requests are dropped.
 */
package cz.dorvezo.browser

import android.Manifest
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.google.gson.Gson

import cz.dorvezo.android.data.screen.routing.NavigationResult
import cz.dorvezo.android.data.screen.routing.NavigationResultCaller
import cz.dorvezo.android.routes.QRScanner
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.libsoftphone.permission.PermissionRequestLauncherOwner
import cz.dorvezo.util.digestSHA1ToHex

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * A helper web client that injects QR scanner API into web view.
 */
internal class QRScannerInterface(
    private val webView: WebView,
    private val permissionRequestLauncherOwner: PermissionRequestLauncherOwner,
    navigationResultCaller: NavigationResultCaller?
) : WebViewClientWrapper() {
    /**
     * The injected script calls methods on a global with this name, so it must match the name this
     * object is exposed under to the page.
     */
    override val jsInterfaceName = "_${digestSHA1ToHex("QRScannerInterface")}_android"

    private val gson = Gson()

    private val qrScannerLauncher =
        navigationResultCaller?.registerForNavigationResult(QRScanner.Contract) {
            onQrScannerResult(it)
        }

    override fun close() {
        _coroutineScope.cancel()
        _scanRequests.close()
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // This runs for every page because each new document starts without the function. An
        // existing window.softphone is kept so its other members survive. Only one callback is
        // held, so a second call replaces the first.
        view.evaluateJavascript(
            // language=JavaScript
            """
            if (window.softphone === undefined) {
                window.softphone = {};
            }
            window.softphone.openQrCodeScanner = (callback) => {
                if (!callback || typeof callback !== "function") {
                    throw new Error("Invalid callback provided");
                }
                ${jsInterfaceName}.qrCodeCallback = callback;
                ${jsInterfaceName}.onQrScannerRequested();
            };
        """.trimIndent(), null
        )
    }

    @JavascriptInterface
    fun onQrScannerRequested() {
        // Bridge methods are called off the main thread. trySend on an unlimited channel never
        // suspends; once close() has run, it fails and the request is lost.
        _scanRequests.trySend(Unit)
    }

    private val _coroutineScope = MainScope()
    private val _scanRequests = Channel<Unit>(Channel.UNLIMITED)

    /**
     * This block must stay below _coroutineScope and _scanRequests, because initializers run in
     * source order.
     */
    init {
        _coroutineScope.launch {
            for (i in _scanRequests) {
                processQrScanRequest()
            }
        }
    }

    private fun processQrScanRequest() {
        // request permission on each launch
        val cameraPermission = Permission.fromStrings(Manifest.permission.CAMERA)
        cameraPermission.request(permissionRequestLauncherOwner.permissionRequestLauncher) { result ->
            if (!result.allGranted()) {
                // If permission is refused, nothing else happens and the page callback stays
                // stored.
                return@request
            }

            val launcher = qrScannerLauncher
            if (launcher == null) {
                LOG.warning("NavigationResultCaller is null, cannot launch QR scanner")
                return@request
            }

            LOG.debug("Launching QR scanner")
            launcher.launch(QRScanner)
        }
    }

    private fun onQrScannerResult(result: NavigationResult<QRScanner.Result>) {
        if (result is NavigationResult.Success) {
            LOG.debug("QR scanner got results")
            // Only the first code is reported. An empty list leaves the callback waiting.
            val scanResult = result.result.codes.firstOrNull() ?: return
            // Gson output is valid JavaScript literal syntax, so it can be spliced in as the
            // argument. Deleting the callback after the call means it fires at most once per
            // stored callback.
            val json = gson.toJson(scanResult)
            // language=JavaScript
            val script = """
            if (${jsInterfaceName}.qrCodeCallback) {
                ${jsInterfaceName}.qrCodeCallback(${json});
                delete ${jsInterfaceName}.qrCodeCallback;
            }
        """.trimIndent()

            webView.evaluateJavascript(script, null)
        }
    }

    companion object {
        private val LOG = WebViewLogProvider.createLog(QRScannerInterface::class.java)
    }
}
