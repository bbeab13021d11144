/*
 * Toasts shown over the application context.
 */
package cz.dorvezo.util

import android.widget.Toast
import cz.dorvezo.ali.AndroidUtil

object ToastUtil {

  @JvmStatic
  fun longToast(text: String) {
    Toast.makeText(AndroidUtil.getContext(), text, Toast.LENGTH_LONG).show()
  }
}
