/*
 * Carries the titles request's optional preferred title id, set through its Builder.
 */
package se.synenia.prenly.domain.model.net.jsonrpc

/** Parameters of the titles request: the title to put first, if any. */
class TitlesRequestParams(val preferredTitleId: Int?) {
    class Builder {
        private var preferredTitleId: Int? = null

        /**
         * Returns the builder for chaining. Without this call, build() leaves the id null.
         */
        fun setPreferredTitleId(titleId: Int) = apply { preferredTitleId = titleId }

        fun build() = TitlesRequestParams(preferredTitleId)
    }
}
