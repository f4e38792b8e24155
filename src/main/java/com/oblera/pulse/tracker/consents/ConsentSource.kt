package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import unnamed.yy6

/**
 * Consents.source is nullable, so a set may carry none of these.
 */
@Keep
enum class ConsentSource {

    @yy6("default")
    DEFAULT,

    @yy6("cmp")
    CMP,

    @yy6("cache")
    CACHE
}
