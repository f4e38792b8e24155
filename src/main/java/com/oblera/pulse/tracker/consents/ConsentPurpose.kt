/*
 * Holds one consent purpose's status, identifier and opt-in flag for Gson serialization. Every
 * constructor leaves optIn true only when status is ACCEPTED, either through init or through the
 * constructor body.
 */
package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ConsentPurpose private constructor(
    var status: ConsentStatus,
    @SerializedName("@id") var id: String?,
    @Keep var optIn: Boolean
) {
    init {
        // The opt-in value follows the status
        when (status) {
            ConsentStatus.ACCEPTED -> optIn = true
            // UNKNOWN counts as not opted in, so whatever optIn value the primary constructor
            // receives is overwritten here.
            ConsentStatus.REJECTED, ConsentStatus.UNKNOWN -> optIn = false
        }
    }

    /**
     * The false passed here is replaced in init, so optIn depends only on the given status.
     */
    internal constructor(status: ConsentStatus, id: String?) : this(
        status,
        id,
        false
    )

    internal constructor(optin: Boolean) : this(
        status = ConsentStatus.UNKNOWN,
        id = null,
        optIn = optin
    ) {
        // Init has already run with UNKNOWN and set optIn false. This body derives the status from
        // optin instead, so true gives ACCEPTED with optIn true.
        if (optin) {
            this.status = ConsentStatus.ACCEPTED
        } else if (!optin) {
            this.status = ConsentStatus.REJECTED
        }
        this.optIn = optin
    }

    internal constructor(id: String?, optin: Boolean) : this(
        status = ConsentStatus.UNKNOWN,
        id = id,
        optIn = optin
    ) {
        if (optin) {
            this.status = ConsentStatus.ACCEPTED
        } else if (!optin) {
            this.status = ConsentStatus.REJECTED
        }
        this.optIn = optin
    }

    internal constructor(status: ConsentStatus) : this(
        status,
        null
    )
}
