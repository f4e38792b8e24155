package com.oblera.pulse.tracker.internal.network;

import j$.util.Objects;

import java.io.IOException;
import java.nio.charset.Charset;

import unnamed.BufferedDataSink;
import unnamed.BufferedResponseBody;
import unnamed.CharsetConstants;
import unnamed.DataBuffer;
import unnamed.DataSink;
import unnamed.DataStreams;
import unnamed.GzipDataSink;
import unnamed.GzipDataSource;
import unnamed.HeadersBuilder;
import unnamed.HttpHeaders;
import unnamed.HttpInterceptor;
import unnamed.HttpMediaType;
import unnamed.HttpRequest;
import unnamed.HttpRequestBody;
import unnamed.HttpRequestBuilder;
import unnamed.HttpResponse;
import unnamed.HttpResponseBody;
import unnamed.HttpResponseBuilder;
import unnamed.InterceptorChain;
import unnamed.InterceptorChainImpl;
import unnamed.MediaTypeParser;
import unnamed.NullChecks;

/**
 * Gzip-compresses request bodies of unknown length or at least 800 bytes, and decompresses gzip
 * responses to those requests.
 */
public class GzipInterceptor implements HttpInterceptor {

    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String GZIP = "gzip";

    // GZIP compression provides very little value for small packages.
    // Therefore if the package size is smaller than this value, we skip compression.
    private static final long MIN_CONTENT_LENGTH_TO_COMPRESS = 800;

    /**
     * Writes the given body into a buffer, so that its content length is known.
     */
    private HttpRequestBody forceContentLength(final HttpRequestBody requestBody) throws IOException {
        final DataBuffer buffer = new DataBuffer();
        requestBody.writeTo(buffer);
        return new HttpRequestBody() {
            @Override
            public HttpMediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size;
            }

            @Override
            public void writeTo(DataSink sink) throws IOException {
                sink.write(buffer.readByteString());
            }
        };
    }

    /**
     * Wraps a body so it is written through gzip. The compressed size is only known after writing.
     */
    private HttpRequestBody gzip(final HttpRequestBody body) {
        return new HttpRequestBody() {
            @Override
            public HttpMediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(DataSink sink) throws IOException {
                BufferedDataSink gzipSink = DataStreams.buffer(new GzipDataSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the gzip stream and writes its trailer. Without it the output
                // is incomplete.
                gzipSink.close();
            }
        };
    }

    /**
     * Any Content-Encoding, not just gzip, leaves the body untouched.
     */
    private boolean isAlreadyCompressed(HttpRequest request) {
        return request.header(CONTENT_ENCODING) != null;
    }

    private boolean isLongEnoughToBeCompressed(HttpRequestBody requestBody) throws IOException {
        long contentLength = requestBody.contentLength();
        // A negative (unknown) length is compressed too. Example: a 799-byte body is sent as is,
        // an 800-byte body is compressed.
        return contentLength < 0 || contentLength >= MIN_CONTENT_LENGTH_TO_COMPRESS;
    }

    /**
     * Only an exact "gzip" value counts. Responses with any other encoding are returned unchanged.
     */
    private Boolean isResponseCompressed(HttpResponse response) {
        return HttpResponse.headerOf(response, CONTENT_ENCODING) != null &&
                Objects.equals(HttpResponse.headerOf(response, CONTENT_ENCODING), GZIP);
    }


    /**
     * Unzips response, as normal response does not take into account gzip.
     */
    private HttpResponse unzip(HttpResponse response) throws IOException {
        HttpResponseBody body = response.body;
        // A response without a body is passed through with its headers unchanged.
        if (body == null) {
            return response;
        }

        GzipDataSource gzipSource = new GzipDataSource(body.source());
        DataBuffer buffer = new DataBuffer();
        // The whole decompressed body is read into memory.
        buffer.writeAll(gzipSource);

        String str = buffer.readUtf8();

        HttpMediaType contentType = response.body.contentType();
        Charset charset = CharsetConstants.UTF_8;
        // With no content type, UTF-8 is used. With a content type that lacks a charset, UTF-8 is
        // used and appended to the type, so the new body declares it.
        if (contentType != null) {
            charset = contentType.charset(null);
            if (charset == null) {
                charset = CharsetConstants.UTF_8;
                contentType = MediaTypeParser.parse(contentType + "; charset=utf-8");
            }
        }

        DataBuffer buffer2 = new DataBuffer();
        NullChecks.checkNotNull(charset, "charset");
        buffer2.writeString(str, 0, str.length(), charset);
        long contentLength = buffer2.size;

        BufferedResponseBody newBody = new BufferedResponseBody(contentType, contentLength, buffer2);
        HeadersBuilder headersBuilder = response.headers.newBuilder();
        // The body is now decoded and its length has changed, so the old encoding and length
        // headers no longer apply.
        headersBuilder.removeAll(CONTENT_ENCODING);
        headersBuilder.removeAll(CONTENT_LENGTH);
        HttpHeaders headers = headersBuilder.build();

        HttpResponseBuilder responseBuilder = response.newBuilder();
        responseBuilder.headers = headers.newBuilder();
        responseBuilder.body = newBody;

        String message = response.message;
        NullChecks.checkNotNull(message, "message");
        responseBuilder.message = message;
        return responseBuilder.build();
    }

    @Override
    public HttpResponse intercept(InterceptorChain chain) throws IOException {
        InterceptorChainImpl realChain = (InterceptorChainImpl) chain;
        HttpRequest request = realChain.request;
        HttpRequestBody body = request.body;

        // Requests that are already encoded, have no body, or fall under the threshold go out
        // unchanged.
        if (isAlreadyCompressed(request) || body == null || !isLongEnoughToBeCompressed(body)) {
            return realChain.proceed(request);
        } else {
            // The gzip body alone reports length -1. Buffering the compressed bytes gives a real
            // Content-Length.
            HttpRequestBody newBody = forceContentLength(gzip(body));
            HttpRequestBuilder builder = request.newBuilder();
            builder.setHeader(CONTENT_ENCODING, GZIP);
            String method = request.method;
            // The method is kept and only the body is replaced.
            builder.setMethod(method, newBody);
            request = builder.build();

            HttpResponse response = realChain.proceed(request);
            // Responses are unzipped only on this path, that is, only for requests this
            // interceptor compressed.
            return isResponseCompressed(response) ? unzip(response) : response;
        }
    }
}
