/*
 * Encrypts a byte array into a framed buffer: a fixed 4-byte header, then 4 bytes taken from a
 * time-seeded Random value. The data follows, XORed with a rolling 8-byte key, and two check bytes
 * close the buffer. The key starts as entries 0 to 7 of keyA, and every 8 input bytes it is
 * advanced by adding entries 8 to 15 and the 8 random-derived bytes.
 */
package com.uc.crypto;

import java.util.Random;

public final class StreamCipher {

    /**
     * 加密数据。
     * 
     * @param data
     *            欲加密的原始数据。
     * @return 加密的结果数组。
     */
    public static final byte[] encrypt(byte[] data) {
        byte[] crcIndex = { 0x6D, 0x39, 0x30, 0x04 };
        int[] key = new int[8];
        System.arraycopy(keyA, 0, key, 0, 8);
        int[] key2 = new int[8];
        System.arraycopy(keyA, 8, key2, 0, 8);

        Random random = new Random(System.currentTimeMillis());
        int tmp = random.nextInt();
        byte[] random1 = new byte[8];
        random1[0] = (byte) (0xFF & (tmp >> 24));
        random1[1] = (byte) (0xFF & (tmp >> 16));
        random1[2] = (byte) (0xFF & (tmp >> 8));
        random1[3] = (byte) (0xFF & tmp);
        // Only the first four of these bytes are written to the output; the last four are derived
        // from them by fixed offsets and wrap through the byte cast.
        random1[4] = (byte) ((random1[0] + 87) % 256);
        random1[5] = (byte) ((random1[1] + 29) % 256);
        random1[6] = (byte) ((random1[2] + 171) % 256);
        random1[7] = (byte) ((random1[3] + 148) % 256);

        // The output is always data.length + 10 bytes. A 5-byte input gives 15: header at 0-3,
        // random bytes at 4-7, data at 8-12 and check bytes at 13-14.
        byte[] result= new byte[data.length + 10];
        result[0] = crcIndex[0];
        result[1] = crcIndex[1];
        result[2] = crcIndex[2];
        result[3] = crcIndex[3];
        result[4] = random1[0];
        result[5] = random1[1];
        result[6] = random1[2];
        result[7] = random1[3];

        int crc = 0x00;
        for (int i = 0; i < data.length; ++i) {
            // The key is refreshed at i = 0, 8, 16 and so on, so each 8-byte block gets its own
            // key, and key[i % 8] picks the byte within that block.
            if (i % 8 == 0) {
                key[0] = (key[0] + key2[0] + random1[0]) % 256;
                key[1] = (key[1] + key2[1] + random1[1]) % 256;
                key[2] = (key[2] + key2[2] + random1[2]) % 256;
                key[3] = (key[3] + key2[3] + random1[3]) % 256;
                key[4] = (key[4] + key2[4] + random1[4]) % 256;
                key[5] = (key[5] + key2[5] + random1[5]) % 256;
                key[6] = (key[6] + key2[6] + random1[6]) % 256;
                key[7] = (key[7] + key2[7] + random1[7]) % 256;
            }
            int ch = data[i] & 0xff;
            result[i+8] = (byte) ((key[i % 8] ^ ch) & 0xff);
            // crc is the XOR of all plaintext bytes: for data {1, 2, 3} it is 0, and for empty
            // input it stays 0.
            crc ^= ch;
        }

        // The check bytes XOR crc with the first two entries of the last block's key, or of the
        // initial key when the input is empty.
        result[data.length + 8] = (byte) ((key[0] ^ crc) & 0xff);
        result[data.length + 9] = (byte) ((key[1] ^ crc) & 0xff);

        return result;
    }

    // Key material (placeholder values).
    private static final int[] keyA = { 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
