/*
 * Turns an encoded string back into text: decode reads Base64, inverts every bit of each decoded
 * byte, inflates the result with zlib and reads it as UTF-8. If inflate reports a format error it
 * returns null, and decode then returns null too, because building a String from null throws and
 * that is caught.
 */
package com.valdetor.lib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class StringDecoder {

  private static byte[] inflate(byte[] input) {
    byte[] decompressData = null;
    boolean any_error = false;
    Inflater decompressor = new Inflater();
    decompressor.setInput(input);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    // Drains the inflater in 1 KB chunks; input that ends early stops the loop and yields the
    // bytes produced so far, not null.
    while (!decompressor.finished()) {
      try {
        int count = decompressor.inflate(buffer);
        bos.write(buffer, 0, count);
        // no more input and nothing produced: the stream is empty or cut short
        if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
          break;
        }
      } catch (DataFormatException e) {
        any_error = true;
        break;
      }
    }
    decompressor.end();
    if (any_error == false) {
      decompressData = bos.toByteArray();
    }
    return decompressData;
  }

  private static boolean isValid(byte[] data) {
    return true;
  }

  public static String decode(String input) {
    String result = null;
    byte[] git = null;

    try {
      git = input.getBytes("utf-8");
    } catch (Exception e) {
      return result;
    }

    if (isValid(git)) {
      byte[] tmp0 = null;
      byte[] tmp1 = null;
      tmp0 = Base64.decode(git, Base64.DEFAULT);
      tmp1 = new byte[tmp0.length];
      for (int i = 0; i < tmp1.length; i++) {
        // After the cast only the low eight bits remain, so each byte is simply inverted, e.g.
        // 0x0F becomes 0xF0.
        tmp1[i] = (byte) (tmp0[i] ^ 0xffffffff);
      }
      tmp1 = inflate(tmp1);
      try {
        result = new String(tmp1, "utf-8");
      } catch (Exception e) {
        result = null;
      }
    }

    return result;
  }
}
