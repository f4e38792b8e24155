/*
 * Decides whether two Sourcepoint consent snapshots match, looking only at their GDPR consent
 * fields.
 */
package se.synenia.media.reader.consentmanagement

import com.sourcepoint.cmplibrary.model.exposed.SPConsents

fun SPConsents?.equals(other: SPConsents): Boolean = run {
    if (this === other) return@run true

    // A null receiver yields null on every left side, so it matches only when other lacks all
    // three values.
    this?.gdpr?.consent?.acceptedCategories == other.gdpr?.consent?.acceptedCategories
            && this?.gdpr?.consent?.consentStatus == other.gdpr?.consent?.consentStatus
            && this?.gdpr?.consent?.grants == other.gdpr?.consent?.grants
}
