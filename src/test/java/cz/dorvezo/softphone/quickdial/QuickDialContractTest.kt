/*
 * Tests how QuickDialContract.Setup is stored in a QuickDialItem and read back. A setup with a
 * URI, display name, bitmap image, default account for calls and the imported flag is applied to
 * an item and then read back with Setup.getFrom. The tests also cover replacing the image file, an
 * association with an account that is not registered, clearing with clearFor, and a content URI
 * whose image cannot be read.
 */
package cz.dorvezo.softphone.quickdial

import android.graphics.Bitmap
import android.net.Uri
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.softphone.quickdial.QuickDialContract.AssociatedAccount
import cz.dorvezo.softphone.quickdial.QuickDialContract.Image
import cz.dorvezo.softphone.quickdial.QuickDialContract.Setup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class QuickDialContractTest {

  /**
   * Each call makes a new 4x4 image; the !! fails the test if createFromBitmap returns null.
   */
  private fun image() = Image.createFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))!!

  private fun setup(): Setup {
    // The "office" account is registered first so the default account for calls resolves to an
    // account, which the first test compares with Registration.getDefaultAccountId.
    Instance.Registration.saveAccount("office", emptyMap())
    return Setup.Builder()
      .setUri("sip:100@pbx.test")
      .setDisplayName("Reception")
      .setImage(image())
      .setAccount(AssociatedAccount.getDefault(AssociatedAccount.Scope.Calls))
      .setImported(true)
      .build()
  }

  @Test
  fun setupComesBackWholeFromTheItem() {
    val setup = setup()
    val item = QuickDialItem()
    setup.applyTo(item)

    val read = Setup.getFrom(item)
    assertEquals("sip:100@pbx.test", read.uri)
    assertEquals("Reception", read.displayName)
    // The image read back keeps its fileId, is stored as png and points to a file that exists on
    // disk.
    assertEquals(setup.image.fileId, read.image.fileId)
    assertEquals("png", read.image.fileExtension)
    assertTrue(File(read.image.uri.path!!).exists())
    assertEquals(Instance.Registration.getDefaultAccountId(), read.associatedAccount.accountId)
    assertEquals(setOf(AssociatedAccount.Scope.Calls), read.associatedAccount.scopes)
    assertTrue(read.isImported)
  }

  @Test
  fun applyingReplacesTheOldImageAndDropsAccountsNoLongerRegistered() {
    val item = QuickDialItem()
    val setup = setup()
    setup.applyTo(item)
    // The file of the first image, kept to check that applying a setup with a new image deletes
    // it.
    val old = File(setup.image.uri.path!!)

    setup.toBuilder().setImage(image()).build().applyTo(item)
    assertFalse(old.exists())
    assertTrue(File(Setup.getFrom(item).image.uri.path!!).exists())

    // "office" is registered but "removed" never is, so getFrom gives no associated account.
    item.setAssociatedAccount("removed")
    assertNull(Setup.getFrom(item).associatedAccount)

    // After clearFor the avatar is null and the URI is an empty string.
    Setup.clearFor(item)
    assertNull(item.avatar)
    assertEquals("", item.uri)
  }

  @Test
  fun unreadableImageGivesNoImage() {
    val uri = Uri.parse("content://cz.dorvezo.missing/images/1")
    // The registered stream throws on its first read, and createFromImageUri must return null
    // instead of passing the IOException on.
    shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, object : InputStream() {
      override fun read(): Int = throw IOException("gone")
    })
    assertNull(Image.createFromImageUri(uri))
  }
}
