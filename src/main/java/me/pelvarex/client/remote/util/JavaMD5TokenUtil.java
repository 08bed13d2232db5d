/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex, and checks a token by recomputing
 * that hex and comparing the strings.
 */
package me.pelvarex.client.remote.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JavaMD5TokenUtil {
  protected static String algorithm = "MD5";

  public static String generateToken(String input) {
    // Null or empty input is returned unchanged, so in checkToken a null input matches only a null
    // token.
    if (input == null || input.isEmpty())
      return input;

    try {
      MessageDigest md = MessageDigest.getInstance(algorithm);
      byte[] mDigest = md.digest(input.getBytes("UTF-8"));
      BigInteger bi = new BigInteger(1, mDigest);
      // Leading zeros are dropped, so a digest starting with byte 0x0A yields 31 hex characters
      // instead of 32.
      return bi.toString(16);
    }
    catch (NoSuchAlgorithmException nae) {
      throw new IllegalArgumentException(nae);
    }
    catch (UnsupportedEncodingException uee) {
      throw new IllegalArgumentException(uee);
    }
  }

  public static boolean checkToken(String input, String token) {
    final String calculation = generateToken(input);
    return token == null ? calculation == null : token.equals(calculation);
  }
}
