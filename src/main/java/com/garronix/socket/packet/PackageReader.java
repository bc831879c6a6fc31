/*
 * Decodes one package per read call from a blocking stream; SocketClient's receive thread calls
 * read in a loop. Ping and pong are a single header byte, and every other type adds length bytes,
 * data and one checksum byte.
 */
package com.garronix.socket.packet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Socket数据包解析类
 * 此类是接收服务器的数据包
 */
public class PackageReader {
    private static final String TAG = PackageReader.class.getSimpleName();
    private static final int INITIAL_BUFFER_SIZE = 8192;

    private InputStream input;

    public PackageReader(InputStream input) {
        this.input = input;
    }

    /**
     * Header 0x22 means type 2 with 2 length bytes; if those are {0x01, 0x00}, 256 data bytes
     * follow and then one check byte. A length nibble of 0 or a data size of 0 makes readFully
     * throw, and a nibble over 4 makes bytesToInt throw.
     */
    public PushDataPackage read() throws IOException {
        byte[] head = readFully(1);
        int type = ByteUtils.getHighNibble(head[0]);
        int lengthState = ByteUtils.getLowNibble(head[0]);

        byte[] dataLength = null;
        byte[] data = null;
        byte[] check = null;


        switch (type) {
            case PushDataPackage.TYPE_PING:
            case PushDataPackage.TYPE_PONG:
                break;
            default:
                // read Size bytes
                dataLength = readFully(lengthState);
                int dataSize = ByteUtils.bytesToInt(dataLength);
                // read Data section
                data = readFully(dataSize);
                // read CheckSum
                check = readFully(1);
                break;
        }
        PushDataPackage response = new PushDataPackage(type, head, dataLength, data, check);

        if (!response.isValid()) {
            throw new IllegalStateException("数据校验错误");
        }

        return response;
    }

    /**
     * Loops because one read may return fewer bytes than asked. The buffer starts at no more than
     * 8192 bytes and doubles up to length as data arrives, so 20000 grows 8192, 16384, 20000; end
     * of stream throws.
     */
    private byte[] readFully(int length) throws IOException {
        if (length <= 0) {
            throw new IllegalArgumentException("length <- 0");
        }

        byte[] result = new byte[Math.min(length, INITIAL_BUFFER_SIZE)];

        int offset = 0;

        while (offset < length) {
            if (offset == result.length) {
                result = Arrays.copyOf(result, (int) Math.min((long) length, (long) result.length * 2));
            }
            int read = input.read(result, offset, result.length - offset);

            if (read == -1) {
                throw new IllegalStateException("read length = " + read);
            }
            offset += read;
        }

        return result;
    }

}
