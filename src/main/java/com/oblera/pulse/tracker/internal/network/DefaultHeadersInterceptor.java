package com.oblera.pulse.tracker.internal.network;

import java.io.IOException;

import unnamed.HttpInterceptor;
import unnamed.HttpRequest;
import unnamed.HttpRequestBuilder;
import unnamed.HttpResponse;
import unnamed.InterceptorChain;
import unnamed.InterceptorChainImpl;

/**
 * Adds JSON Content-Type and Accept headers and the device user agent to every request before
 * passing it on.
 */
class DefaultHeadersInterceptor implements HttpInterceptor {

    private final String userAgent;

    @Override
    public HttpResponse intercept(InterceptorChain chain) throws IOException {
        InterceptorChainImpl realChain = (InterceptorChainImpl) chain;
        HttpRequest request = realChain.request;
        HttpRequestBuilder builder = request.newBuilder();
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");
        builder.addHeader("User-Agent", userAgent);
        // The rebuilt request must be the one passed on, or the added headers are lost.
        request = builder.build();
        return realChain.proceed(request);
    }

    public DefaultHeadersInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

}
