/*
 * Every path is built afresh from the application's files folder; nothing is cached and no folder
 * is created here. An issue's files live under issues/<titleId>/<issueId>, with thumbnails named
 * by thumbnail id and media by media id; templates live under templates/<titleId>/<checksum>.
 */
package se.synenia.media.reader.utils

import java.io.File
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

/**
 * Where the reader keeps its files, under the app's files folder.
 */
object StorageUtils {
    private val root: File get() = SyneniaReaderApplication.getInstance().filesDir

    val titlesFile: File get() = File(root, "titles.json")

    val titleGroupsFile: File get() = File(root, "title_groups.json")

    /**
     * E.g. titleId 3 and issueId 42 give issues/3/42 under the files folder.
     */
    private fun issueFolder(issueIdentifier: IssueIdentifier) = File(root, "issues/${issueIdentifier.titleId}/${issueIdentifier.issueId}")

    fun issueFile(issueIdentifier: IssueIdentifier) = File(issueFolder(issueIdentifier), "issue.json")

    fun thumbnailFile(issueIdentifier: IssueIdentifier, media: Media) = File(issueFolder(issueIdentifier), "thumbnails/${media.thumbnailId}")

    fun mediaFile(issueIdentifier: IssueIdentifier, media: Media) = File(issueFolder(issueIdentifier), "media/${media.id}")

    /** A template's files, one folder per checksum. */
    fun templateFolder(titleId: Int, checksum: String) = File(root, "templates/$titleId/$checksum")

    /**
     * Null when the file does not exist yet.
     */
    @JvmStatic
    fun loadTitlesList(): String? = titlesFile.takeIf { it.exists() }?.readText()

    @JvmStatic
    fun loadTitleGroupList(): String? = titleGroupsFile.takeIf { it.exists() }?.readText()

    /**
     * list() is null for a missing folder, and an empty folder also counts as not downloaded; any
     * one file in it counts as downloaded.
     */
    @JvmStatic
    fun isTemplateDownloaded(titleId: Int, checksum: String) = templateFolder(titleId, checksum).list()?.isNotEmpty() == true
}
