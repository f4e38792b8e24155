/*
 * Gzips outgoing request bodies and inflates gzip responses to those requests. intercept lets a
 * request through untouched when it already sets Content-Encoding, has no body, or reports a known
 * length under 800 bytes. Otherwise it wraps the body in a streaming gzip body and buffers that
 * once so the compressed size is known. It then marks the request with Content-Encoding gzip and,
 * when the reply carries Content-Encoding gzip, swaps in a decompressed body.
 */
package com.oblera.pulse.tracker.internal.network;

import java.util.Objects;

import java.io.IOException;
import java.nio.charset.Charset;

import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

public class GzipInterceptor implements Interceptor {

    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String GZIP = "gzip";

    // GZIP compression provides very little value for small packages.
    // Therefore if the package size is smaller than this value, we skip compression.
    private static final long MIN_CONTENT_LENGTH_TO_COMPRESS = 800;

    /**
     * Writes the given body into a buffer, so that its content length is known.
     */
    private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        // The wrapped body is written in full right here, so any compression work happens when
        // this method runs. Reading with readByteString drains the buffer, so contentLength and
        // writeTo reflect the content only until the first writeTo.
        final Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(buffer.readByteString());
            }
        };
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink writes the gzip trailer, and it also closes the sink
                // passed in, which is the buffer of forceContentLength on this path.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }

    private boolean isAlreadyCompressed(Request request) {
        return request.header(CONTENT_ENCODING) != null;
    }

    private boolean isLongEnoughToBeCompressed(RequestBody requestBody) throws IOException {
        long contentLength = requestBody.contentLength();
        // A negative length means unknown and still gets compressed: 799 is skipped, while 800 and
        // -1 are compressed.
        return contentLength < 0 || contentLength >= MIN_CONTENT_LENGTH_TO_COMPRESS;
    }

    private Boolean isResponseCompressed(Response response) {
        // Matching is exact and case-sensitive, so a value such as "GZIP" or "gzip, br" leaves the
        // response unchanged.
        return response.header(CONTENT_ENCODING) != null &&
                Objects.equals(response.header(CONTENT_ENCODING), GZIP);
    }


    /**
     * Unzips response, as normal response does not take into account gzip.
     */
    private Response unzip(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }

        // The whole response is inflated into memory here, which consumes the original body before
        // the new response is built.
        GzipSource gzipSource = new GzipSource(body.source());
        Buffer buffer = new Buffer();
        buffer.writeAll(gzipSource);

        MediaType contentType = response.body().contentType();
        Charset charset = StandardCharsets.UTF_8;
        // When the media type names no charset, UTF-8 is assumed and appended, so application/json
        // becomes application/json; charset=utf-8. With no content type at all, UTF-8 is used and
        // the type stays null.
        if (contentType != null) {
            charset = contentType.charset(null);
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }

        Buffer decodedBuffer = new Buffer();
        Objects.requireNonNull(charset, "charset");
        // Decoding to text and re-encoding with the same charset gives the byte count that becomes
        // the new body's content length.
        String decodedBody = buffer.readString(charset);
        decodedBuffer.writeString(decodedBody, 0, decodedBody.length(), charset);
        long contentLength = decodedBuffer.size();

        ResponseBody newBody = ResponseBody.create(decodedBuffer, contentType, contentLength);
        Headers.Builder headersBuilder = response.headers().newBuilder();
        // Both headers described the compressed payload, so they are removed to avoid a wrong
        // length and a second decode further up.
        headersBuilder.removeAll(CONTENT_ENCODING);
        headersBuilder.removeAll(CONTENT_LENGTH);
        Headers headers = headersBuilder.build();

        Response.Builder responseBuilder = response.newBuilder();
        responseBuilder.headers(headers);
        responseBuilder.body(newBody);

        String message = response.message();
        Objects.requireNonNull(message, "message");
        responseBuilder.message(message);
        return responseBuilder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Chain realChain = chain;
        Request request = realChain.request();
        RequestBody body = request.body();

        if (isAlreadyCompressed(request) || body == null || !isLongEnoughToBeCompressed(body)) {
            return realChain.proceed(request);
        } else {
            RequestBody newBody = forceContentLength(gzip(body));
            Request.Builder builder = request.newBuilder();
            builder.header(CONTENT_ENCODING, GZIP);
            String method = request.method();
            builder.method(method, newBody);
            request = builder.build();

            Response response = realChain.proceed(request);
            // Only requests this interceptor compressed have their responses inflated;
            // pass-through requests return the raw response.
            return isResponseCompressed(response) ? unzip(response) : response;
        }
    }
}
