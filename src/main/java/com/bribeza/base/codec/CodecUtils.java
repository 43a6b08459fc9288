/*
 * Static helpers that turn bytes and strings into an uppercase hex MD5 digest, Base64 text,
 * XOR-checked decoded text, stream-cipher-encrypted Base64, or URL-encoded form. Each method
 * catches its own failures, logs them through ExceptionUtils and returns a fallback instead of
 * throwing: null for md5Hex, an empty string for base64Decode, and the unchanged input for
 * base64EncodeUtf8 and urlEncode.
 */
package com.bribeza.base.codec;

import android.util.Base64;

import com.uc.crypto.StreamCipher;
import com.bribeza.base.util.ExceptionUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CodecUtils {
  protected static final char HEX_DIGITS[] = {
      '0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9', 'A', 'B',
      'C', 'D', 'E', 'F' };

  /**
   * 计算MD5并转换成16进制的字符串.
   *
   * @param data 被映射的数据
   */
  public static String md5Hex(byte[] data) {
    String ret = null;
    if (data != null) {
      try {
        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        messagedigest.reset();
        messagedigest.update(data);
        byte[] lbts = messagedigest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte lbt : lbts) {
          // Masking with 0xF0 before the shift keeps negative bytes from sign-extending, so byte
          // 0xAB gives indices 10 and 11 and appends "AB"; a 16-byte digest yields 32 characters.
          int h4 = (lbt & 0xF0) >> 4;
          int l4 = lbt & 0x0F;
          sb.append(HEX_DIGITS[h4]).append(HEX_DIGITS[l4]).append("");
        }
        ret = sb.toString().toUpperCase();
      } catch (NoSuchAlgorithmException e) {
        ExceptionUtils.logException(e);
      }
    }
    return ret;
  }

  /**
   * base64 encode to string
   *
   * @see android.util.Base64
   */
  public static String base64Encode(byte[] data) {
    // DEFAULT mode inserts line breaks and a trailing newline, unlike the NO_WRAP calls below.
    return Base64.encodeToString(data, Base64.DEFAULT);
  }

  /**
   * base64 encode to bytes
   *
   * @see android.util.Base64
   */
  public static byte[] base64EncodeBytes(byte[] data) {
    return Base64.encode(data, Base64.DEFAULT);
  }

  /**
   * base64 decode, 再用公用key解密, to string
   *
   * @see android.util.Base64
   */
  public static String base64Decode(String base64String) {
    String result = "";
    if (base64String != null && base64String.length() != 0) {
      // Null or empty input, or bytes whose trailing two-byte checksum fails in decodeXor, all
      // leave the result as the empty string.
      byte[] base64Bytes = Base64.decode(base64String, Base64.NO_WRAP);
      if (base64Bytes != null) {
        byte[] bytes = XorPacker.decodeXor(base64Bytes, XorPacker.KEY_COMMON);
        if (bytes == null) return result;
        try {
          result = new String(bytes, "utf-8");
        } catch (Throwable t) {
          ExceptionUtils.logException(t);
        }
      }
    }
    return result;
  }

  /**
   * 加密后 base64 encode to string, no_wrap
   *
   * @see android.util.Base64
   */
  public static String base64EncodeUtf8(String data) {
    String base64Str = data;
    try {
      // A null data throws here and is caught, so null in gives null out; on any failure the
      // original string is returned as it was.
      byte[] bytesEncrypt = StreamCipher.encrypt(data.getBytes("utf-8"));
      base64Str = Base64.encodeToString(bytesEncrypt, Base64.NO_WRAP);
    } catch (Throwable e) {
      ExceptionUtils.logException(e);
    }
    return base64Str;
  }

  /**
   * url encoder
   *
   * @param in encode string
   */
  public static String urlEncode(String in) {
    String out = in;
    try {
      // The one-argument URLEncoder.encode uses the platform default charset and turns spaces into
      // '+'.
      out = URLEncoder.encode(in);
    } catch (Throwable t) {
      ExceptionUtils.logException(t);
    }
    return out;
  }
}
