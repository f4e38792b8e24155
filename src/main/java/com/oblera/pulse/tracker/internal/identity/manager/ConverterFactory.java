/*
 * Plugs Identity into Retrofit's conversion chain. On the way out, an Identity is turned into an
 * IdentityRequest by CisIdentityDataManager, and the next converter factory serializes it. On the
 * way in, the next factory parses the body as an IdentityEnvelope, which is reduced to a new
 * Identity. Any type other than Identity is declined with null, so Retrofit falls through to later
 * factories. This factory must be registered ahead of the serializing one, because the
 * next-converter lookups only search factories after this one.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

class ConverterFactory extends Converter.Factory {
    private final CisIdentityDataManager identityDataDataManager;

    @SuppressLint("unused")
    @Nullable
    @Override
    public Converter<Identity, RequestBody> requestBodyConverter(@Nullable Type type, @Nullable Annotation[] parameterAnnotations, @Nullable Annotation[] methodAnnotations, @Nullable Retrofit retrofit) {
        // The class comparison is exact, so subclasses and parameterized types are left to other
        // factories.
        if (type == null || type != Identity.class || retrofit == null) {
            return null;
        }
        // Asks the later factories for an IdentityRequest serializer, so the request's wire format
        // is IdentityRequest's shape, not Identity's.
        Converter<IdentityRequest, RequestBody> delegate = retrofit.nextRequestBodyConverter(this, IdentityRequest.class, parameterAnnotations, methodAnnotations);
        return new RequestConverter(delegate, identityDataDataManager);
    }

    @SuppressLint("unused")
    @Nullable
    @Override
    public Converter<ResponseBody, Identity> responseBodyConverter(@Nullable Type type, @Nullable Annotation[] annotations, @Nullable Retrofit retrofit) {
        if (type == null || type != Identity.class || retrofit == null) {
            return null;
        }
        Converter<ResponseBody, IdentityEnvelope> delegate = retrofit.nextResponseBodyConverter(this, IdentityEnvelope.class, annotations);
        return new ResponseConverter(delegate);
    }

    @SuppressLint("unused")
    public ConverterFactory(CisIdentityDataManager identityDataDataManager) {
        this.identityDataDataManager = identityDataDataManager;
    }

    /**
     * Wire shape of the server reply: the identity payload sits under data, next to status, type
     * and code, which the response converter never reads.
     */
    public static class IdentityEnvelope {
        public IdentityResponse data;
        public String status;
        public String type;
        public Integer code;

        @NonNull
        @Override
        public String toString() {
            return "IdentityEnvelope{" +
                    "data=" + data +
                    ", status='" + status + '\'' +
                    ", type='" + type + '\'' +
                    ", code=" + code +
                    '}';
        }
    }

    public static class RequestConverter implements Converter<Identity, RequestBody> {
        private final Converter<IdentityRequest, RequestBody> delegate;
        private final CisIdentityDataManager cisIdentityDataManager;

        public RequestConverter(Converter<IdentityRequest, RequestBody> delegate, CisIdentityDataManager cisIdentityDataManager) {
            this.delegate = delegate;
            this.cisIdentityDataManager = cisIdentityDataManager;
        }

        @Nullable
        @Override
        public RequestBody convert(@Nullable Identity value) throws IOException {
            // Every outgoing body passes through the data manager, which builds the fields
            // actually sent.
            IdentityRequest identityRequest = cisIdentityDataManager.process(value);
            return delegate.convert(identityRequest);
        }
    }

    public static class ResponseConverter implements Converter<ResponseBody, Identity> {
        private final Converter<ResponseBody, IdentityEnvelope> delegate;

        public ResponseConverter(Converter<ResponseBody, IdentityEnvelope> delegate) {
            this.delegate = delegate;
        }

        @Nullable
        @Override
        public Identity convert(@Nullable ResponseBody body) throws IOException {
            IdentityEnvelope identityEnvelope = delegate.convert(body);
            // A missing envelope or a missing data field ends in null, which the service wrapper
            // reports as an unparseable response.
            IdentityResponse identityResponse = identityEnvelope != null ? identityEnvelope.data : null;
            if (identityResponse != null && isValidResponse(identityResponse)) {
                // Blank strings are stored as null. doTracking TRUE maps to 1 and FALSE to 2;
                // validation has already excluded null, so equals cannot throw here.
                return new Identity(0,
                        0,
                        TextUtils.isEmpty(identityResponse.environmentId) ? null : identityResponse.environmentId,
                        TextUtils.isEmpty(identityResponse.userId) ? null : identityResponse.userId,
                        TextUtils.isEmpty(identityResponse.adId) ? null : identityResponse.adId,
                        TextUtils.isEmpty(identityResponse.jwe) ? null : identityResponse.jwe,
                        0,
                        identityResponse.doTracking.equals(Boolean.TRUE) ? 1 : 2,
                        true,
                        identityResponse.ppId,
                        identityResponse.refreshAfter);
            }
            return null;
        }

        private static boolean isValidResponse(@NonNull IdentityResponse response) {
            // environmentId and jwe must be non-empty and doTracking present; userId, adId, ppId
            // and refreshAfter may be missing.
            return !TextUtils.isEmpty(response.environmentId) && !TextUtils.isEmpty(response.jwe) && response.doTracking != null;
        }
    }
}
