/*
 * XORs bytes with a repeating eight-entry key and appends a two-byte checksum, then reverses that
 * with a check. encodeXor XORs byte i with key[i % 8], XORs all plain bytes into sum, and ends the
 * output with sum^key[0] and sum^key[1]. decodeXorAt undoes this from a start offset and returns
 * null when the trailer does not match. packPayload applies it with the LOCAL keys and tags the
 * packet M8, and readStringFromStream decodes a whole stream with the local key into UTF-8 text.
 */
package com.bribeza.base.codec;

import com.bribeza.base.util.ExceptionUtils;

import java.io.InputStream;

/**
 * 异或箱子.
 * 内容末尾附加两个字节的校验.
 */
public final class XorPacker extends AbstractPacker {
  public static final int[] KEY_LOCAL = {
      0, 0, 0, 0, 0, 0, 0, 0 };//单机本地用的key

  public static final int[] KEY_INTER = {
      0, 0, 0, 0, 0, 0, 0, 0 };

  public static final int[] KEY_COMMON = {
      0, 0, 0, 0, 0, 0, 0, 0 };//公用key

  /**
   * 使用单机本地密钥.
   */
  private Version version = Version.M8;

  private KeyScope scope = KeyScope.LOCAL;

  /**
   * The payload stored in the packet is the encoded data, so it carries the checksum trailer.
   */
  @Override public final Packet packPayload(byte[] data) {
    data = encodeXor(data, scope.getKeys());
    Packet packet = new Packet();
    packet.setKeyInfo(version, scope);
    packet.setPayload(data);
    return packet;
  }

  /**
   * 读取用单机本地密钥加密的字符串.
   */
  public static String readStringFromStream(InputStream is) {
    String stringContent = null;
    try {
      byte[] bytes = new byte[is.available()];
      is.read(bytes);
      // The stream is closed here, so callers must not reuse it.
      is.close();

      byte[] rawBytes = XorPacker.decodeXorAt(bytes, 0, KEY_LOCAL);
      // A failed checksum makes rawBytes null and the method returns null.
      if (rawBytes != null && rawBytes.length > 0) {
        if (rawBytes[rawBytes.length - 1] == 0x0A) {//去掉末尾的0x0A
          stringContent = new String(rawBytes, 0, rawBytes.length - 1, "UTF-8");
        } else {
          stringContent = new String(rawBytes, "UTF-8");
        }
      }
    } catch (Exception e) {
      ExceptionUtils.logException(e);
    }
    return stringContent;
  }

  public static byte[] decodeXor(byte[] bytes, int[] key) {
    return decodeXorAt(bytes, 0, key);
  }

  public static byte[] decodeXorAt(byte[] bytes, int index, int[] key) {
    // Requires the two checksum bytes after index and exactly eight key entries; input of exactly
    // index+2 bytes decodes to an empty array.
    if (index < 0 || bytes == null || (bytes.length - index) < 2 || key == null
        || key.length != 8) {
      return null;
    }

    byte[] buf = null;
    byte sum = 0;
    int len = 0;
    try {
      // len counts payload bytes between index and the trailer; for example, 10 bytes read from
      // index 3 give len 5.
      len = bytes.length - 2 - index;
      buf = new byte[len];
      for (int i = 0; i < len; i++) {
        buf[i] = (byte) (bytes[i + index] ^ key[i % 8]);
        sum ^= buf[i];
      }
    } catch (Exception e) {
      return null;
    }
    // The trailer is checked only after the whole payload is decoded, because sum covers every
    // decoded byte.
    if (bytes[len + index] != (byte) ((key[0] ^ sum) & 0xFF)
        || bytes[len + 1 + index] != (byte) ((key[1] ^ sum) & 0xFF)) {

      return null;
    }

    return buf;
  }

  public static byte[] encodeXor(byte[] bytes, int[] key) {
    if (bytes == null || key == null || key.length != 8) return null;

    byte[] buf = null;
    byte sum = 0;
    int len = 0;
    try {
      len = bytes.length;
      buf = new byte[len + 2];
      for (int i = 0; i < len; i++) {
        byte b = bytes[i];
        buf[i] = (byte) (b ^ key[i % 8]);
        // sum is taken over the plain bytes, matching decodeXorAt, which XORs the decoded bytes.
        sum ^= b;
      }
      // Example: plain bytes 0x01 and 0x02 give sum 0x03, so the trailer is 0x03^key[0] then
      // 0x03^key[1]; output is always two bytes longer than input.
      buf[len] = (byte) (sum ^ key[0]);
      buf[len + 1] = (byte) (sum ^ key[1]);
    } catch (Exception e) {
    }
    return buf;
  }
}
