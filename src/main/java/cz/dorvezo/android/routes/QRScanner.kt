/*
 * The QR scanner route: opens the scanner screen of zxing-android-embedded for QR codes.
 */
package cz.dorvezo.android.routes

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import cz.dorvezo.android.data.screen.routing.NavigationResult

object QRScanner {

  data class Result(val codes: List<String>)

  object Contract : ActivityResultContract<QRScanner, NavigationResult<Result>>() {
    private val scan = ScanContract()

    /**
     * The QRScanner input carries no options; the scan is always limited to the QR code format.
     */
    override fun createIntent(context: Context, input: QRScanner): Intent =
      scan.createIntent(context, ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE))

    /**
     * A scan gives at most one code, so a Success holds a list of one element; a result whose
     * contents are null maps to Cancelled.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): NavigationResult<Result> =
      scan.parseResult(resultCode, intent).contents
        ?.let { NavigationResult.Success(Result(listOf(it))) }
        ?: NavigationResult.Cancelled
  }
}
