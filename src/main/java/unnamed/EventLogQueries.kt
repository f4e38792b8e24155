/*
 * Stores and reads the event log: an event table whose rows point to environment, user data, visit
 * and consent rows by UUID. The insert-or-find queries share idOf, which inserts a row only when
 * none with equal values exists and then reads back the matching row's id, so equal environments,
 * users and consents share one row. DatabaseHolder opens the database, runs the schema script and
 * offers store, read, filter and delete calls over one QueryDriver, turning plain mappers into row
 * readers through rowMapper.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.UUID
import se.synenia.media.reader.R

/**
 * The inserts, the selects and the ?N numbering of the match clauses all follow this column order.
 */
private const val ENVIRONMENT_COLUMNS = "id, os_api_level, app_version_code, os_version, app_version"
private const val CONSENT_COLUMNS = "id, cmp, purpose_data, vendor_data, feature_data, consent_string"

class EventEnvironment(val id: UUID, val osApiLevel: Int, val appVersionCode: Int, val osVersion: String, val appVersion: String)

class EventUserData(val id: UUID, val userId: String?, val userHash: String?)

class EventVisit(val id: UUID)

/** What the entry was logged under; consent is null when no consent platform applied. */
class TrackedEvent(
    val id: UUID,
    val name: String,
    val data: JsonPayload,
    val protocolVersion: String,
    val environment: EventEnvironment,
    val userData: EventUserData,
    val visit: EventVisit,
    val consent: ConsentData?
)

/**
 * The id of the row whose values match (match names them ?2 on, after the id), inserted with the
 * bound values when there is none.
 */
private fun TableQueries.idOf(
    identifier: Int,
    table: String,
    columns: String,
    match: String,
    binder: (BoundStatement) -> Any?,
    mapper: (ResultCursor) -> Any?
): Any? {
    /**
     * One placeholder per column: "id, user_id, user_hash" splits into three parts and gives "?,
     * ?, ?".
     */
    val placeholders = columns.split(',').joinToString { "?" }
    /**
     * The bound values are inserted only when no row matches. The match clause's ?2 and later
     * refer to the same bound values as the inserted columns, so column k, counted from 0, is
     * ?k+1. The statement is cached under identifier, so each caller passes its own constant.
     */
    driver.execute(identifier, "INSERT INTO $table($columns) SELECT $placeholders WHERE NOT EXISTS (SELECT 1 FROM $table WHERE $match)", binder)
    /**
     * binder is reused here, so ?1 is the candidate id. When an equal row already existed, the id
     * read back is that row's id, not the candidate's. single() throws unless exactly one row
     * matches.
     */
    return driver.executeQuery("SELECT id FROM $table WHERE ?1 IS NOT NULL AND $match", mapper, binder).single()
}

/** A row found by its id, through the table's id binder kind. */
class SelectByIdQuery(private val queries: TableQueries, val id: UUID, private val sql: String, private val binderKind: Int) {
    /**
     * firstOrNull gives null when no row has the id. The SQL is compiled again on every call.
     */
    fun <R> executeAsOneOrNull(mapper: (ResultCursor) -> R): R? =
        queries.driver.executeQuery(sql, mapper, DispatchingFunction(binderKind, queries, this)).firstOrNull()
}

/** The id of the environment row with these values, made with id when there is none. */
class EnvironmentIdQuery(
    private val queries: TableQueries,
    private val id: UUID,
    private val osApiLevel: Int,
    private val appVersionCode: Int,
    private val osVersion: String,
    private val appVersion: String,
    private val mapper: (ResultCursor) -> Any?
) {
    fun executeAsOne(): Any? {
        // The cast throws unless queries was built with EnvironmentAdapters.
        val adapters = queries.adapters as EnvironmentAdapters
        // Binds in ENVIRONMENT_COLUMNS order: the id as text, the two Ints widened to Long by
        // their adapters, then the two version strings.
        val bindValues: (BoundStatement) -> Unit = {
            it.bindString(0, adapters.idAdapter.encode(id) as String?)
            it.bindLong(1, adapters.osApiLevelAdapter.encode(osApiLevel) as Long?)
            it.bindLong(2, adapters.appVersionCodeAdapter.encode(appVersionCode) as Long?)
            it.bindString(3, osVersion)
            it.bindString(4, appVersion)
        }
        // Every comparison uses =, which never matches NULL. These values cannot be null, given
        // their types.
        return queries.idOf(INSERT, "environment", ENVIRONMENT_COLUMNS,
            "os_api_level = ?2 AND app_version_code = ?3 AND os_version = ?4 AND app_version = ?5", bindValues, mapper)
    }

    private companion object {
        /**
         * The QueryDriver cache key of this insert; each insert passes its own value.
         */
        const val INSERT = 1_101
    }
}

/** The id of the user data row with these values, made with id when there is none. */
class UserDataIdQuery(
    private val queries: TableQueries,
    val id: UUID,
    val userId: String?,
    val userHash: String?,
    private val mapper: (ResultCursor) -> Any?
) {
    fun executeAsOne(): Any? {
        // user_id and user_hash compare with IS, which matches NULL to NULL. A user without an id
        // or a hash therefore finds its earlier row instead of inserting another.
        return queries.idOf(INSERT, "user_data", "id, user_id, user_hash", "user_id IS ?2 AND user_hash IS ?3", DispatchingFunction(18, queries, this), mapper)
    }

    private companion object {
        const val INSERT = 1_102
    }
}

/** The id of the consent row with these values, made with id when there is none. */
class UserConsentIdQuery(
    private val queries: TableQueries,
    private val id: UUID,
    private val cmp: String,
    private val purposeData: JsonPayload?,
    private val vendorData: JsonPayload?,
    private val featureData: JsonPayload?,
    private val consentString: String?,
    private val mapper: (ResultCursor) -> Any?
) {
    fun executeAsOne(): Any? {
        // The cast throws unless queries was built with ConsentAdapters.
        val adapters = queries.adapters as ConsentAdapters
        // Binds in CONSENT_COLUMNS order. JSON payloads go in as their text, and null ones as
        // NULL.
        val bindValues: (BoundStatement) -> Unit = {
            it.bindString(0, adapters.idAdapter.encode(id) as String?)
            it.bindString(1, cmp)
            it.bindString(2, adapters.purposeDataAdapter.encode(purposeData) as String?)
            it.bindString(3, adapters.vendorDataAdapter.encode(vendorData) as String?)
            it.bindString(4, adapters.featureDataAdapter.encode(featureData) as String?)
            it.bindString(5, consentString)
        }
        // cmp compares with =, since it is never null. The payloads and the consent string compare
        // with IS, so absent values match each other.
        return queries.idOf(INSERT, "user_consent", CONSENT_COLUMNS,
            "cmp = ?2 AND purpose_data IS ?3 AND vendor_data IS ?4 AND feature_data IS ?5 AND consent_string IS ?6", bindValues, mapper)
    }

    private companion object {
        const val INSERT = 1_103
    }
}

/** Binds an event row's values for its insert. */
class EventInsertBinder(
    private val queries: TableQueries,
    private val id: UUID,
    private val name: String,
    private val data: JsonPayload,
    private val protocolVersion: String,
    private val environmentId: UUID?,
    private val visitId: UUID,
    private val userDataId: UUID?,
    private val userConsentId: UUID?
) : (BoundStatement) -> Unit {
    override fun invoke(statement: BoundStatement) {
        // The cast throws unless queries was built with EventAdapters. The eight values bind in
        // order: id, name, data, protocol version, then the four row ids. A null id encodes to
        // null and binds NULL.
        val adapters = queries.adapters as EventAdapters
        statement.bindString(0, adapters.idAdapter.encode(id) as String?)
        statement.bindString(1, name)
        statement.bindString(2, adapters.dataAdapter.encode(data) as String?)
        statement.bindString(3, protocolVersion)
        statement.bindString(4, adapters.environmentIdAdapter.encode(environmentId) as String?)
        statement.bindString(5, adapters.visitIdAdapter.encode(visitId) as String?)
        statement.bindString(6, adapters.userDataIdAdapter.encode(userDataId) as String?)
        statement.bindString(7, adapters.userConsentIdAdapter.encode(userConsentId) as String?)
    }
}

/** Events since a time (seconds) with these ids and name, at most limit of them. */
class EventFilterQuery(
    val since: Long,
    val environmentId: UUID,
    val visitId: UUID,
    val userDataId: UUID,
    val userConsentId: UUID?,
    val name: String,
    val limit: Long
)

/**
 * One TableQueries per table, all on one driver, so they share its statement cache, its
 * transactions and its listeners.
 */
class EventLogDatabase(val driver: QueryDriver) {
    /**
     * Environment ids are stored as text, and the two Int columns as integers.
     */
    val environmentQueries = TableQueries(driver, EnvironmentAdapters(UuidAdapter, IntAdapter, IntAdapter))
    val userDataQueries = TableQueries(driver, UserDataAdapters(UuidAdapter))
    val visitQueries = TableQueries(driver, VisitAdapters(UuidAdapter))
    val userConsentQueries = TableQueries(driver, ConsentAdapters(UuidAdapter, JsonPayloadAdapter, JsonPayloadAdapter, JsonPayloadAdapter))
    /**
     * Timestamps pass through TimestampAdapter unchanged, and every row id goes through
     * UuidAdapter.
     */
    val eventQueries = TableQueries(driver, EventAdapters(UuidAdapter, JsonPayloadAdapter, TimestampAdapter, UuidAdapter, UuidAdapter, UuidAdapter, UuidAdapter))
}

/**
 * The event log, in the app's database file of that name (in memory without a name), with the
 * schema shipped as res/raw/event_log.sql. The mappers get a row's columns in table order.
 */
class DatabaseHolder(context: Context, name: String?) {
    val database: EventLogDatabase

    init {
        // SQLiteDatabase.create(null) gives an in-memory database that is lost when closed. A name
        // opens or creates a private file instead.
        val sqlite = if (name == null) SQLiteDatabase.create(null) else context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        // The script is split at every ';', so no statement in it may contain a semicolon of its
        // own. It runs on every construction, including on an existing file, so each statement has
        // to succeed when its table already exists.
        context.resources.openRawResource(R.raw.event_log).bufferedReader().use { it.readText() }
            .split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach(sqlite::execSQL)
        database = EventLogDatabase(QueryDriver(sqlite))
    }

    /** Stores the event with its environment, user data, visit and consent rows. */
    fun store(event: TrackedEvent) {
        // The transaction makes all the rows of one event commit together, or none of them.
        database.driver.transaction { DispatchingFunction(9, event, this).invoke(null) }
    }

    /**
     * The mapper's nine arguments follow the SELECT's column order.
     */
    fun <R> events(mapper: (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> R): List<R> = query(
        "SELECT id, name, data, timestamp, protocol_version, environment_id, visit_id, user_data_id, user_consent_id FROM event", 11, mapper, database.eventQueries)

    /**
     * The placeholders stand for since, the four ids, name and limit, in that order.
     * user_consent_id IS ? also matches NULL, so a null consent id finds events logged without
     * consent. Rows come oldest first, at most limit of them.
     */
    fun <R> filterEvents(filter: EventFilterQuery, mapper: (Any?, Any?, Any?, Any?, Any?, Any?) -> R): List<R> = database.driver.executeQuery(
        "SELECT id, environment_id, visit_id, user_data_id, user_consent_id, name FROM event WHERE timestamp >= ? AND environment_id = ? " +
            "AND visit_id = ? AND user_data_id = ? AND user_consent_id IS ? AND name = ? ORDER BY timestamp LIMIT ?",
        rowMapper(12, mapper, database.eventQueries), DispatchingFunction(13, filter, database.eventQueries))

    fun deleteEvents(ids: Collection<UUID>) {
        // An empty collection returns here and runs no statement.
        if (ids.isEmpty()) return
        // There is one placeholder per id, so the SQL changes with the count. It therefore runs
        // uncached, with a null identifier.
        database.driver.execute(null, "DELETE FROM event WHERE id IN (${ids.joinToString { "?" }})", DispatchingFunction(10, ids, database.eventQueries))
    }

    fun <R> environments(mapper: (Any?, Any?, Any?, Any?, Any?) -> R): List<R> = query(
        "SELECT $ENVIRONMENT_COLUMNS FROM environment", 7, mapper, database.environmentQueries)

    /**
     * Null when no environment row has the id.
     */
    fun <R> environment(id: UUID, mapper: (Any?, Any?, Any?, Any?, Any?) -> R): R? =
        SelectByIdQuery(database.environmentQueries, id, "SELECT $ENVIRONMENT_COLUMNS FROM environment WHERE id = ?", 8)
            .executeAsOneOrNull(rowMapper(7, mapper, database.environmentQueries))

    /**
     * Null when no consent row has the id.
     */
    fun <R> consent(id: UUID, mapper: (Any?, Any?, Any?, Any?, Any?, Any?) -> R): R? =
        SelectByIdQuery(database.userConsentQueries, id, "SELECT $CONSENT_COLUMNS FROM user_consent WHERE id = ?", 15)
            .executeAsOneOrNull(rowMapper(14, mapper, database.userConsentQueries))

    fun <R> userData(id: UUID, mapper: (Any?, Any?, Any?) -> R): R? =
        SelectByIdQuery(database.userDataQueries, id, "SELECT id, user_id, user_hash FROM user_data WHERE id = ?", 17)
            .executeAsOneOrNull(rowMapper(16, mapper, database.userDataQueries))

    /** When the visit was last seen, in seconds. */
    fun visitUpdatedAt(id: UUID): Long? =
        SelectByIdQuery(database.visitQueries, id, "SELECT updated_at FROM visit WHERE id = ?", 20).executeAsOneOrNull { it.longAt(0) }

    /**
     * Binds no parameters, and the mapper's arity has to match the SELECT's column count.
     */
    private fun <R> query(sql: String, kind: Int, mapper: Function<R>, queries: TableQueries) =
        database.driver.executeQuery(sql, rowMapper(kind, mapper, queries), null)

    /**
     * Only the function type is checked at run time. R is not checked, because generic casts are
     * erased.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <R> rowMapper(kind: Int, mapper: Function<R>, queries: TableQueries) = DispatchingFunction(kind, mapper, queries) as (ResultCursor) -> R
}
