/*
 * Dispatches one single-argument callback to one of many unrelated bodies picked by an integer,
 * casting the two captured values and the argument to whatever that body needs. Kinds 0 to 6 hand
 * off to audio, consent, replica, podcast and custom-tab handlers. Kinds 7 to 20 serve a SQL
 * layer: each either binds parameters onto a statement or maps a cursor row into a caller-supplied
 * constructor, encoding and decoding columns through per-table adapters. Kind 9 writes one tracked
 * event across several tables and builds a kind 19 instance as its visit binder. The last two
 * kinds parse a successful network response and persist it through a repository's storage.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.oblera.pulse.tracker.PulseTracker
import com.sourcepoint.cmplibrary.creation.SpCmpBuilder
import java.util.UUID
import kotlinx.serialization.json.Json
import se.synenia.media.reader.activity.AudioQueueAdapter
import se.synenia.media.reader.audio.AudioMaxiPlayerView
import se.synenia.media.reader.audio.AudioPlayerView
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.handleAudioPlayerUiEvent
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.media.reader.consentmanagement.SourcepointCmpModule
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessorImpl
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem
import se.synenia.media.reader.utils.TitleGroupUtil
import se.synenia.media.reader.web.onCustomTabsEvent
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

// One callback class for many call sites; kind selects the body, first and second are its captured values.
@Suppress("UNCHECKED_CAST")
class DispatchingFunction(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {
    /**
     * A kind outside 0 to 23 falls into the else branch. Each plain cast throws ClassCastException
     * when the captured values don't fit the kind, while casts to function types or List<Nothing>
     * are unchecked and fail only when the value is used.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // The argument is the clicked queue position, passed on with the adapter and the view it
        // belongs to.
        0 -> AudioMaxiPlayerView.onQueueItemClicked(first as AudioQueueAdapter, second as AudioMaxiPlayerView, p1 as Int)
        1 -> handleAudioPlayerUiEvent(first as Context, second as AudioPlayerView, p1 as AudioPlayerViewModel.AudioPlayerUiEvent)
        2 -> SourcepointCmpModule.initializeSdkBuilder(first as SourcepointCmpModule, second as Activity, p1 as SpCmpBuilder)
        // The cast to List<Nothing> checks only that the value is a List, not its elements.
        3 -> PrenlyCmpSettingsDialog.saveConsentSelection(first as PrenlyCmp, second as List<Nothing>, p1 as PrenlyConsentStorage)
        4 -> ReplicaScreenActionProcessorImpl.reduceLoadedState(
            first as ReplicaScreenActionProcessorImpl,
            second as ReplicaScreenState.Loaded,
            p1 as ReplicaScreenState.Loaded
        )
        5 -> PodcastDetailsViewModel.onEpisodeResult(first as PodcastEpisodeItem, second as PodcastDetailsViewModel, p1 as String)
        // Both captured callbacks are untyped, so a wrong signature shows up only when
        // onCustomTabsEvent calls them.
        6 -> onCustomTabsEvent(first as (Any?) -> Any?, second as (Any?) -> Any?, p1 as TabResult)
        // Maps an environment row: columns 0 to 2 pass through the id, OS API level and app
        // version code adapters, and columns 3 and 4 go to the mapper as raw strings. A NULL in
        // any of the five columns throws NullPointerException through the !! calls.
        7 -> run {
            val mapper = first as (Any?, Any?, Any?, Any?, Any?) -> Any?
            val queries = second as TableQueries
            val cursor = p1 as ResultCursor
            val adapters = queries.adapters as EnvironmentAdapters
            mapper(
                (adapters.idAdapter as ValueAdapter).decode(cursor.stringAt(0)!!),
                (adapters.osApiLevelAdapter as ValueAdapter).decode(cursor.longAt(1)!!),
                (adapters.appVersionCodeAdapter as ValueAdapter).decode(cursor.longAt(2)!!),
                cursor.stringAt(3)!!,
                cursor.stringAt(4)!!
            )
        }
        // Binds the encoded id of a select-by-id query at index 0, using the environment table's
        // id adapter.
        8 -> run {
            val queries = first as TableQueries
            val query = second as SelectByIdQuery
            val statement = p1 as BoundStatement
            statement.bindString(0, ((queries.adapters as EnvironmentAdapters).idAdapter as ValueAdapter).encode(query.id) as String?)
            Unit
        }
        9 -> run {
            val event = first as TrackedEvent
            val holder = second as DatabaseHolder
            val environment = event.environment
            val environmentQueries = holder.database.environmentQueries
            // Looks up the environment's row id from all five environment fields, and the result
            // is kept as the event's foreign key.
            val environmentId = EnvironmentIdQuery(
                environmentQueries,
                environment.id,
                environment.osApiLevel,
                environment.appVersionCode,
                environment.osVersion,
                environment.appVersion,
                IdMapper(environmentQueries, 18)
            ).executeAsOne() as UUID?
            val database = holder.database
            val userDataQueries = database.userDataQueries
            val userData = event.userData
            // Same lookup for the user data, keyed by its id, user id and user hash.
            val userDataId = UserDataIdQuery(
                userDataQueries,
                userData.id,
                userData.userId,
                userData.userHash,
                IdMapper(userDataQueries, 21)
            ).executeAsOne() as UUID?
            val visit = event.visit
            val visitId = visit.id
            // The upsert adds the visit or, when its id already exists, only refreshes updated_at
            // to the current Unix time in seconds, so every event in one visit leaves a single
            // visit row; the id is bound by a kind 19 instance.
            val visitQueries = database.visitQueries
            (visitQueries.driver as QueryDriver).execute(
                1731900955,
                "INSERT INTO visit(id, updated_at) VALUES (?, strftime('%s', 'now'))\n    ON CONFLICT(id) DO UPDATE SET updated_at = excluded.updated_at",
                DispatchingFunction(19, visitQueries, visitId)
            )
            // Tells listeners of the visit table to re-query, using the same identifier passed to
            // execute just above.
            visitQueries.notifyQueries(TableListProvider(15), 1731900955)
            val consent = event.consent
            // The consent id stays null when the event carries no consent, and that null is bound
            // into user_consent_id.
            var consentId: UUID? = null
            if (consent != null) {
                val consentQueries = database.userConsentQueries
                consentId = UserConsentIdQuery(
                    consentQueries,
                    consent.id,
                    consent.cmp,
                    consent.purposeData,
                    consent.vendorData,
                    consent.featureData,
                    consent.consentString,
                    IdMapper(consentQueries, 20)
                ).executeAsOne() as UUID?
            }
            // The event row refers to the environment, visit, user data and consent ids resolved
            // above, so it is written last.
            val eventQueries = database.eventQueries
            (eventQueries.driver as QueryDriver).execute(
                54117546,
                "INSERT INTO event(id, name, data, protocol_version, environment_id, visit_id, user_data_id, user_consent_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                EventInsertBinder(
                    eventQueries,
                    event.id,
                    event.name,
                    event.data,
                    event.protocolVersion,
                    environmentId,
                    visit.id,
                    userDataId,
                    consentId
                )
            )
            // Notifies event-table listeners once the insert has run.
            eventQueries.notifyQueries(TableListProvider(14), 54117546)
            Unit
        }
        // Binds each id at its position in iteration order, so the first id goes to index 0; an
        // empty collection binds nothing.
        10 -> run {
            val ids = first as Collection<*>
            val queries = second as TableQueries
            val statement = p1 as BoundStatement
            ids.forEachIndexed { index, id ->
                statement.bindString(index, ((queries.adapters as EventAdapters).idAdapter as ValueAdapter).encode(id as UUID?) as String?)
            }
            Unit
        }
        // Maps a full event row of nine columns. Columns 1 and 4 pass through as raw strings, and
        // column 8, the consent id, is the only one allowed to be NULL: it is decoded only when
        // present and passed as null otherwise.
        11 -> run {
            val mapper = first as (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> Any?
            val queries = second as TableQueries
            val cursor = p1 as ResultCursor
            val adapters = queries.adapters as EventAdapters
            mapper(
                (adapters.idAdapter as ValueAdapter).decode(cursor.stringAt(0)!!),
                cursor.stringAt(1)!!,
                (adapters.dataAdapter as ValueAdapter).decode(cursor.stringAt(2)!!),
                (adapters.timestampAdapter as ValueAdapter).decode(cursor.longAt(3)!!),
                cursor.stringAt(4)!!,
                (adapters.environmentIdAdapter as ValueAdapter).decode(cursor.stringAt(5)!!),
                (adapters.visitIdAdapter as ValueAdapter).decode(cursor.stringAt(6)!!),
                (adapters.userDataIdAdapter as ValueAdapter).decode(cursor.stringAt(7)!!),
                cursor.stringAt(8)?.let { (adapters.userConsentIdAdapter as ValueAdapter).decode(it) as UUID? }
            )
        }
        // Maps a six-column event row in which only column 4, the consent id, may be NULL; column
        // 5 is passed as a raw string.
        12 -> run {
            val mapper = first as (Any?, Any?, Any?, Any?, Any?, Any?) -> Any?
            val queries = second as TableQueries
            val cursor = p1 as ResultCursor
            val adapters = queries.adapters as EventAdapters
            mapper(
                (adapters.idAdapter as ValueAdapter).decode(cursor.stringAt(0)!!),
                (adapters.environmentIdAdapter as ValueAdapter).decode(cursor.stringAt(1)!!),
                (adapters.visitIdAdapter as ValueAdapter).decode(cursor.stringAt(2)!!),
                (adapters.userDataIdAdapter as ValueAdapter).decode(cursor.stringAt(3)!!),
                cursor.stringAt(4)?.let { (adapters.userConsentIdAdapter as ValueAdapter).decode(it) as UUID? },
                cursor.stringAt(5)!!
            )
        }
        // Binds the filter parameters at indices 0 to 6: since and limit as longs, the three ids
        // through their adapters, and the name as a string.
        13 -> run {
            val query = first as EventFilterQuery
            val queries = second as TableQueries
            val statement = p1 as BoundStatement
            statement.bindLong(0, query.since)
            val adapters = queries.adapters as EventAdapters
            statement.bindString(1, (adapters.environmentIdAdapter as ValueAdapter).encode(query.environmentId) as String?)
            statement.bindString(2, (adapters.visitIdAdapter as ValueAdapter).encode(query.visitId) as String?)
            statement.bindString(3, (adapters.userDataIdAdapter as ValueAdapter).encode(query.userDataId) as String?)
            // The consent id is encoded only when set; otherwise NULL is bound at index 4.
            val consentId = query.userConsentId
            statement.bindString(
                4,
                if (consentId != null) (adapters.userConsentIdAdapter as ValueAdapter).encode(consentId) as String? else null
            )
            statement.bindString(5, query.name)
            statement.bindLong(6, query.limit)
            Unit
        }
        // Maps a consent row where only the id and cmp are required. The three JSON columns are
        // decoded only when present, and the consent string is passed on as is, possibly null.
        14 -> run {
            val mapper = first as (Any?, Any?, Any?, Any?, Any?, Any?) -> Any?
            val queries = second as TableQueries
            val cursor = p1 as ResultCursor
            val adapters = queries.adapters as ConsentAdapters
            mapper(
                (adapters.idAdapter as ValueAdapter).decode(cursor.stringAt(0)!!),
                cursor.stringAt(1)!!,
                cursor.stringAt(2)?.let { (adapters.purposeDataAdapter as ValueAdapter).decode(it) as JsonPayload? },
                cursor.stringAt(3)?.let { (adapters.vendorDataAdapter as ValueAdapter).decode(it) as JsonPayload? },
                cursor.stringAt(4)?.let { (adapters.featureDataAdapter as ValueAdapter).decode(it) as JsonPayload? },
                cursor.stringAt(5)
            )
        }
        // Binds the consent table's encoded id for a select-by-id query.
        15 -> run {
            val queries = first as TableQueries
            val query = second as SelectByIdQuery
            val statement = p1 as BoundStatement
            statement.bindString(0, ((queries.adapters as ConsentAdapters).idAdapter as ValueAdapter).encode(query.id) as String?)
            Unit
        }
        // Maps a user data row; user id and user hash reach the mapper as strings that may be
        // null.
        16 -> run {
            val mapper = first as (Any?, Any?, Any?) -> Any?
            val queries = second as TableQueries
            val cursor = p1 as ResultCursor
            val idAdapter = (queries.adapters as UserDataAdapters).idAdapter as ValueAdapter
            mapper(idAdapter.decode(cursor.stringAt(0)!!), cursor.stringAt(1), cursor.stringAt(2))
        }
        // Binds the user data table's encoded id for a select-by-id query.
        17 -> run {
            val queries = first as TableQueries
            val query = second as SelectByIdQuery
            val statement = p1 as BoundStatement
            statement.bindString(0, ((queries.adapters as UserDataAdapters).idAdapter as ValueAdapter).encode(query.id) as String?)
            Unit
        }
        // Binds the three lookup keys of a UserDataIdQuery: the encoded id at 0, then user id and
        // user hash.
        18 -> run {
            val queries = first as TableQueries
            val query = second as UserDataIdQuery
            val statement = p1 as BoundStatement
            statement.bindString(0, ((queries.adapters as UserDataAdapters).idAdapter as ValueAdapter).encode(query.id) as String?)
            statement.bindString(1, query.userId)
            statement.bindString(2, query.userHash)
            Unit
        }
        // Visit binder built by kind 9 for its upsert, binding the captured visit id at index 0.
        19 -> run {
            val queries = first as TableQueries
            val id = second as UUID
            val statement = p1 as BoundStatement
            statement.bindString(0, ((queries.adapters as VisitAdapters).idAdapter as ValueAdapter).encode(id) as String?)
            Unit
        }
        // Binds the visit table's encoded id for a select-by-id query.
        20 -> run {
            val queries = first as TableQueries
            val query = second as SelectByIdQuery
            val statement = p1 as BoundStatement
            statement.bindString(0, ((queries.adapters as VisitAdapters).idAdapter as ValueAdapter).encode(query.id) as String?)
            Unit
        }
        // Fills a log entry in three steps: global data, then consent, then the caller's data
        // block. Because the block runs last, anything it sets on the builder replaces what the
        // first two steps wrote.
        21 -> run {
            val logger = first as EventLogger
            val data = second as (LogEntryBuilder) -> Any?
            val builder = p1 as LogEntryBuilder
            // Global data is copied only when the logger asks for it and its provider returns
            // non-null data.
            if (logger.includeGlobalData) {
                val globalEventData: GlobalEventData? = logger.globalDataProvider?.globalEventData
                if (globalEventData != null) {
                    builder.primaryData = globalEventData.primaryData
                    builder.secondaryData = globalEventData.secondaryData
                }
            }
            logger.consentState?.let { state ->
                val filler = ConsentFiller(state, 2)
                val cmp = state.cmp
                // A blank cmp, such as one made only of spaces, leaves builder.consent as it was.
                if (!cmp.isBlank()) {
                    val consentBuilder = ConsentBuilder(cmp)
                    filler.invoke(consentBuilder)
                    builder.consent = ConsentData(
                        cmp,
                        consentBuilder.purposeData,
                        consentBuilder.vendorData,
                        consentBuilder.featureData,
                        consentBuilder.consentString
                    )
                }
            }
            data(builder)
            Unit
        }
        // Builds an identifier from the tracker's app client id under "sdrn" and the given URL
        // hash under "element".
        22 -> run {
            val tracker = first as PulseTracker
            val urlHash = second as String
            val builder = p1 as IdBuilder
            builder.put("sdrn", tracker.pulseEnvironment.appClientId)
            builder.put("element", urlHash)
            Unit
        }
        // Turns an issue response into an Issue. When the copy on disk has the same non-null
        // lastModified, the parsed issue is returned and nothing is written; otherwise the issue
        // gets its title id from IssueInfo and the raw body is saved.
        23 -> run {
            val issue: Issue
            val repository = first as IssueRepository
            val issueIdentifier = second as IssueIdentifier
            val response = p1 as SuccessResponse
            val storage = repository.storage
            val body = response.data as String?
            val json = JsonSettings.derive(Json.Default)
            // body!! throws before any disk access when the response has no data.
            val parsedIssue = json.decodeFromString(Issue.serializer(), body!!)
            // ok stays false when there is no stored issue, when its lastModified is null, or when
            // loading it throws, so each of these cases rewrites the disk copy.
            var ok = false
            try {
                val storedIssue = storage.loadIssueFromDisk(issueIdentifier)
                if (storedIssue != null) {
                    val storedLastModified = storedIssue.lastModified
                    if (storedLastModified != null && parsedIssue.lastModified == storedLastModified) {
                        ok = true
                    }
                }
            } catch (e: Exception) {
                // A failed disk load is only logged and is treated as a changed issue.
                AppLog.log()
            }
            if (ok) {
                issue = parsedIssue
            } else {
                val infoStore = repository.infoStore
                // Reuses the stored IssueInfo, or creates one from the parsed issue and stores it
                // first so later responses find it.
                val info = infoStore.get(issueIdentifier) ?: IssueInfo(parsedIssue).also { infoStore.update(it) }
                issue = parsedIssue.copy(info.titleId)
                storage.saveIssueToDisk(info.identifier, body, info)
            }
            issue
        }
        else -> run {
            // Saves the raw title group body before parsing it. A null title list selects the
            // parser that works without titles; otherwise the given titles are passed to
            // readJsonList.
            val titleGroups: Any?
            val repository = first as IssueRepository
            val titles = second as List<Nothing>?
            val response = p1 as SuccessResponse
            val body = response.data as String
            repository.storage.saveTitleGroupList(body)
            if (titles == null) {
                titleGroups = TitleGroupUtil.readJsonListWithoutTitles(body)
            } else {
                titleGroups = TitleGroupUtil.readJsonList(body, titles)
            }
            titleGroups
        }
    }
}
