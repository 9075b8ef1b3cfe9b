/*
 * Wraps another request body so that writing it reports upload progress. Content type and length
 * come from the wrapped body. writeTo sends the wrapped body's bytes through a counting
 * ForwardingSink, which calls the listener after each write that reaches the real sink.
 */
package sellalia.http.request;

import sellalia.http.listener.Listener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传请求体：写出时报告进度（百分比、已写字节、总字节），listener 可以为 null
 */
public class UploaRequestBody extends RequestBody {
    private final RequestBody mRequestBody;
    private final Listener mListener;

    public UploaRequestBody(RequestBody requestBody, Listener listener) {
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        // The counter sits under an Okio buffer, so ticks come for each buffered chunk passed
        // down, not for each write of the wrapped body.
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (mListener != null) {
                    // Multiplying before dividing keeps precision: 8192 of 307200 bytes gives
                    // 819200 / 307200 = 2 percent.
                    mListener.onProgress((int) (100 * bytesWritten / contentLength), bytesWritten, contentLength);
                }
            }
        });
        mRequestBody.writeTo(countingSink);
        // Without this flush, bytes still held in the buffer would neither reach the sink nor be
        // counted before writeTo returns.
        countingSink.flush();
    }
}
