/*
 * Message digests.
 */
package cz.dorvezo.util

import java.security.MessageDigest

/**
 * SHA-1 of the UTF-8 bytes, in lower-case hex.
 */
fun digestSHA1ToHex(text: String): String =
  MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8))
    .joinToString("") { "%02x".format(it) }
