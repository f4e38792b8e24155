package se.synenia.media.reader.database

import java.util.concurrent.ConcurrentHashMap
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

/** The issues' info while the app runs. */
object IssueInfoCache {
    private val infos = ConcurrentHashMap<IssueIdentifier, IssueInfo>()

    @JvmStatic
    fun get(issueIdentifier: IssueIdentifier): IssueInfo? = infos[issueIdentifier]

    @JvmStatic
    fun update(info: IssueInfo) {
        infos[info.identifier] = info
    }

    /** Changes an issue's info; nothing is kept before commit(). An unknown issue gets new info. */
    @JvmStatic
    fun getWriter(issueIdentifier: IssueIdentifier) = Writer(get(issueIdentifier)
        ?: IssueInfo(issueIdentifier, issueIdentifier.titleId, issueIdentifier.issueId))

    class Writer(private var info: IssueInfo) {
        fun setFailedRequest(failed: Boolean) = apply { info = info.copy(failedRequest = failed) }

        fun commit() = update(info)
    }
}
