/*
 * Writes each package to one fixed stream through PushDataPackage.writeTo, with no flush of its
 * own.
 */
package com.garronix.socket.packet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Socket数据包发送类
 */

public class PackageWriter {
    private OutputStream output;

    public PackageWriter(OutputStream output) {
        this.output = output;
    }

    public void write(PushDataPackage pkg) throws IOException {
        pkg.writeTo(output);
    }
}
