/*
 * Events naming an issue whose job hit an access denial, an expired trial, a required subscription
 * or an invalid API token.
 */
package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueIdentifier

/** Each issue event carries the job's restart, so the receiver can run it again. */
class AccessDeniedEvent(val issueIdentifier: IssueIdentifier, val message: String?, val restart: Runnable)

class TrialPeriodExpiredEvent(val issueIdentifier: IssueIdentifier, val message: String?, val restart: Runnable)

class SubscriptionRequiredEvent(val issueIdentifier: IssueIdentifier, val message: String?, val restart: Runnable)

/**
 * Unlike the other three, it carries no message.
 */
class ApiTokenNotValidEvent(val issueIdentifier: IssueIdentifier, val restart: Runnable)
