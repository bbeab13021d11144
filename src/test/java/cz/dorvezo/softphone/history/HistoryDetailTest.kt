/*
 * Robolectric tests of the call history screen: they put calls into the SDK's event store, open
 * HistoryDetailActivity and check its rows and its edit mode. The helpers at the top replace the
 * stored events, build sample calls, open the activity, read a row after idling the main looper
 * and run toolbar menu items. Each test posts its own calls, since only postCalls empties the
 * store. A tall screen qualifier gives room to lay out every row, so
 * findViewHolderForAdapterPosition finds each one.
 */
package cz.dorvezo.softphone.history

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.history.CallEventQuery
import cz.dorvezo.preferences.GuiSoftphonePreferences
import cz.dorvezo.toolbar.DorvezoToolbar
import cz.dorvezo.util.AccountUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

/**
 * One hour in milliseconds, for Date arithmetic on epoch millis.
 */
private const val HOUR = 3_600_000L

/** Empties the SDK's event store and puts the calls in, as the engine would. */
fun postCalls(vararg calls: CallEvent) {
  // Removes by the ids of everything the default query returns, so calls from earlier tests don't
  // leak into the next one.
  Instance.Events.remove(Instance.Events.fetch(CallEventQuery()).events.map { it.eventId }.toLongArray())
  calls.forEach { Instance.Events.post(it) }
}

/**
 * Every sample call is answered and lasts 65 s; hoursAgo only sets how far before now it started.
 */
fun call(hoursAgo: Long, account: String, recording: File? = null, vararg attributes: Pair<String, String>) =
  CallEvent(Date(System.currentTimeMillis() - hoursAgo * HOUR), 65, CallEvent.Result.ANSWERED, account, "$account name",
    mapOf(*attributes), recording)

fun openHistory(): HistoryDetailActivity = Robolectric.setupActivity(HistoryDetailActivity::class.java)

fun HistoryDetailActivity.row(position: Int): View {
  // Idling first applies pending layout and adapter updates; the !! fails the test at once when
  // the row has not been laid out.
  shadowOf(Looper.getMainLooper()).idle()
  return findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Runs the toolbar's menu item by id, which reaches the activity's item click listener as a tap
 * would.
 */
fun HistoryDetailActivity.menuAction(id: Int) = findViewById<DorvezoToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

fun storedIds() = Instance.Events.fetch(CallEventQuery()).events.map { it.eventId }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class HistoryDetailTest {

  @Before
  fun accounts() {
    // The account diverted has the account-level diversion header setting on, while plain has no
    // values, so the setting is not on for it.
    Instance.Registration.saveAccount("diverted", mapOf(AccountUtil.DIVERSION_HEADER to "true"))
    Instance.Registration.saveAccount("plain", emptyMap())
  }

  private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
  private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

  @Test
  fun rowsShowTheCallsOfTheGroup() {
    // A fixed instant keeps the first two calls, one second apart, on the same day, whatever time
    // the test runs.
    val now = Date(1_800_000_000_000L)
    postCalls(
      CallEvent(now, 3700, CallEvent.Result.FAILED, "diverted", "Work", mapOf("callErrorCode" to "486", "Diversion" to "sip:desk@pbx"), null),
      CallEvent(Date(now.time - 1000), 65, CallEvent.Result.ANSWERED, "plain", "Home", mapOf("Diversion" to "sip:desk@pbx"), null),
      CallEvent(Date(now.time - 48 * HOUR), 5, CallEvent.Result.MISSED, "plain", "Home", emptyMap(), null))
    val rows = openHistory().let { a -> (0..2).map { a.row(it) } }

    // A date header opens each new day: the second call shares the first call's day, and the
    // third, 48 hours earlier, starts a new one.
    assertEquals(listOf(true, false, true), rows.map { it.shown(R.id.date_header) })
    // 3700 s passes an hour and gets h:mm:ss, while 65 s and 5 s use m:ss.
    assertEquals(listOf("1:01:40", "1:05", "0:05"), rows.map { it.text(R.id.duration) })
    // Only the failed call carries a callErrorCode, so only its label gets the code added in
    // brackets.
    assertEquals(listOf("Failed (486)", "Answered", "Missed"), rows.map { it.text(R.id.call_result) })
    assertTrue(rows[0].text(R.id.time).matches(Regex("\\d\\d:\\d\\d.*")))
    // Both first calls carry a Diversion value, but only the one on account diverted shows it, as
    // only that account has the diversion header setting on.
    assertEquals(listOf(true, false, false), rows.map { it.shown(R.id.called_label) })
    assertEquals("sip:desk@pbx", rows[0].text(R.id.called_label))
    // With callBackUsingSameAccount at its default of false, no row shows the account title.
    assertEquals(listOf(false, false, false), rows.map { it.shown(R.id.account_title) })

    // commit writes synchronously, so the activity opened next reads the new value through
    // BooleanPreference.get.
    RuntimeEnvironment.getApplication().getSharedPreferences(GuiSoftphonePreferences.NAME, 0).edit()
      .putBoolean("callBackUsingSameAccount", true).commit()
    val row = openHistory().row(0)
    assertTrue(row.shown(R.id.account_title))
    assertEquals("Work", row.text(R.id.account_title))
  }

  @Test
  fun editModeDeletesTheSelectedCalls() {
    postCalls(call(1, "plain"), call(2, "plain"), call(3, "plain"))
    val ids = storedIds()
    val activity = openHistory()

    activity.menuAction(R.id.edit)
    // Entering edit mode shows a toast asking the user to pick the items to delete.
    assertEquals(activity.getString(R.string.select_items_to_delete), ShadowToast.getTextOfLatestToast())
    activity.row(0).performClick()
    activity.row(2).performClick()
    // The second click on row 2 deselects it, leaving rows 0 and 1 selected after the next click.
    activity.row(2).performClick()
    activity.row(1).performClick()
    activity.menuAction(R.id.delete)

    // Only the third stored call, the one never left selected, remains in the store.
    assertEquals(listOf(ids[2]), storedIds())
    // The adapter drops the deleted rows as well, leaving one item in the list.
    assertEquals(1, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
  }

  @Test
  fun deleteUnprotectedKeepsProtectedRecordings() {
    // A real file on disk, so the test can check it still exists after the delete.
    val recording = File(RuntimeEnvironment.getApplication().filesDir, "call.wav").apply { writeText("audio") }
    postCalls(call(1, "plain", recording), call(2, "plain"))
    (Instance.Events.fetch(CallEventQuery()).events[0] as CallEvent).setRecordingProtected(true)
    // Ids are read after the first fetched event was marked protected; that event, ids[0], is the
    // one expected to survive.
    val ids = storedIds()
    val activity = openHistory()

    activity.menuAction(R.id.edit)
    activity.row(0).performClick()
    activity.row(1).performClick()
    // Both rows are selected, but only the unprotected call is deleted.
    activity.menuAction(R.id.delete_unprotected)

    assertEquals(listOf(ids[0]), storedIds())
    assertEquals(1, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    // The protected call's recording file stays on disk.
    assertTrue(recording.exists())
  }
}
