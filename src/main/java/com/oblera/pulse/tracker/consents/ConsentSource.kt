/*
 * Tells where consents came from, serialized by Gson as default, cmp or cache.
 */
package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ConsentSource {

    @SerializedName("default")
    DEFAULT,

    @SerializedName("cmp")
    CMP,

    @SerializedName("cache")
    CACHE
}
