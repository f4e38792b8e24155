/*
 * Builds event log entries and writes them through DatabaseHolder. EventLogger.log fills a
 * LogEntryBuilder, turns it into a TrackedEvent with a new UUID and the logger's fixed
 * environment, user and visit, and stores it at once. Consent values flow from ConsentState
 * through ConsentFiller into a ConsentBuilder. elementId makes a page element's id from a hash of
 * its URL, using IdBuilder.
 */
package unnamed

import com.oblera.pulse.tracker.PulseTracker
import java.security.MessageDigest
import java.util.UUID

/** Data added to every entry while a provider gives some. */
class GlobalEventData(val primaryData: JsonPayload?, val secondaryData: JsonPayload?)

interface GlobalDataProvider {
    /**
     * Null means the provider has nothing to add at the moment.
     */
    val globalEventData: GlobalEventData?
}

/** The consents in force; a blank cmp means none applies. */
class ConsentState(
    val cmp: String,
    val purposes: JsonPayload?,
    val vendors: JsonPayload?,
    val features: JsonPayload?,
    val consentString: String?
)

class ConsentBuilder(val cmp: String) {
    var purposeData: JsonPayload? = null
    var vendorData: JsonPayload? = null
    var featureData: JsonPayload? = null
    var consentString: String? = null
}

/** A consent as logged; rows of equal values share one id. */
class ConsentData(
    val cmp: String,
    val purposeData: JsonPayload?,
    val vendorData: JsonPayload?,
    val featureData: JsonPayload?,
    val consentString: String?,
    val id: UUID = UUID.randomUUID()
)

/** Copies the consent state into a builder; from version 2 on, the consent string too. */
class ConsentFiller(private val state: ConsentState, private val version: Int) : (ConsentBuilder) -> Unit {
    override fun invoke(builder: ConsentBuilder) {
        builder.purposeData = state.purposes
        builder.vendorData = state.vendors
        builder.featureData = state.features
        // Below version 2 the consent string stays unset: with version 1 it is null, whatever the
        // state holds.
        if (version >= 2) builder.consentString = state.consentString
    }
}

class LogEntryBuilder {
    /**
     * An unset part appears as JSON null in data(). A primary of {"a":1} alone gives
     * {"primary":{"a":1},"secondary":null}.
     */
    var primaryData: JsonPayload? = null
    var secondaryData: JsonPayload? = null
    /**
     * Stays null unless set, and the stored event then has no consent.
     */
    var consent: ConsentData? = null

    /** The entry's data: {"primary": …, "secondary": …}, each null when unset. */
    fun data() = JsonPayload("{\"primary\":${primaryData?.json},\"secondary\":${secondaryData?.json}}")
}

/**
 * Logs entries to the event log under one environment, user and visit, with global data and the
 * consent state added when there are some.
 */
class EventLogger(
    private val holder: DatabaseHolder,
    private val environment: EventEnvironment,
    private val userData: EventUserData,
    private val visit: EventVisit,
    val includeGlobalData: Boolean,
    val globalDataProvider: GlobalDataProvider?,
    val consentState: ConsentState?
) {
    /**
     * Writes synchronously on the calling thread, inside the holder's transaction. Each call gets
     * a fresh random id.
     */
    fun log(name: String, data: (LogEntryBuilder) -> Any?) {
        val builder = LogEntryBuilder()
        DispatchingFunction(21, this, data).invoke(builder)
        // The builder is read only after it has been filled, so data() sees the final parts.
        holder.store(TrackedEvent(UUID.randomUUID(), name, builder.data(), PROTOCOL_VERSION, environment, userData, visit, builder.consent))
    }

    private companion object {
        /**
         * Stored with every entry.
         */
        const val PROTOCOL_VERSION = "1"
    }
}

/** Collects an id's parts; build() joins them as key:value pairs. */
class IdBuilder {
    /**
     * Insertion order is kept. A repeated key overwrites its value but keeps its first place.
     */
    private val parts = LinkedHashMap<String, String?>()

    fun put(key: String, value: String?) {
        parts[key] = value
    }

    /**
     * Keys and values are joined by the same ':', so {a=1, b=null} gives "a:1:b:null".
     */
    fun build() = parts.entries.joinToString(":") { "${it.key}:${it.value}" }
}

/** The id of a page element: the tracker's client id and the SHA-256 of the page URL. */
fun elementId(tracker: PulseTracker, url: String): String {
    // The SHA-256 of the URL's UTF-8 bytes, written as 64 lowercase hex digits, two per byte.
    val hash = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
    return IdBuilder().apply { DispatchingFunction(22, tracker, hash).invoke(this) }.build()
}
