/*
 * Stores reader API JSON as files at StorageUtils paths and reads issues back, while
 * IssueInfoStore passes issue info to and from IssueInfoCache. Titles and title groups are written
 * exactly as given, with no parsing. An issue is saved as raw JSON and decoded only on load, with
 * unknown keys ignored through JsonSettings.
 */
package unnamed

import kotlinx.serialization.json.Json
import se.synenia.media.reader.utils.StorageUtils
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

/** Writes the reader API's answers where StorageUtils reads them. */
class IssueStorage {
    fun saveTitlesList(json: String) = StorageUtils.titlesFile.writeText(json)

    fun saveTitleGroupList(json: String) = StorageUtils.titleGroupsFile.writeText(json)

    /**
     * Returns null when no file exists for the identifier; otherwise the whole file is parsed, so
     * a malformed file makes decodeFromString throw rather than return null.
     */
    fun loadIssueFromDisk(issueIdentifier: IssueIdentifier): Issue? = StorageUtils.issueFile(issueIdentifier)
        .takeIf { it.exists() }?.let { JsonSettings.derive(Json.Default).decodeFromString(Issue.serializer(), it.readText()) }

    fun saveIssueToDisk(issueIdentifier: IssueIdentifier, json: String, info: IssueInfo) {
        // mkdirs on the parent comes first because writeText does not create missing directories;
        // writeText then replaces any existing file.
        StorageUtils.issueFile(issueIdentifier).apply { parentFile!!.mkdirs() }.writeText(json)
    }
}

/** The issues' info, kept in IssueInfoCache. */
class IssueInfoStore {
    fun get(issueIdentifier: IssueIdentifier): IssueInfo? = se.synenia.media.reader.database.IssueInfoCache.get(issueIdentifier)

    fun update(info: IssueInfo) = se.synenia.media.reader.database.IssueInfoCache.update(info)
}
