/*
 * Holds one wire package as separate header, length, data and checksum arrays. PackageReader
 * builds instances from the socket, the static factories build outgoing auth, ack and ping
 * packages, and writeTo sends the four arrays in that order. The arrays are stored and returned by
 * reference, not copied.
 */
package com.garronix.socket.packet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import com.wormpex.sdk.errors.ErrorUtils;
import com.wormpex.sdk.tool.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket 数据包
 * 此类是发送与接收数据包
 */
public class PushDataPackage {

    /**
     * ping: head
     * <p>
     * +--------+
     * | uint4  |
     * +--------+
     * | type=0 |
     * +--------+
     */
    public static final int TYPE_PING = 0x0;
    /**
     * pong: head
     * <p>
     * +--------+
     * | uint4  |
     * +--------+
     * | type=1 |
     * +--------+
     */
    public static final int TYPE_PONG = 0x1;
    /**
     * 其他类型的数据包
     * <p>
     * +--------+--------------+--------------+--------------+----------+
     * | uint4  | uint4        | uint8xN      | uint8xM      | uint8    |
     * +--------+--------------+--------------+--------------+----------+
     * | type   | N (Length    | Length Bytes | Data section | CheckSum |
     * |        |  Bytes Size) | (M)          |              |          |
     * +--------+--------------+--------------+--------------+----------+
     */
    public static final int TYPE_MESSAGE = 0x2;
    /**
     * Ack and auth use the message layout; the auth type serves both as the login request and as
     * the server reply that SocketClient handles.
     */
    public static final int TYPE_ACK = 0x3;
    public static final int TYPE_AUTH = 0x4;
    private static final String TAG = "PushDataPackage";
    private int type;
    private byte[] head;
    /**
     * dataLength, data and check stay null for ping and pong packages read by PackageReader.
     */
    private byte[] dataLength;
    private byte[] data;
    private byte[] check;

    protected PushDataPackage(int type, byte[] head,
                              byte[] dataLength, byte[] data, byte[] check) {
        this.type = type;
        this.head = head;
        this.dataLength = dataLength;
        this.data = data;
        this.check = check;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Writes nothing if any part is null, as for ping and pong packages from the reader. A
     * heartbeat has empty but non-null arrays, so it sends just its one header byte.
     */
    public void writeTo(OutputStream output) throws IOException {
        if (head == null ||
                dataLength == null ||
                data == null ||
                check == null) {
            return;
        }
        output.write(head);
        output.write(dataLength);
        output.write(data);
        output.write(check);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("head:").append(Arrays.toString(head))
                .append("dataLength:").append(Arrays.toString(dataLength))
                .append("data:").append(Arrays.toString(data))
                .append("check:").append(Arrays.toString(check));
        return sb.toString();
    }

    /**
     * Header byte 0 means type 0 with a zero length nibble, which matches what PackageReader
     * expects for a ping.
     */
    public static PushDataPackage heartbeat() {
        return new PushDataPackage(TYPE_PING,
                new byte[]{0}, new byte[0], new byte[0], new byte[0]);
    }

    /**
     * A 40-byte body gives dataLength {0x28}, so the header is packHeader(type, 1), which is 0x41
     * for auth. A body of 256 bytes or more needs 2 or more length bytes.
     */
    public static PushDataPackage create(int type, byte[] data) {
        byte[] datalength = ByteUtils.intToBytes(data.length);
        byte[] header = ByteUtils.packHeader(type, datalength.length);
        byte[] checksum = ByteUtils.computeChecksum(header, datalength, data);
        return new PushDataPackage(type, header, datalength, data, checksum);
    }

    /**
     * Pong yields null and ping ignores data; every other type goes through create.
     */
    public static PushDataPackage createByType(int type, byte[] data) {
        PushDataPackage request = null;
        switch (type) {
            case TYPE_PING:
                request = PushDataPackage.heartbeat();
                break;
            case TYPE_PONG:
                break;
            default:
                request = PushDataPackage.create(type, data);
                break;
        }
        return request;
    }

    /**
     * The body is a JSON object with gid and pid, encoded with the platform default charset. A
     * JSONException is only logged, and the package is built from whatever was added.
     */
    public static PushDataPackage createAuthPackage(String gid, String pid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gid", gid);
            jsonObject.put("pid", pid);
        } catch (JSONException e) {
            Logger.log(TAG, "createAuthPackage:" + ErrorUtils.describe(e));
        }
        String authString = jsonObject.toString();
        return PushDataPackage.createByType(PushDataPackage.TYPE_AUTH, authString.getBytes());
    }

    /**
     * SocketClient sends this for each decoded message; the body holds the trace id under the key
     * traceid.
     */
    public static PushDataPackage createAckPackage(String traceId) {
        JSONObject ack = new JSONObject();
        try {
            ack.put("traceid", traceId);
        } catch (JSONException e) {
            Logger.log(TAG, "createACKPackage:" + ErrorUtils.describe(e));
        }
        return createByType(TYPE_ACK, ack.toString().getBytes());
    }
}
