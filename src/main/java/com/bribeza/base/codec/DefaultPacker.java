/*
 * Wraps data in a Packet unchanged, with key version and key scope set to NONE so header bytes 6
 * and 7 stay 0.
 */
package com.bribeza.base.codec;

/**
 * 啥也不干.
 */
public final class DefaultPacker extends AbstractPacker {
  private Version version = Version.NONE;
  private KeyScope scope = KeyScope.NONE;

  @Override public final Packet packPayload(byte[] data) {
    Packet packet = new Packet();
    packet.setKeyInfo(version, scope);
    packet.setPayload(data);
    return packet;
  }
}
