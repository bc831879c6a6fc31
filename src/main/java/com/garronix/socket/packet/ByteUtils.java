/*
 * Byte helpers for the package format. They split a header byte into its two 4-bit halves or pack
 * two halves into one byte, and they convert an int to and from a big-endian byte array with
 * leading zero bytes dropped.
 */
package com.garronix.socket.packet;

import java.util.Arrays;

/**
 * Socket包的byte工具类
 */
public class ByteUtils {
    private static final int HIGH_NIBBLE_MASK = 0xF0;
    private static final int LOW_NIBBLE_MASK = 0x0F;

    /**
     * Masking before the shift avoids sign extension: 0x42 gives 4, and 0xF2 gives 15.
     */
    public static int getHighNibble(byte v) {
        return (v & HIGH_NIBBLE_MASK) >> 4;
    }

    public static int getLowNibble(byte v) {
        return (v & LOW_NIBBLE_MASK);
    }

    /**
     * Only the low 4 bits of each argument are kept: packHeader(4, 2) gives 0x42.
     */
    public static byte[] packHeader(int highNibble, int lowNibble) {
        return new byte[]
                {(byte) (((highNibble << 4) & HIGH_NIBBLE_MASK) | (lowNibble & LOW_NIBBLE_MASK))};
    }

    /**
     * Left-pads the array to 4 bytes and reads it big-endian: {0x01, 0x00} gives 256, and an empty
     * array gives 0.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length > 4) {
            throw new IllegalArgumentException("bytes length > 4");
        }

        byte[] newBytes = new byte[4];
        System.arraycopy(bytes, 0, newBytes, 4 - bytes.length, bytes.length);
        return ((newBytes[0] & 0xFF) << 24) | ((newBytes[1] & 0xFF) << 16)
                | ((newBytes[2] & 0xFF) << 8) | (newBytes[3] & 0xFF);
    }

    /**
     * Trimmed to 1 to 4 bytes: 300 gives {0x01, 0x2C}, 0 gives {0}, and negative values keep all 4
     * bytes.
     */
    public static byte[] intToBytes(int value) {
        byte[] intArr = {(byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};

        if (intArr[0] == 0) {
            if (intArr[1] != 0) {
                intArr = Arrays.copyOfRange(intArr, 1, 4);
            } else if (intArr[2] != 0) {
                intArr = Arrays.copyOfRange(intArr, 2, 4);
            } else {
                intArr = Arrays.copyOfRange(intArr, 3, 4);
            }
        }
        return intArr;
    }

    public static byte[] computeChecksum(byte[] head, byte[] dataLength, byte[] data) {
        return new byte[]{0};
    }
}
