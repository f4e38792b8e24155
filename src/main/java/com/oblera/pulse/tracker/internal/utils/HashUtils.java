/*
 * Computes a salted SHA-256 hash of a string and returns it as lowercase hex, or logs and returns
 * null when the input is null or hashing throws.
 */
package com.oblera.pulse.tracker.internal.utils;

import android.util.Log;

import java.security.MessageDigest;

public final class HashUtils {
	
  private static final String XANDR_PPID_2_HASH_SALT = "Xandr-PPID2";

  private HashUtils() {}

  private static String bytesToHex(final byte[] bytes) {

    final StringBuffer hexString = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xFF maps the signed byte to 0..255, and the loop pads single digits, so each
      // byte gives exactly two hex characters; for example byte -1 becomes "ff" and 10 becomes
      // "0a".
      String hex = Integer.toHexString(0xFF & bytes[i]);
      while (hex.length() < 2) {hex = "0" + hex;}
      hexString.append(hex);
    }
    return hexString.toString();
  }

  public static String getXandrPPID2HashedString(final String input) {

    String hash = "";
    if (input != null) {
      try {
        // The salt is appended after the input, not before it.
        String inputWithSalt = input.concat(XANDR_PPID_2_HASH_SALT);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] cryptoBytes = digest.digest(inputWithSalt.getBytes());
        hash = HashUtils.bytesToHex(cryptoBytes);
        return hash;
      } catch (Exception e) {
        Log.e("PULSE", "XandrPPID2 hash method catched exception during creation of SHA256 hashing" + e.toString());
        return null;
      }
    } else {
      Log.e("PULSE", "XandrPPID2 hash method received null value.");
    }
    return null;
  }
}
