/*
 * Calls the reader API over JSON-RPC 2.0 and turns each answer into a DataResult. Every public
 * request builds its params object and gives request a handler that reads the result text.
 * requestTitles also saves that text through storage. request posts the call with the shared
 * OkHttpClient, blocking the calling thread, and maps network failures, unparsable answers and
 * error codes to failures. mediaUrl builds file addresses from the same apiUrl.
 */
package unnamed

import java.io.IOException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import se.synenia.prenly.domain.model.HttpError
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.TemplateInfo
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleGroup
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

/** A successful answer's result, as JSON text. */
class SuccessResponse(val data: Any?)

/**
 * The reader API, a JSON-RPC service at apiUrl. Each answer's result goes to the request's handler;
 * an error answer becomes the matching HttpError (any other code a plain failure), and no answer ServerUnreachableError.
 */
@Suppress("UNCHECKED_CAST")
class IssueRepository(private val apiUrl: String, val storage: IssueStorage, val infoStore: IssueInfoStore) {
    /**
     * The result text is saved through storage first, then decoded. A decode failure becomes a
     * failed result in request.
     */
    fun requestTitles(params: TitlesRequestParams): DataResult<List<Title>> =
        request("titles", buildJsonObject { params.preferredTitleId?.let { put("preferredTitleId", it) } }) { response ->
            val body = response.data as String
            storage.saveTitlesList(body)
            Title.readJsonList(body)
        }

    /**
     * A null list sends no titleIds at all, while an empty list sends an empty array.
     */
    fun requestTitleGroups(titles: List<Title>?): DataResult<List<TitleGroup>> =
        request("titleGroups", buildJsonObject { titles?.let { putJsonArray("titleIds") { it.forEach { title -> add(JsonPrimitive(title.id)) } } } },
            DispatchingFunction(TITLE_GROUPS, this, titles) as (SuccessResponse) -> List<TitleGroup>)

    /** The issue, stored on disk unless the stored copy is as new. */
    fun requestIssue(issueIdentifier: IssueIdentifier): DataResult<Issue> =
        request("issue", buildJsonObject {
            put("titleId", issueIdentifier.titleId)
            put("issueId", issueIdentifier.issueId)
        }, DispatchingFunction(ISSUE, this, issueIdentifier) as (SuccessResponse) -> Issue)

    fun requestTemplateInfo(issueIdentifier: IssueIdentifier, templateNames: List<String>): DataResult<List<TemplateInfo>> =
        request("templateInfo", buildJsonObject {
            put("titleId", issueIdentifier.titleId)
            put("issueId", issueIdentifier.issueId)
            // The names are sent in the given order, duplicates included.
            putJsonArray("names") { templateNames.forEach { add(JsonPrimitive(it)) } }
        }) { response ->
            JsonSettings.derive(Json.Default).decodeFromString(ListSerializer(TemplateInfo.serializer()), response.data as String)
        }

    /** The address of an issue's media file, for downloads. */
    fun mediaUrl(issueIdentifier: IssueIdentifier, mediaId: String) = "${apiUrl}media/${issueIdentifier.titleId}/${issueIdentifier.issueId}/$mediaId"

    /**
     * Blocks the calling thread for the whole exchange and returns the handler's value, or the
     * failure.
     */
    private fun <T> request(method: String, params: JsonObject, handler: (SuccessResponse) -> T): DataResult<T> {
        val call = buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", method)
            put("params", params)
            // Every call uses id 1, and the answer's id is not compared with it.
            put("id", 1)
        }
        // apiUrl is joined directly with "rpc", so it has to end with a slash: "…/api/" gives
        // "…/api/rpc".
        val request = Request.Builder().url(apiUrl + "rpc")
            .post(call.toString().toRequestBody("application/json".toMediaType())).build()
        val answer = try {
            // The body is read whatever the HTTP status, and use then closes the response.
            httpClient.newCall(request).execute().use { it.body!!.string() }
        } catch (e: IOException) {
            // Only an IOException counts as an unreachable server.
            return DataResult.failure(HttpError.ServerUnreachableError(e))
        }
        // An answer or result that does not parse is a failed request.
        val error = try {
            // parseToJsonElement's SerializationException is an IllegalArgumentException, as is
            // what jsonObject throws for an answer that is not an object, so both land in the
            // catch below.
            val json = Json.parseToJsonElement(answer).jsonObject
            // With no error member, the handler gets the result's JSON text; a missing result
            // gives the text "null". The handler runs inside the try, so its
            // IllegalArgumentExceptions, such as decode failures, also become failures, while
            // other exceptions reach the caller.
            json["error"]?.jsonObject ?: return DataResult.success(handler(SuccessResponse(json["result"].toString())))
        } catch (e: IllegalArgumentException) {
            return DataResult.failure(e)
        }
        // message is null when the error carries none.
        val message = error["message"]?.jsonPrimitive?.content
        // A missing or non-integer code gives null, and so a plain Exception. The known codes lie
        // in the range JSON-RPC reserves for server errors.
        return DataResult.failure(when (error["code"]?.jsonPrimitive?.intOrNull) {
            ACCESS_DENIED -> HttpError.AccessDeniedError(message)
            VALIDATION_FAILED -> HttpError.ValidationFailedError(message)
            TRIAL_EXPIRED -> HttpError.TrialPeriodExpired(message)
            SUBSCRIPTION_REQUIRED -> HttpError.SubscriptionRequired(message)
            INVALID_TOKEN -> HttpError.InvalidAuthTokenError(message)
            else -> Exception(message)
        })
    }

    companion object {
        /** One client for the reader API and its files. */
        @JvmField
        val httpClient = OkHttpClient()

        private const val ISSUE = 23
        private const val TITLE_GROUPS = 24
        const val ACCESS_DENIED = -32001
        const val VALIDATION_FAILED = -32002
        const val TRIAL_EXPIRED = -32003
        const val SUBSCRIPTION_REQUIRED = -32004
        const val INVALID_TOKEN = -32005
    }
}
