/*
 * Gives readers a Json that keeps a base's settings but ignores unknown keys.
 */
package unnamed

import kotlinx.serialization.json.Json

/** The reader's JSON settings: answers may carry fields the app does not know. */
object JsonSettings {
    fun derive(base: Json): Json = Json(base) { ignoreUnknownKeys = true }
}
