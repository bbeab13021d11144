/*
 * Plays a call recording: a play/pause button, the player's progress and a menu that deletes the
 * recording or toggles its protection through the OnMenuListener.
 */
package cz.dorvezo.softphone.widget

import android.content.Context
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import cz.dorvezo.gui.softphone.R
import java.io.File

class PlaybackControlsView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  /**
   * Carries out the menu's choices in the host; isRecordingProtected is asked each time the menu
   * opens, to pick the protect or the unprotect item.
   */
  interface OnMenuListener {
    fun onDeleteRecording()
    fun onProtectionChange()
    fun isRecordingProtected(): Boolean
  }

  private val playButton = Button(context).apply { setText(R.string.play) }
  /**
   * The horizontal style gives a determinate bar that can show max and progress instead of a
   * spinner.
   */
  private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
  private val menuButton = Button(context).apply { setText(R.string.recording_menu) }
  private var recording: File? = null
  private var player: MediaPlayer? = null
  private var onMenuListener: OnMenuListener? = null

  /**
   * Refreshes the bar every 200 ms while playing, and stops rescheduling itself once the player
   * pauses, completes or is released.
   */
  private val progressUpdate = object : Runnable {
    override fun run() {
      setPlayerProgress()
      if (player?.isPlaying == true) {
        postDelayed(this, 200)
      }
    }
  }

  init {
    addView(playButton)
    // Zero width with weight 1 lets the bar take the room the two buttons leave.
    addView(progressBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    addView(menuButton)
    playButton.setOnClickListener { togglePlayback() }
    menuButton.setOnClickListener { showMenu() }
  }

  /**
   * A new recording stops the player of the previous one.
   */
  fun setRecording(recording: File) {
    // The same file again keeps the current player and its position; a different file drops the
    // player, and togglePlayback builds a new one for it on the next tap.
    if (recording != this.recording) {
      releasePlayer()
      this.recording = recording
    }
  }

  /**
   * The player's position over its duration, 0 before playing.
   */
  fun setPlayerProgress() {
    val player = player
    // With no player the bar shows 0 of 1 rather than 0 of 0.
    progressBar.max = player?.duration ?: 1
    progressBar.progress = player?.currentPosition ?: 0
  }

  fun setControlsColor(color: Int) {
    playButton.setTextColor(color)
    menuButton.setTextColor(color)
    progressBar.progressTintList = ColorStateList.valueOf(color)
  }

  fun setOnMenuListener(listener: OnMenuListener?) {
    onMenuListener = listener
  }

  /**
   * Disabling a LinearLayout does not disable its children, so the state is passed on to both
   * buttons by hand.
   */
  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    playButton.isEnabled = enabled
    menuButton.isEnabled = enabled
  }

  override fun onDetachedFromWindow() {
    // Releasing here also removes a pending progress callback, so nothing runs against a detached
    // view.
    releasePlayer()
    super.onDetachedFromWindow()
  }

  private fun togglePlayback() {
    val file = recording ?: return
    // The player is built lazily on the first tap and prepared synchronously; on completion only
    // the label resets and the player is kept, so the next tap plays the file again from the
    // start.
    val player = player ?: MediaPlayer().apply {
      setDataSource(file.path)
      prepare()
      setOnCompletionListener { playButton.setText(R.string.play) }
    }.also { player = it }
    if (player.isPlaying) {
      player.pause()
      playButton.setText(R.string.play)
    } else {
      player.start()
      playButton.setText(R.string.pause)
      // Starts the progress loop; pausing needs no removeCallbacks because the loop ends by itself
      // once isPlaying is false.
      post(progressUpdate)
    }
  }

  private fun showMenu() {
    val listener = onMenuListener ?: return
    PopupMenu(context, menuButton).apply {
      val delete = menu.add(R.string.delete_recording)
      // Only the delete item is kept for the comparison below, so any other click means the
      // protection item.
      menu.add(if (listener.isRecordingProtected()) R.string.unprotect_recording else R.string.protect_recording)
      setOnMenuItemClickListener {
        if (it == delete) {
          // The player is released before the listener deletes the recording, so it no longer
          // holds the file open.
          releasePlayer()
          listener.onDeleteRecording()
        } else {
          listener.onProtectionChange()
        }
        true
      }
      show()
    }
  }

  /**
   * Puts the view back to the state of a fresh recording: no player, the play label, and the bar
   * at 0 of 1.
   */
  private fun releasePlayer() {
    removeCallbacks(progressUpdate)
    player?.release()
    player = null
    playButton.setText(R.string.play)
    setPlayerProgress()
  }
}
