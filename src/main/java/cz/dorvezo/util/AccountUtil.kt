/*
 * Account settings read through the softphone SDK's registration.
 */
package cz.dorvezo.util

import cz.dorvezo.libsoftphone.Instance

object AccountUtil {

  const val DIVERSION_HEADER = "diversionHeader"

  @JvmStatic
  fun isAccountLevelDiversionHeaderEnabled(accountId: String?): Boolean =
    Instance.Registration.getAccountValue(accountId, DIVERSION_HEADER).toBoolean()
}
