/*
 * Defines the reader's data: titles, title groups, issues with their media and templates, and the
 * API's errors. Most types are kotlinx serializable and decode from the reader API's JSON, where a
 * missing field that has a default takes that default. Lists of titles decode through
 * Title.readJsonList. TemplateInfo compares only by title and name, and its Instant travels as
 * text through InstantSerializer.
 */
package se.synenia.prenly.domain.model

import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import unnamed.JsonSettings

/**
 * Data class equality makes two identifiers equal when both the title id and the issue id match,
 * so an identifier works as a map or set key.
 */
@Serializable
data class IssueIdentifier(val titleId: Int, val issueId: String)

@Serializable
data class Title(val id: Int, val name: String, val preselectedInArchive: Boolean = false) {
    companion object {
        @JvmStatic
        fun readJsonList(json: String): List<Title> =
            JsonSettings.derive(Json.Default).decodeFromString(ListSerializer(serializer()), json)
    }
}

/** titles holds the group's titles among those it was matched to; it is not part of the JSON. */
@Serializable
data class TitleGroup(val id: Int, val name: String, val titleIds: List<Int>, @Transient val titles: List<Title> = emptyList())

/** An image or other file of an issue; its thumbnail has its own id. */
@Serializable
data class Media(val id: String, val mediaType: String, val size: Long, val thumbnailId: String = id)

@Serializable
data class Issue(
    val titleId: Int,
    val id: String,
    val name: String,
    val lastModified: String? = null,
    val templateNames: List<String> = emptyList(),
    val media: List<Media> = emptyList()
) {
    /**
     * A new object is built on every read, so callers get equal but not identical identifiers.
     */
    val identifier: IssueIdentifier get() = IssueIdentifier(titleId, id)

    /**
     * Duplicates collapse: ["a", "b", "a"] gives {"a", "b"}.
     */
    val allTemplateNames: Set<String> get() = templateNames.toSet()
}

/** What the app keeps about an issue, such as whether its last request failed. */
data class IssueInfo(val identifier: IssueIdentifier, val titleId: Int, val name: String, val failedRequest: Boolean = false) {
    /**
     * failedRequest starts as false, and the title id is kept both inside the identifier and on
     * its own.
     */
    constructor(issue: Issue) : this(issue.identifier, issue.titleId, issue.name)
}

/** A title's template; entries are the same template when title and name match. */
@Serializable
class TemplateInfo(
    val titleId: Int,
    val name: String,
    val checksum: String,
    @Serializable(with = InstantSerializer::class) val lastModified: Instant,
    val url: String
) {
    /**
     * This is mutable and left out of equals and hashCode, so it can change while the entry sits
     * in a set.
     */
    var hasNewVersion = false

    /**
     * Checksum, URL and lastModified are ignored, so an entry with a new checksum equals the old
     * one for the same title and name.
     */
    override fun equals(other: Any?) = other is TemplateInfo && other.titleId == titleId && other.name == name

    /**
     * This uses the same two fields as equals. A title id of 2 with the name "a" gives 31 * 2 + 97
     * = 159.
     */
    override fun hashCode() = 31 * titleId + name.hashCode()
}

internal object InstantSerializer : KSerializer<Instant> {
    /**
     * Declared as a string, so the JSON holds the instant as text rather than as a number.
     */
    override val descriptor = PrimitiveSerialDescriptor("Instant", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(value.toString())
    /**
     * Parsing throws on text that Instant.parse does not accept, such as anything other than what
     * toString writes, and that fails the whole decode.
     */
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}

/** The reader API's error answers, and an unreachable server. */
sealed class HttpError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class AccessDeniedError(message: String?) : HttpError(message)
    class ValidationFailedError(message: String?) : HttpError(message)
    class TrialPeriodExpired(message: String?) : HttpError(message)
    class SubscriptionRequired(message: String?) : HttpError(message)
    class InvalidAuthTokenError(message: String?) : HttpError(message)
    /**
     * Takes the cause's own message, so callers see the network failure's text.
     */
    class ServerUnreachableError(cause: Throwable) : HttpError(cause.message, cause)
}
