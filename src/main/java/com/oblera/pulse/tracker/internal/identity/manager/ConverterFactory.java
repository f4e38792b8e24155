package com.oblera.pulse.tracker.internal.identity.manager;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import unnamed.ch6;
import unnamed.ik6;
import unnamed.k71;
import unnamed.l71;
import unnamed.sj6;

/**
 * Lets the identify call take and return Identity while the wire format is IdentityRequest out and
 * IdentityEnvelope in. Every other type gets null here and is left to other converters.
 */
class ConverterFactory extends k71 {
    private final CisIdentityDataManager identityDataDataManager;

    @SuppressLint("unused")
    @Nullable
    @Override
    public l71<Identity, ch6> requestBodyConverter(@Nullable Type type, @Nullable Annotation[] parameterAnnotations, @Nullable Annotation[] methodAnnotations, @Nullable ik6 retrofit) {
        // Matches the exact class only, so a subclass of Identity is not converted.
        if (type == null || type != Identity.class || retrofit == null) {
            return null;
        }
        // The outgoing Identity is first turned into an IdentityRequest by CisIdentityDataManager.
        // The converter found for IdentityRequest then serialises it.
        l71<IdentityRequest, ch6> delegate = retrofit.d(this, IdentityRequest.class, parameterAnnotations, methodAnnotations);
        return new RequestConverter(delegate, identityDataDataManager);
    }

    @SuppressLint("unused")
    @Nullable
    @Override
    public l71<sj6, Identity> responseBodyConverter(@Nullable Type type, @Nullable Annotation[] annotations, @Nullable ik6 retrofit) {
        if (type == null || type != Identity.class || retrofit == null) {
            return null;
        }
        l71<sj6, IdentityEnvelope> delegate = retrofit.e(this, IdentityEnvelope.class, annotations);
        return new ResponseConverter(delegate);
    }

    @SuppressLint("unused")
    public ConverterFactory(CisIdentityDataManager identityDataDataManager) {
        this.identityDataDataManager = identityDataDataManager;
    }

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

    public static class RequestConverter implements l71<Identity, ch6> {
        private final l71<IdentityRequest, ch6> delegate;
        private final CisIdentityDataManager cisIdentityDataManager;

        public RequestConverter(l71<IdentityRequest, ch6> delegate, CisIdentityDataManager cisIdentityDataManager) {
            this.delegate = delegate;
            this.cisIdentityDataManager = cisIdentityDataManager;
        }

        @Nullable
        @Override
        public ch6 convert(@Nullable Identity value) throws IOException {
            IdentityRequest identityRequest = cisIdentityDataManager.process(value);
            return delegate.convert(identityRequest);
        }
    }

    public static class ResponseConverter implements l71<sj6, Identity> {
        private final l71<sj6, IdentityEnvelope> delegate;

        public ResponseConverter(l71<sj6, IdentityEnvelope> delegate) {
            this.delegate = delegate;
        }

        @Nullable
        @Override
        public Identity convert(@Nullable sj6 body) throws IOException {
            IdentityEnvelope identityEnvelope = delegate.convert(body);
            // A null envelope or missing data yields null, which CisServiceWrapper returns as a
            // failed identification.
            IdentityResponse identityResponse = identityEnvelope != null ? identityEnvelope.data : null;
            if (identityResponse != null && isValidResponse(identityResponse)) {
                // Empty strings are stored as null. doTracking true maps to 1 and false to 2; the
                // other numeric fields start at 0 and the flag is true.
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
            // environmentId and jwe must be non-empty and doTracking present. userId, adId, ppId
            // and refreshAfter may be missing.
            return !TextUtils.isEmpty(response.environmentId) && !TextUtils.isEmpty(response.jwe) && response.doTracking != null;
        }
    }
}
