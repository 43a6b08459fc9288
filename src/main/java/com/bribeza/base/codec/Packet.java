/*
 * Holds a payload with a fixed 16-byte header layout: four magic bytes, then format version,
 * flags, key version and key scope at offsets 4 to 7. Packers fill it through setKeyInfo and
 * setPayload, which turn the enums into codes 1 to 3 (0 for NONE). The static methods check and
 * read those header bytes straight from raw arrays without building a Packet.
 */
package com.bribeza.base.codec;

/**
 * 箱子.
 * 包含箱子的格式和内容.
 */
public final class Packet {
  private static final byte[] MAGIC = { 0x75, 0x63, 0x6D, 0x64 };

  byte version = 1;

  private byte flags = 0;

  private byte keyVersion = 0;

  private byte keyScope = 0;

  private byte[] payload = null;

  /**
   * 返回一个16个字节的文件头.
   */
  public final byte[] toBytes() {
    // Only the header is produced, with no payload appended; bytes 8 to 15 stay zero.
    byte[] bytes = new byte[16];
    bytes[0] = MAGIC[0];
    bytes[1] = MAGIC[1];
    bytes[2] = MAGIC[2];
    bytes[3] = MAGIC[3];
    bytes[4] = version;
    bytes[5] = flags;
    bytes[6] = keyVersion;
    bytes[7] = keyScope;
    return bytes;
  }

  public final byte getVersion() {
    return version;
  }

  public final byte[] getPayload() {
    return payload;
  }

  final void setKeyInfo(Version keyVersion, KeyScope keyScope) {
    int tmp = 0;
    // NONE matches no case and keeps code 0, which peekKeyVersion maps back to NONE.
    switch (keyVersion) {
      case M8:
        tmp = 1;
        break;
      case M9:
        tmp = 2;
        break;
      case M10:
        tmp = 3;
        break;
    }
    this.keyVersion = (byte) tmp;

    tmp = 0;
    switch (keyScope) {
      case COMMON:
        tmp = 1;
        break;
      case INTER:
        tmp = 2;
        break;
      case LOCAL:
        tmp = 3;
        break;
    }
    this.keyScope = (byte) tmp;
  }

  final void setPayload(byte[] payload) {
    this.payload = payload;
  }

  /**
   * 判断内容是遵循我们的格式.
   */
  public static boolean isPacket(byte[] b) {
    int i = 0;
    // Needs more than 16 bytes, so a bare header is rejected; the post-increment makes each test
    // compare b[k] with MAGIC[k] for k from 0 to 3.
    return (b.length > 16
        && (b[i++] == MAGIC[i - 1])
        && (b[i++] == MAGIC[i - 1])
        && (b[i++] == MAGIC[i - 1])
        && (b[i] == MAGIC[i]));
  }

  /**
   * 长度不足时返回版本1.
   */
  public static byte peekVersion(byte[] b) {
    // An array of 16 bytes or fewer, even a complete header, reports version 1, the same as the
    // field default.
    return b.length <= 16 ? 1 : b[4];
  }

  public static Version peekKeyVersion(byte[] b) {
    if (b.length <= 16) return Version.NONE;

    Version ver = Version.NONE;
    // Codes 1, 2 and 3 map to M8, M9 and M10, the reverse of setKeyInfo; any other byte, including
    // 0, gives NONE.
    switch (b[6]) {
      case 1:
        ver = Version.M8;
        break;
      case 2:
        ver = Version.M9;
        break;
      case 3:
        ver = Version.M10;
        break;
    }
    return ver;
  }

  public static KeyScope peekKeyScope(byte[] b) {
    if (b.length <= 16) return KeyScope.NONE;

    // The switch always replaces this LOCAL value, and unknown codes end as NONE.
    KeyScope scope = KeyScope.LOCAL;
    switch (b[7]) {
      case 1:
        scope = KeyScope.COMMON;
        break;
      case 2:
        scope = KeyScope.INTER;
        break;
      case 3:
        scope = KeyScope.LOCAL;
        break;
      default:
        scope = KeyScope.NONE;
        break;
    }
    return scope;
  }
}
