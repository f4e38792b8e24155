/*
 * Records which issues have had their template info and their template data fetched, as two sets
 * of issue identifiers. Marks are only ever added, so once a check is true it stays true for this
 * record's life; identifiers match by IssueIdentifier's equals.
 */
package se.synenia.media.reader.model

import java.util.concurrent.ConcurrentHashMap
import se.synenia.prenly.domain.model.IssueIdentifier

/** How far an issue's download has come. */
class IssueProgressRecord {
    /**
     * Concurrent key sets, so jobs on different threads can mark and check without extra locking.
     */
    private val templateInfoFetched = ConcurrentHashMap.newKeySet<IssueIdentifier>()
    private val templateDataFetched = ConcurrentHashMap.newKeySet<IssueIdentifier>()

    fun setTemplateInfoFetched(issueIdentifier: IssueIdentifier) {
        templateInfoFetched.add(issueIdentifier)
    }

    fun setTemplateDataFetched(issueIdentifier: IssueIdentifier) {
        templateDataFetched.add(issueIdentifier)
    }

    fun isTemplateInfoFetched(issueIdentifier: IssueIdentifier) = issueIdentifier in templateInfoFetched

    fun isTemplateDataFetched(issueIdentifier: IssueIdentifier) = issueIdentifier in templateDataFetched
}
