/*
 * Builds a new IssueRepository, with a new IssueStorage and IssueInfoStore, on every call, reading
 * apiUrl at that moment.
 */
package se.synenia.media.reader.utils

import se.synenia.media.reader.R
import se.synenia.media.reader.activity.SyneniaReaderApplication
import unnamed.IssueInfoStore
import unnamed.IssueRepository
import unnamed.IssueStorage

/**
 * The reader API's repository. apiUrl, the API's address, is the reader_api_url resource unless set.
 */
object RepositoryFactory {
    /**
     * Setting it back to null returns to the resource's address.
     */
    var apiUrl: String? = null

    fun obtainRepo() = IssueRepository(
        apiUrl ?: SyneniaReaderApplication.getInstance().getString(R.string.reader_api_url), IssueStorage(), IssueInfoStore()
    )
}
