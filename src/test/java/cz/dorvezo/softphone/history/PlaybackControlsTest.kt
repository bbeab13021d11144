/*
 * Robolectric tests for the recording playback controls shown in the first row of a call's history
 * detail. Each test posts one call that has a recording file, opens the history, and then works
 * the controls' play button and popup menu. It checks the stored call event, the file on disk and
 * the button state. The helpers reach the controls' children by index, so the tests rely on the
 * play button, progress bar and menu button being children 0, 1 and 2.
 */
package cz.dorvezo.softphone.history

import android.os.Looper
import android.widget.Button
import android.widget.ProgressBar
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.history.CallEventQuery
import cz.dorvezo.softphone.widget.PlaybackControlsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class PlaybackControlsTest {

  /**
   * The file only holds the text "audio", so playback works only because the second test registers
   * media info for its path with ShadowMediaPlayer.
   */
  private val recording = File(RuntimeEnvironment.getApplication().filesDir, "call.wav").apply { writeText("audio") }

  /**
   * The controls are looked up again on each call, so after edit mode is entered or left the test
   * reads whatever view the row then holds.
   */
  private fun HistoryDetailActivity.controls() = row(0).findViewById<PlaybackControlsView>(R.id.recording_playback_controls)

  /**
   * The listener is invoked through the popup's shadow rather than by clicking a menu item; the
   * tests use index 1 for protect or unprotect and index 0 for delete.
   */
  private fun PlaybackControlsView.menu(item: Int) {
    getChildAt(2).performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(item))
  }

  /**
   * An empty query filters nothing and only one call is posted here, so the first event is that
   * call.
   */
  private fun storedCall() = Instance.Events.fetch(CallEventQuery()).events[0] as CallEvent

  @Test
  fun menuProtectsAndDeletesTheRecording() {
    postCalls(call(1, "plain", recording))
    val controls = openHistory().controls()

    controls.menu(1)
    assertTrue(storedCall().hasRecordingProtected())
    // While the recording is protected, delete leaves the file in place.
    controls.menu(0)
    assertTrue(recording.exists())

    // After protecting, item 1 of the most recent popup is titled "Unprotect".
    assertEquals("Unprotect", ShadowPopupMenu.getLatestPopupMenu().menu.getItem(1).title)
    controls.menu(1)
    controls.menu(0)
    assertFalse(recording.exists())
    // Once it is unprotected, delete removes both the file and the event's recording reference.
    assertNull(storedCall().recording)
  }

  @Test
  fun playsWithProgressAndIsDisabledInEditMode() {
    // MediaInfo(10_000, 0) gives a 10 second track with no preparation delay, so play can start at
    // once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
    postCalls(call(1, "plain", recording))
    val activity = openHistory()
    val play = activity.controls().getChildAt(0) as Button

    play.performClick()
    // Advancing the main looper by 2 seconds lets the posted progress updates run, so the bar has
    // moved above zero out of the 10 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    assertEquals("Pause", play.text)
    assertTrue((activity.controls().getChildAt(1) as ProgressBar).progress > 0)
    play.performClick()
    assertEquals("Play", play.text)

    // Edit mode disables the play button and cancel enables it again.
    activity.menuAction(R.id.edit)
    assertFalse(activity.controls().getChildAt(0).isEnabled)
    activity.menuAction(R.id.cancel)
    assertTrue(activity.controls().getChildAt(0).isEnabled)
  }
}
