/*
 * Checks that the application object is App, and that the activity named by the package's launch
 * intent reaches RESUMED. It also checks that this activity's toolbar has a theme repository and
 * its list has an adapter.
 */
package veldavik.co.uk.android

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.toolbar.DorvezoToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

  @Test
  fun appStartsAndOpensTheLauncherActivity() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is App)

    // The !! fails the test if the manifest declares no launcher activity.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
    // setup() drives the activity through create, start and resume before it is returned.
    val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

    // The cast throws if the launcher activity is not a LifecycleOwner.
    assertEquals(Lifecycle.State.RESUMED, (activity as androidx.lifecycle.LifecycleOwner).lifecycle.currentState)
    assertNotNull(activity.findViewById<DorvezoToolbar>(R.id.toolbar).themeRepository)
    assertNotNull(activity.findViewById<RecyclerView>(R.id.list).adapter)
  }
}
