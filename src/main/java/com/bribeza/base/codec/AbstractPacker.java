/*
 * Template for packers: subclasses build a Packet from the data in packPayload, and pack then
 * stamps the caller's format version onto it.
 */
package com.bribeza.base.codec;

/**
 * 打包器的抽象类.
 */
public abstract class AbstractPacker {
  public final Packet pack(byte packVersion, byte[] data) {
    Packet packet = packPayload(data);
    packet.version = packVersion;
    return packet;
  }

  protected abstract Packet packPayload(byte[] data);
}
