/*
 * Three consent states, written by Gson as accepted, rejected or unknown; only ACCEPTED makes
 * ConsentPurpose opt in.
 */
package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ConsentStatus {

    @SerializedName("accepted")
    ACCEPTED,

    @SerializedName("rejected")
    REJECTED,

    @SerializedName("unknown")
    UNKNOWN
}
