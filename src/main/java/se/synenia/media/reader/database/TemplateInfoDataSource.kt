/*
 * Keeps each title's template info list as a JSON file in the app's files folder and merges new
 * entries into it. Both methods lock the object, and the add reads through getTemplateInfoList
 * while holding that lock, so a merge's read and write form one step.
 */
package se.synenia.media.reader.database

import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.model.TemplateInfo
import unnamed.JsonSettings

/** The stored template info, one JSON file per title. */
object TemplateInfoDataSource {
    private val json = JsonSettings.derive(Json.Default)
    private val serializer = ListSerializer(TemplateInfo.serializer())

    private fun file(titleId: Int) = File(SyneniaReaderApplication.getInstance().filesDir, "template_info_$titleId.json")

    /**
     * A title with no file yet gives an empty list; a file that is not valid JSON for the list
     * makes decodeFromString throw.
     */
    @JvmStatic
    @Synchronized
    fun getTemplateInfoList(titleId: Int): List<TemplateInfo> =
        file(titleId).takeIf { it.exists() }?.let { json.decodeFromString(serializer, it.readText()) } ?: emptyList()

    /** Adds the entries, each replacing a stored one of the same template. */
    @JvmStatic
    @Synchronized
    fun addTemplateInfoCollection(infos: Collection<TemplateInfo>) {
        // Grouping by titleId reads and rewrites each title's file once. Stored entries equal to
        // an added one are dropped and the added ones go last, e.g. stored [A, B] plus added [B]
        // gives [A, B].
        infos.groupBy { it.titleId }.forEach { (titleId, added) ->
            file(titleId).writeText(json.encodeToString(serializer, getTemplateInfoList(titleId).filterNot { it in added } + added))
        }
    }
}
