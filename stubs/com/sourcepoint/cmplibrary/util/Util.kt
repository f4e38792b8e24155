// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt): the consents kept in the app's storage.
package com.sourcepoint.cmplibrary.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sourcepoint.cmplibrary.model.exposed.ConsentStatus
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import kotlinx.serialization.json.JsonPrimitive

/**
 * The TC string is kept only in this file, not under IABTCF_TCString in the app's default
 * preferences, where the SDK, as a TCF consent tool, writes it.
 */
private const val PREFERENCES = "sp_consents"
private const val KEY = "gdpr"

/** The stored consents; without any, consents with no GDPR part. */
fun userConsents(context: Context): SPConsents {
    val stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null)
        ?: return SPConsents()
    val json = JsonParser.parseString(stored).asJsonObject
    val gson = Gson()
    val grants = json.getAsJsonObject("grants").entrySet().associate { (vendor, value) ->
        vendor to gson.fromJson(value, GDPRPurposeGrants::class.java)
    }
    val consent = GDPRConsent(
        json.getAsJsonArray("acceptedCategories").map { it.asString },
        gson.fromJson(json.get("consentStatus"), ConsentStatus::class.java),
        grants,
        mapOf("IABTCF_TCString" to JsonPrimitive(json.get("tcString").asString))
    )
    return SPConsents(SPGDPRConsent(consent))
}

internal fun storeConsents(context: Context, consents: SPConsents) {
    val consent = consents.gdpr?.consent ?: return
    val gson = Gson()
    val json = JsonObject()
    json.add("acceptedCategories", gson.toJsonTree(consent.acceptedCategories))
    json.add("consentStatus", gson.toJsonTree(consent.consentStatus))
    json.add("grants", gson.toJsonTree(consent.grants))
    json.addProperty("tcString", (consent.tcData["IABTCF_TCString"] as JsonPrimitive).content)
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, json.toString()).apply()
}
