/*
 * Decorates an OkHttp ResponseBody so that reading its source reports a running byte total to a
 * listener, while type and length come from the wrapped body. The counting source is built on the
 * first source() call and then reused, so the total carries across reads.
 */
package com.obdetro.reswizard.core;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports the bytes read so far after each read.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        /** contentLength is -1 when unknown. */
        void onProgress(long bytesRead, long contentLength);
    }

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching the source matters here: a second wrapper would restart the count at zero.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 means the end: nothing more was read, so nothing is reported.
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                        // This runs synchronously on the reading thread after each chunk. For
                        // example, reads of 8192 and then 4096 bytes report 8192 and then 12288.
                        listener.onProgress(totalBytesRead, body.contentLength());
                    }
                    return bytesRead;
                }
            });
        }
        return source;
    }
}
