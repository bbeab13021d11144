/*
 * Forwards every WebViewClient callback to a replaceable parent client. Subclasses override only
 * the hooks they need and call super to keep the parent's handling. Until attachParent runs, the
 * parent is a plain WebViewClient, so forwarded calls get the framework defaults. Subclasses must
 * also name the page-side global they are reached through, and they can release resources in
 * close().
 */
package cz.dorvezo.browser

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A [WebViewClient] that forwards every callback to an attached parent client, so that subclasses only override
 * the callbacks they need to intercept.
 *
 * For example, to log every URL loaded within a WebView, one writes
 * ```java
 * new WebViewClientWrapper() {
 *     @Override
 *     public void onPageStarted(WebView webView, String url, Bitmap favicon) {
 *         Log.d("URL loaded", url)
 *     }
 * }
 * ```
 * and calls `super.onPageStarted(webView, url, favicon)` to keep the parent's behaviour.
 */
internal abstract class WebViewClientWrapper : WebViewClient(), AutoCloseable {
    /**
     * Sets the client that receives the forwarded callbacks.
     */
    fun attachParent(parent: WebViewClient) {
        // This replaces the target for all later callbacks, and earlier callbacks are not
        // replayed. Attaching another wrapper as parent chains them.
        this._parent = parent
    }

    /**
     * The default instance means forwarding never meets null before attachParent is called.
     */
    private var _parent = WebViewClient()

    //region Override method copy and paste
    @Deprecated("Deprecated in Java")
    final override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // This deprecated String form is final, so a subclass can intercept navigation only
        // through the WebResourceRequest overload below. Calls made to this form still reach the
        // parent.
        return _parent.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The parent's answer is returned unchanged; true stops the WebView from loading the URL
        // itself.
        return _parent.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Subclasses that override this, such as the QR bridge, must call super, or the parent
        // stops seeing page starts.
        _parent.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        _parent.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        _parent.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        _parent.onPageCommitVisible(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return _parent.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // A null result lets the WebView fetch the resource normally. A response replaces the
        // network load.
        return _parent.shouldInterceptRequest(view, request)
    }

    @Deprecated("Deprecated in Java")
    override fun onTooManyRedirects(view: WebView, cancelMsg: Message?, continueMsg: Message?) {
        _parent.onTooManyRedirects(view, cancelMsg, continueMsg)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        _parent.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        _parent.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        _parent.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onFormResubmission(view: WebView, dontResend: Message?, resend: Message?) {
        _parent.onFormResubmission(view, dontResend, resend)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        _parent.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
        // Whether the load proceeds depends only on what the parent does with the handler. The
        // wrapper adds no decision of its own.
        _parent.onReceivedSslError(view, handler, error)
    }

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        _parent.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler?, host: String?, realm: String?) {
        _parent.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent?): Boolean {
        // True from the parent means the WebView leaves the key event to the app.
        return _parent.shouldOverrideKeyEvent(view, event)
    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent?) {
        _parent.onUnhandledKeyEvent(view, event)
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        _parent.onScaleChanged(view, oldScale, newScale)
    }

    override fun onReceivedLoginRequest(view: WebView, realm: String?, account: String?, args: String?) {
        _parent.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        // The parent's boolean tells the WebView whether the app handled the lost renderer. False
        // lets the app process be terminated.
        return _parent.onRenderProcessGone(view, detail)
    }

    override fun onSafeBrowsingHit(
        view: WebView,
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        // The parent decides through the callback how the threat is answered.
        _parent.onSafeBrowsingHit(view, request, threatType, callback)
    }

    //endregion

    override fun close() {}
    /**
     * This is the global name page scripts use to reach this object, for example in the script
     * that QRScannerInterface injects. It should be unique to each subclass.
     */
    abstract val jsInterfaceName: String
}
