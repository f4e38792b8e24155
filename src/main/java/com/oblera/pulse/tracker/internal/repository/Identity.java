/*
 * Holds one immutable identity record: its key, the kind of change that produced it, environment
 * and user ids, the advertising id and token, two tracking-consent values, readiness and refresh
 * data. Column-name constants give the table layout that queries such as the DAO's
 * `Identity`/`_id` subquery rely on. isReady checks that a ready record carries an environment id
 * and a token, and isTrackingAllowed combines the two consent values. equals and hashCode use the
 * same eleven fields, so equal records hash alike.
 */
package com.oblera.pulse.tracker.internal.repository;

import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.internal.utils.AssertionUtils;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Identity {
    /**
     * Consent values for doTrackingApp and doTrackingCis, alongside UNKNOWN (0), which is declared
     * at the end of the class.
     */
    public static final int ALLOW = 1;
    public static final int DENY = 2;
    static final String TABLE_NAME = "Identity";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_CHANGE_TYPE = "change_type";
    static final String COLUMN_ENVIRONMENT_ID = "environment_id";
    static final String COLUMN_USER_ID = "user_id";
    static final String COLUMN_OBLERA_ADID = "ad_id";
    static final String COLUMN_JWE_TOKEN = "jwe_token";
    static final String COLUMN_DO_TRACKING_APP = "do_tracking_app";
    static final String COLUMN_DO_TRACKING_CIS = "do_tracking_cis";
    static final String COLUMN_READY = "ready";
    static final String COLUMN_PPID = "ppid";
    static final String COLUMN_REFRESH_AFTER = "refresh_after";

    /**
     * Values for changeType, recording which part of the identity a new row changes; CHANGED_ALL
     * is 0.
     */
    public static final int CHANGED_ALL = 0;
    public static final int CHANGED_ENVIRONMENT_ID = 1;
    public static final int CHANGED_USER_ID = 2;
    public static final int CHANGED_TRACKING = 3;
    public static final int CHANGED_ADVERTISEMENT_CONSENT = 4;
    public static final int IDENTITY_REFRESH = 5;

    public final long id;

    public final @Identity.ChangeType int changeType;

    public final String environmentId;

    public final String userId;

    public final String adId;

    public final String jweToken;

    public final int doTrackingApp;

    public final int doTrackingCis;

    /**
     * Package-private; outside code reads it through isReady(), which adds the consistency check.
     */
    final boolean isReady;

    public final PpIdValues ppId;

    public final String refreshAfter;

    public Identity(long id,
                    @ChangeType int changeType,
                    String environmentId,
                    String userId,
                    String adId,
                    String jweToken,
                    int doTrackingApp,
                    int doTrackingCis,
                    boolean isReady,
                    PpIdValues ppId,
                    String refreshAfter) {
        this.id = id;
        this.changeType = changeType;
        this.environmentId = environmentId;
        this.adId = adId;
        this.userId = userId;
        this.jweToken = jweToken;
        this.doTrackingApp = doTrackingApp;
        this.doTrackingCis = doTrackingCis;
        this.isReady = isReady;
        this.ppId = ppId;
        this.refreshAfter = refreshAfter;
    }

    public boolean isReady() {
        // A ready identity must carry a non-empty environment id and JWE token. The assertion
        // checks this, but the stored flag alone decides the result.
        if(isReady) {
            AssertionUtils.assertTrue("Ready Identity must have non-null environment ID and JWE token",
                    !TextUtils.isEmpty(environmentId) && !TextUtils.isEmpty(jweToken));
            return true;
        } else {
            return false;
        }
    }

    public boolean isTrackingAllowed() {
        // Tracking is not allowed while both consents are still unknown.
        boolean isUnknown = doTrackingApp == UNKNOWN && doTrackingCis == UNKNOWN;
        // We can't send any events if the consent is denied.
        boolean isDenied = doTrackingApp == DENY || doTrackingCis == DENY;
        // Worked through: app ALLOW with cis UNKNOWN gives isUnknown false and isDenied false, so
        // true. Both UNKNOWN gives false, and DENY in either field gives false whatever the other
        // holds. Values outside 0–2 count as neither unknown nor denied.
        return !isUnknown && !isDenied;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals an
        // Identity.
        if (o == null || getClass() != o.getClass()) return false;

        Identity identity = (Identity) o;

        if (id != identity.id) return false;
        if (changeType != identity.changeType) return false;
        if (doTrackingApp != identity.doTrackingApp) return false;
        if (doTrackingCis != identity.doTrackingCis) return false;
        if (isReady != identity.isReady) return false;
        if (!Objects.equals(environmentId, identity.environmentId))
            return false;
        if (!Objects.equals(userId, identity.userId)) return false;
        if (!Objects.equals(adId, identity.adId)) return false;
        if (!Objects.equals(ppId, identity.ppId)) return false;
        if (!Objects.equals(refreshAfter, identity.refreshAfter)) return false;
        return Objects.equals(jweToken, identity.jweToken);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, then mixes in the same fields
        // that equals compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + changeType;
        result = 31 * result + (environmentId != null ? environmentId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        result = 31 * result + (jweToken != null ? jweToken.hashCode() : 0);
        result = 31 * result + doTrackingApp;
        result = 31 * result + doTrackingCis;
        result = 31 * result + (isReady ? 1 : 0);
        result = 31 * result + (ppId != null ? ppId.hashCode() : 0);
        result = 31 * result + (refreshAfter != null ? refreshAfter.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Identity{" +
                "id=" + id +
                ", changeType=" + changeType +
                ", environmentId='" + environmentId + '\'' +
                ", userId='" + userId + '\'' +
                ", adId='" + adId + '\'' +
                ", jweToken='" + jweToken + '\'' +
                ", doTrackingApp=" + doTrackingApp +
                ", doTrackingCis=" + doTrackingCis +
                ", isReady=" + isReady +
                ", ppId=" + ppId +
                ", refreshAfter=" + refreshAfter +
                '}';
    }

    /**
     * The "not yet decided" value for both consent fields. It is 0, the same number as
     * CHANGED_ALL, so the two sets of constants must not be mixed.
     */
    public static final int UNKNOWN = 0;
    /**
     * Source-only marker for changeType values; it carries no checks at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChangeType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DoTracking {}
}
