package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import unnamed.yy6

/**
 * REJECTED and UNKNOWN both give optIn false in ConsentPurpose.
 */
@Keep
enum class ConsentStatus {

    @yy6("accepted")
    ACCEPTED,

    @yy6("rejected")
    REJECTED,

    @yy6("unknown")
    UNKNOWN
}
