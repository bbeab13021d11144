/*
 * The current colour of each theme colour, as a StateFlow and as LiveData.
 */
package cz.dorvezo.android.reactive.softphone.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import cz.dorvezo.android.reactive.softphone.repository.data.theme.Theme
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ThemeRepository @Inject constructor(@ApplicationContext context: Context) {

  /**
   * One flow per enum constant, seeded with that constant's colour resource resolved once through
   * the application context; since every constant gets an entry, getValue in getColor cannot
   * throw.
   */
  private val colors = Theme.Colors.values().associateWith { MutableStateFlow(context.getColor(it.defaultColor)) }

  fun getColor(color: Theme.Colors): StateFlow<Int> = colors.getValue(color)

  /**
   * Each call wraps the same flow in a new LiveData, so observers of separate calls still see the
   * same colour.
   */
  fun getColorLiveData(color: Theme.Colors): LiveData<Int> = getColor(color).asLiveData()
}
