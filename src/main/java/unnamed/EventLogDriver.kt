/*
 * Runs the event log's SQL on Android SQLite through a small driver, with adapters that turn
 * column values into their stored form and back. Statements bind through BoundStatement and
 * queries read rows through ResultCursor; both count from 0, while SQLite counts from 1.
 * QueryDriver keeps compiled statements under caller identifiers, binds query parameters inside a
 * cursor factory, wraps transactions and calls table listeners. TableQueries pairs the driver with
 * one table's adapter set, and IdMapper decodes a row's id with the matching adapter.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import android.database.sqlite.SQLiteStatement
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A row of a query's result; columns count from 0. */
interface ResultCursor {
    fun stringAt(index: Int): String?
    fun longAt(index: Int): Long?
}

/** A statement's parameters; they count from 0. */
interface BoundStatement {
    fun bindString(index: Int, value: String?)
    fun bindLong(index: Int, value: Long?)
}

/** Turns a column's value into what the database keeps, and back. */
interface ValueAdapter {
    /**
     * Every adapter here maps null to null in encode. decode takes a non-null value, so callers
     * check for NULL before decoding.
     */
    fun encode(value: Any?): Any?
    fun decode(databaseValue: Any): Any?
}

object UuidAdapter : ValueAdapter {
    /**
     * The UUID is stored as its text form, and decode throws on text that is not a UUID.
     */
    override fun encode(value: Any?) = (value as UUID?)?.toString()
    override fun decode(databaseValue: Any): Any = UUID.fromString(databaseValue as String)
}

object IntAdapter : ValueAdapter {
    /**
     * SQLite hands integers back as Long, so the Int is widened on the way in and narrowed on the
     * way out.
     */
    override fun encode(value: Any?) = (value as Int?)?.toLong()
    override fun decode(databaseValue: Any): Any = (databaseValue as Long).toInt()
}

/** JSON text kept as it is. */
data class JsonPayload(val json: String)

object JsonPayloadAdapter : ValueAdapter {
    override fun encode(value: Any?) = (value as JsonPayload?)?.json
    override fun decode(databaseValue: Any): Any = JsonPayload(databaseValue as String)
}

/** Seconds since 1970, kept as they are. */
object TimestampAdapter : ValueAdapter {
    /**
     * Values pass through unchanged, so the caller supplies a type the database takes as it is.
     */
    override fun encode(value: Any?) = value
    override fun decode(databaseValue: Any): Any = databaseValue
}

/**
 * Runs the event log's SQL on a SQLite database. A statement run under an identifier is compiled
 * once and kept; listeners hear of changes to their tables.
 */
class QueryDriver(private val database: SQLiteDatabase) {
    /**
     * Keyed by the caller's identifier, not by the SQL. A second call with the same identifier
     * reuses the first compiled statement, whatever SQL it passes.
     */
    private val statements = ConcurrentHashMap<Int, SQLiteStatement>()
    /**
     * One list per table, and each list can take new listeners while notifyListeners iterates over
     * it.
     */
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<() -> Unit>>()

    fun execute(identifier: Int?, sql: String, binder: ((BoundStatement) -> Any?)?): Long {
        // Without an identifier, the statement is compiled for this call only and closed
        // afterwards.
        val statement = if (identifier == null) database.compileStatement(sql) else statements.getOrPut(identifier) { database.compileStatement(sql) }
        // Cached statements keep their last bindings, so clearing them stops old values carrying
        // over into a run whose binder binds fewer parameters.
        statement.clearBindings()
        binder?.invoke(ProgramStatement(statement))
        // Returns the number of rows changed. An INSERT that adds nothing, as idOf's does when an
        // equal row exists, returns 0.
        return statement.executeUpdateDelete().toLong().also { if (identifier == null) statement.close() }
    }

    /**
     * Parameters are bound inside the cursor factory, on the query before its cursor exists,
     * because no selection arguments are passed. Rows are mapped while the cursor is open, and use
     * closes it afterwards.
     */
    fun <R> executeQuery(sql: String, mapper: (ResultCursor) -> R, binder: ((BoundStatement) -> Any?)?): List<R> =
        database.rawQueryWithFactory({ _, driver, table, query ->
            binder?.invoke(ProgramStatement(query))
            SQLiteCursor(driver, table, query)
        }, sql, null, "").use { cursor ->
            val row = CursorRow(cursor)
            // generateSequence stops at the first null, so a row that the mapper turns into null
            // ends the list there.
            generateSequence { if (cursor.moveToNext()) mapper(row) else null }.toList()
        }

    /**
     * Commits only when body returns. If body throws, the transaction ends without success, SQLite
     * rolls it back and the exception reaches the caller.
     */
    fun <T> transaction(body: () -> T): T {
        database.beginTransaction()
        try {
            return body().also { database.setTransactionSuccessful() }
        } finally {
            database.endTransaction()
        }
    }

    fun addListener(table: String, listener: () -> Unit) {
        // Listeners add up: adding the same one twice for a table keeps both entries.
        listeners.getOrPut(table) { CopyOnWriteArrayList() }.add(listener)
    }

    /**
     * toSet makes a listener registered for several of the given tables run once per call. Tables
     * without listeners add nothing.
     */
    fun notifyListeners(tables: List<String>) = tables.flatMap { listeners[it].orEmpty() }.toSet().forEach { it() }

    private class ProgramStatement(private val program: SQLiteProgram) : BoundStatement {
        /**
         * Index 0 binds ?1, and a null value binds SQL NULL.
         */
        override fun bindString(index: Int, value: String?) = if (value == null) program.bindNull(index + 1) else program.bindString(index + 1, value)
        override fun bindLong(index: Int, value: Long?) = if (value == null) program.bindNull(index + 1) else program.bindLong(index + 1, value)
    }

    private class CursorRow(private val cursor: Cursor) : ResultCursor {
        /**
         * isNull comes first because getLong returns 0 for NULL, and a caller could not tell that
         * from a real 0.
         */
        override fun stringAt(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)
        override fun longAt(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
    }
}

/** One table's statements, with its column adapters. */
class TableQueries(val driver: QueryDriver, val adapters: Any) {
    /** Tells the listeners of the tables written by the statement run under identifier. */
    fun notifyQueries(tables: TableListProvider, identifier: Int) = driver.notifyListeners(tables.tables())
}

/** The tables a statement writes: 14 the event table, 15 the visit table. */
class TableListProvider(private val kind: Int) {
    /**
     * Any other kind has no tables, so notifying for it calls no listener.
     */
    fun tables(): List<String> = when (kind) {
        14 -> listOf("event")
        15 -> listOf("visit")
        else -> emptyList()
    }
}

class EnvironmentAdapters(val idAdapter: ValueAdapter, val osApiLevelAdapter: ValueAdapter, val appVersionCodeAdapter: ValueAdapter)

class UserDataAdapters(val idAdapter: ValueAdapter)

class VisitAdapters(val idAdapter: ValueAdapter)

class ConsentAdapters(val idAdapter: ValueAdapter, val purposeDataAdapter: ValueAdapter, val vendorDataAdapter: ValueAdapter, val featureDataAdapter: ValueAdapter)

class EventAdapters(
    val idAdapter: ValueAdapter,
    val dataAdapter: ValueAdapter,
    val timestampAdapter: ValueAdapter,
    val environmentIdAdapter: ValueAdapter,
    val visitIdAdapter: ValueAdapter,
    val userDataIdAdapter: ValueAdapter,
    val userConsentIdAdapter: ValueAdapter
)

/** Reads a row's id, column 0, with the id adapter of its table: 18 environment, 20 consent, 21 user data. */
class IdMapper(private val queries: TableQueries, private val kind: Int) : (ResultCursor) -> Any? {
    /**
     * The cast throws when the queries' adapters are not the type that the kind names. The id
     * column must not be NULL, or the !! throws.
     */
    override fun invoke(cursor: ResultCursor): Any? = when (kind) {
        18 -> (queries.adapters as EnvironmentAdapters).idAdapter
        20 -> (queries.adapters as ConsentAdapters).idAdapter
        else -> (queries.adapters as UserDataAdapters).idAdapter
    }.decode(cursor.stringAt(0)!!)
}
