/*
 * Robolectric tests of BrowserActivity's QR scanner bridge, driven the way a page would drive it.
 * Each test builds the activity with a VIEW intent for a fixed URL, takes the WebView as the
 * content view's only child and looks up the bridge object registered under a name built from the
 * SHA-1 of QRScannerInterface. The first test follows a granted camera permission through the
 * scanner activity to the page's JavaScript callback. The second checks that a denied permission,
 * and a call after the activity is destroyed, each start no scanner.
 */
package cz.dorvezo.browser

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import cz.dorvezo.util.digestSHA1ToHex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {

  private val url = "https://pbx.test/setup"
  /**
   * setup() runs create, start and resume, so the WebView and its bridge already exist when the
   * fields below read them.
   */
  private val controller: ActivityController<BrowserActivity> =
    Robolectric.buildActivity(BrowserActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup()
  private val activity = controller.get()
  /**
   * BrowserActivity sets a bare WebView as its content view, so it is child 0 of
   * android.R.id.content.
   */
  private val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

  /**
   * The name is the hex SHA-1 of QRScannerInterface between an underscore and _android; if it does
   * not match the registered name, bridge is null and every test fails.
   */
  private val bridge = shadowOf(webView).getJavascriptInterface("_${digestSHA1ToHex("QRScannerInterface")}_android")

  /** What the page's window.softphone.openQrCodeScanner does: the bridge call, made by reflection as the WebView makes it. */
  private fun pageRequestsScanner() {
    bridge.javaClass.getMethod("onQrScannerRequested").invoke(bridge)
    // Idling the main looper runs the work the bridge call queued on the main thread, such as a
    // permission request or the scanner start.
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun scannedCodeReachesThePageCallback() {
    assertEquals(url, shadowOf(webView).lastLoadedUrl)
    // Robolectric loads no real page, so onPageStarted is called by hand; that is when the script
    // defining openQrCodeScanner gets evaluated.
    shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
    assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.softphone.openQrCodeScanner = (callback)"))

    // Granting the camera permission first lets the bridge go straight to the scanner without a
    // permission request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    pageRequestsScanner()
    val scan = shadowOf(activity).nextStartedActivityForResult
    assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)

    // The scanner's reply carries the code under Intents.Scan.RESULT, which ScanContract reads as
    // the scan's contents.
    shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "code-1"))
    assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(".qrCodeCallback(\"code-1\")"))
  }

  @Test
  fun refusedPermissionOrClosedPageStartsNoScanner() {
    pageRequestsScanner()
    val request = shadowOf(activity).lastRequestedPermission
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    shadowOf(Looper.getMainLooper()).idle()
    // Robolectric records the permission request as a started activity; once it is taken, nothing
    // else was started, so the denial started no scanner.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    assertNull(shadowOf(activity).nextStartedActivityForResult)

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    // Destroying the activity closes the interface holder; with the permission now granted, only
    // that closing can keep the scanner from starting.
    controller.pause().stop().destroy()
    pageRequestsScanner()
    assertNull(shadowOf(activity).nextStartedActivityForResult)
  }
}
