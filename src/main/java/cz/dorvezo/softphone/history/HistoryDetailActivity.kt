/*
 * The launcher screen: the call events of the event store as one history group, with a toolbar
 * whose menu runs the adapter's edit mode.
 */
package cz.dorvezo.softphone.history

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.history.CallEventQuery
import cz.dorvezo.toolbar.DorvezoToolbar
import dagger.hilt.android.AndroidEntryPoint

/**
 * With this form of the annotation the Hilt plugin generates Hilt_HistoryDetailActivity, extending
 * AppCompatActivity, as the base this class names.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class HistoryDetailActivity : Hilt_HistoryDetailActivity() {

  private lateinit var adapter: HistoryDetailAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.history_detail)

    // The store is read once, at creation, and only the CallEvent instances among the default
    // query's events are kept; later changes to the store don't show until the activity is created
    // again.
    val events = Instance.Events.fetch(CallEventQuery()).events.filterIsInstance<CallEvent>()
    adapter = HistoryDetailAdapter(this, HistoryGroup(events))
    // Inside apply the bare name adapter would mean the RecyclerView's own property, so the
    // activity's field is qualified with this@HistoryDetailActivity.
    findViewById<RecyclerView>(R.id.list).apply {
      layoutManager = LinearLayoutManager(this@HistoryDetailActivity)
      adapter = this@HistoryDetailActivity.adapter
    }

    findViewById<DorvezoToolbar>(R.id.toolbar).apply {
      inflateMenu(R.menu.history_detail)
      setNavigationOnClickListener { finish() }
      // Every click returns true, so the toolbar treats each item, including ids not matched by
      // the when, as handled.
      setOnMenuItemClickListener {
        when (it.itemId) {
          R.id.edit -> adapter.startEditMode()
          R.id.delete -> adapter.deleteSelectedItems()
          R.id.delete_unprotected -> adapter.deleteUnprotectedSelectedItems()
          R.id.cancel -> adapter.endEditMode()
        }
        true
      }
    }
  }
}
