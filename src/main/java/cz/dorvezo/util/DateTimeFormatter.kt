/*
 * Date and duration formatting for the call history.
 */
package cz.dorvezo.util

import android.content.Context
import java.util.Calendar
import java.util.Date

object DateTimeFormatter {

  enum class FormatType { Number }

  /**
   * Compares calendar year and day of year in the default time zone, so two times a minute apart
   * across midnight count as different days.
   */
  fun isSameDay(first: Date, second: Date): Boolean {
    val a = Calendar.getInstance().apply { time = first }
    val b = Calendar.getInstance().apply { time = second }
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
      a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
  }

  /**
   * Number: m:ss, or h:mm:ss from an hour on.
   */
  @JvmStatic
  fun formatDuration(context: Context, seconds: Long, type: FormatType): String {
    val locale = context.resources.configuration.locales[0]
    return if (seconds >= 3600) {
      // Example: 3700 s gives 1, 1 and 40, shown as 1:01:40; the minutes wrap at 60 and are padded
      // to two digits.
      String.format(locale, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
      // Under an hour the minutes are not padded: 65 s gives 1:05 and 5 s gives 0:05.
      String.format(locale, "%d:%02d", seconds / 60, seconds % 60)
    }
  }
}
