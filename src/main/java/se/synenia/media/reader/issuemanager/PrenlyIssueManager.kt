/*
 * Gives one shared manager through getInstance. requestTemplateInfo asks a repository, newly built
 * by RepositoryFactory on every call, for an issue's template info and returns its DataResult as
 * is.
 */
package se.synenia.media.reader.issuemanager

import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.TemplateInfo
import se.synenia.prenly.domain.model.net.DataResult

/**
 * The private constructor leaves the companion's instance as the only one.
 */
class PrenlyIssueManager private constructor() {

    /** backgroundCall tells a request the user waits for from one made in the background. */
    fun requestTemplateInfo(issueIdentifier: IssueIdentifier, templateNames: List<String>, backgroundCall: Boolean): DataResult<List<TemplateInfo>> =
        RepositoryFactory.obtainRepo().requestTemplateInfo(issueIdentifier, templateNames)

    companion object {
        // Created once, when the companion object is first used.
        private val instance = PrenlyIssueManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
