/*
 * OkHttp interceptor that rebuilds each request with JSON Content-Type and Accept headers and the
 * configured User-Agent, then passes it down the chain.
 */
package com.oblera.pulse.tracker.internal.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class DefaultHeadersInterceptor implements Interceptor {

    private final String userAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Chain realChain = chain;
        Request request = realChain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends rather than replaces, so a request that already carries one of these
        // headers ends up with two values for it.
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");
        builder.addHeader("User-Agent", userAgent);
        request = builder.build();
        return realChain.proceed(request);
    }

    public DefaultHeadersInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

}
