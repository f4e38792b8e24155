package se.synenia.media.reader.imageloader

import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

/** A request for the thumbnail of an issue's media. */
data class IssueMediaThumbnail(val issueIdentifier: IssueIdentifier, val media: Media)
