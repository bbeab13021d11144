/*
 * A web page in a WebView, with the QR scanner bridge; it loads the URL in the intent's data.
 */
package cz.dorvezo.browser

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import cz.dorvezo.android.data.screen.routing.NavigationResultCaller
import cz.dorvezo.libsoftphone.permission.PermissionRequestLauncher
import cz.dorvezo.libsoftphone.permission.PermissionRequestLauncherOwner
import cz.dorvezo.widget.webview.WebViewInterfaceHolder

class BrowserActivity : AppCompatActivity(), PermissionRequestLauncherOwner, NavigationResultCaller {

    /**
     * Created as a property initializer, so it exists during construction, before onCreate runs.
     */
    override val permissionRequestLauncher = PermissionRequestLauncher(this)

    private lateinit var interfaceHolder: WebViewInterfaceHolder

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // The page's script calls the scanner bridge, which needs JavaScript on; the lint warning
        // about that is suppressed on onCreate.
        webView.settings.javaScriptEnabled = true
        // The holder gets the WebView's client setter so it can install its own client; the test
        // calls that client's onPageStarted and expects the script defining
        // window.softphone.openQrCodeScanner to be evaluated.
        interfaceHolder = WebViewInterfaceHolder(webView, webView::setWebViewClient, QRScannerInterface(webView, this, this))
        // With no data URI in the intent nothing is loaded and the WebView stays blank.
        intent.dataString?.let(webView::loadUrl)
    }

    override fun onDestroy() {
        // Closed before super.onDestroy; the test expects a bridge call made after destroy to
        // start no scanner.
        interfaceHolder.close()
        super.onDestroy()
    }
}
