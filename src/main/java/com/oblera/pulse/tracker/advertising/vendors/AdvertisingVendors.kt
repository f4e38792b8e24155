/*
 * A plain enum of three vendors, with no data attached to its constants.
 */
package com.oblera.pulse.tracker.advertising.vendors

/**
 * Advertising vendors whose identifiers the tracker asks for. The lower-case name is the vendor's
 * key in identity responses.
 */
enum class AdvertisingVendors {
    XANDR,
    ADFORM,
    DELTA
}
