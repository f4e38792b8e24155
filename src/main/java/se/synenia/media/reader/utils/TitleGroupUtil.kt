/*
 * Parses title groups from JSON with the app's shared JSON settings and can match them with a list
 * of titles.
 */
package se.synenia.media.reader.utils

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleGroup
import unnamed.JsonSettings

object TitleGroupUtil {
    /**
     * Groups keep whatever titles the JSON holds; JSON that does not fit the list makes
     * decodeFromString throw.
     */
    fun readJsonListWithoutTitles(json: String): List<TitleGroup> =
        JsonSettings.derive(Json.Default).decodeFromString(ListSerializer(TitleGroup.serializer()), json)

    /** The groups holding any of the titles, each with those of its titles. */
    fun readJsonList(json: String, titles: List<Title>): List<TitleGroup> = readJsonListWithoutTitles(json)
        .map { group -> group.copy(titles = titles.filter { it.id in group.titleIds }) }
        .filter { it.titles.isNotEmpty() }
}
