/*
 * Immutable value object for one identify request. It holds the JWE token, user id, advertising
 * id, tracker type and version, client id, whether advertising data is wanted, and a vendor list.
 * equals and hashCode both cover all eight fields with null-aware comparisons, so two requests
 * count as equal exactly when every field matches.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import java.util.List;

public class IdentityRequest {
    @Nullable public final String jwe;
    @Nullable public final String userId;
    @Nullable public final String aaId;
    public final String trackerType;
    public final String trackerVersion;
    @Nullable public final String clientId;
    @Nullable public final Boolean includeAdvertising;
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show through
     * and alter equals and hashCode.
     */
    @Nullable public final List<String> vendors;

    public IdentityRequest(@Nullable String jwe,
                    @Nullable String userId,
                    @Nullable String aaId,
                    String trackerType,
                    String trackerVersion,
                    @Nullable String clientId,
                    @Nullable Boolean includeAdvertising,
                    @Nullable List<String> vendors) {
        this.jwe = jwe;
        this.userId = userId;
        this.aaId = aaId;
        this.trackerType = trackerType;
        this.trackerVersion = trackerVersion;
        this.clientId = clientId;
        this.includeAdvertising = includeAdvertising;
        this.vendors = vendors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes are compared exactly rather than with instanceof, so a subclass instance never
        // equals an IdentityRequest.
        if (o == null || getClass() != o.getClass()) return false;
        IdentityRequest request = (IdentityRequest) o;
        if (!Objects.equals(jwe, request.jwe)) return false;
        if (!Objects.equals(userId, request.userId)) return false;
        if (!Objects.equals(aaId, request.aaId)) return false;
        if (!Objects.equals(trackerType, request.trackerType))
            return false;
        if (!Objects.equals(trackerVersion, request.trackerVersion))
            return false;
        if (!Objects.equals(clientId, request.clientId))
            return false;
        if (!Objects.equals(includeAdvertising, request.includeAdvertising))
            return false;
        // Vendor lists compare with List.equals, which depends on order: ["a","b"] and ["b","a"]
        // are not equal.
        return Objects.equals(vendors, request.vendors);
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold that counts null as 0 and covers the same fields as equals; a
        // request with every field null hashes to 0.
        int result = jwe != null ? jwe.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (aaId != null ? aaId.hashCode() : 0);
        result = 31 * result + (trackerType != null ? trackerType.hashCode() : 0);
        result = 31 * result + (trackerVersion != null ? trackerVersion.hashCode() : 0);
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (includeAdvertising != null ? includeAdvertising.hashCode() : 0);
        result = 31 * result + (vendors != null ? vendors.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "IdentityRequest{" +
                ", jwe='" + jwe + '\'' +
                ", userId='" + userId + '\'' +
                ", aaId='" + aaId + '\'' +
                ", trackerType=" + trackerType +
                ", trackerVersion=" + trackerVersion +
                ", clientId=" + clientId +
                ", includeAdvertising=" + includeAdvertising +
                ", vendors=" + vendors +
                '}';
    }
}
