/*
 * Immutable holder for the seven values of an identity reply, any of which may be null, with
 * equals, hashCode and toString built over all of them. NetworkDiModule registers
 * IdentityResponseConverter as the Gson adapter for this type.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.advertising.PpIdValues;

import java.util.Objects;

public class IdentityResponse {

    public final String environmentId;

    public final String jwe;

    public final String userId;

    public final String adId;

    // if Boolean (not boolean) => can be null
    public final Boolean doTracking;

    public final String refreshAfter;

    public final PpIdValues ppId;

    /**
     * Stores each argument as given, with no validation or defaulting, so a null in any position
     * stays null.
     */
    public IdentityResponse(String environmentId,
                            String jwe,
                            String userId,
                            String adId,
                            Boolean doTracking,
                            String refreshAfter,
                            PpIdValues ppId) {
        this.environmentId = environmentId;
        this.jwe = jwe;
        this.userId = userId;
        this.adId = adId;
        this.doTracking = doTracking;
        this.refreshAfter = refreshAfter;
        this.ppId = ppId;
    }

    /**
     * Comparing getClass instead of using instanceof means a subclass instance never equals a
     * plain IdentityResponse even with identical fields, which keeps equals symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdentityResponse that = (IdentityResponse) o;
        if (!Objects.equals(environmentId, that.environmentId)) return false;
        if (!Objects.equals(jwe, that.jwe)) return false;
        if (!Objects.equals(userId, that.userId)) return false;
        if (!Objects.equals(adId, that.adId)) return false;
        if (!Objects.equals(refreshAfter, that.refreshAfter)) return false;
        if (!Objects.equals(ppId, that.ppId)) return false;
        return Objects.equals(doTracking, that.doTracking);
    }

    /**
     * Folds the same seven fields as equals with the multiplier 31, using 0 for null, so equal
     * objects hash alike. With every field null the result is 0; with only environmentId set to
     * "a" it is 97 times 31 to the sixth power, wrapped to int.
     */
    @Override
    public int hashCode() {
        int result = environmentId != null ? environmentId.hashCode() : 0;
        result = 31 * result + (jwe != null ? jwe.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        result = 31 * result + (doTracking != null ? doTracking.hashCode() : 0);
        result = 31 * result + (refreshAfter != null ? refreshAfter.hashCode() : 0);
        result = 31 * result + (ppId != null ? ppId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IdentityData{" +
                "environmentId='" + environmentId + '\'' +
                ", jwe='" + jwe + '\'' +
                ", userId='" + userId + '\'' +
                ", anId='" + adId + '\'' +
                ", doTracking=" + doTracking +
                ", refreshAfter=" + refreshAfter +
                ", ppId=" + ppId +
                '}';
    }
}
