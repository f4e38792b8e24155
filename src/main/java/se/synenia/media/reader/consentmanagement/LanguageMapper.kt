/*
 * Maps a Locale's language code to the cmplibrary MessageLanguage, falling back to English for any
 * code not listed. A private HashMap subclass fills its entries in its initializer. One shared
 * instance is built with the file's top-level values, and the extension function only reads from
 * it.
 */
package se.synenia.media.reader.consentmanagement

import com.sourcepoint.cmplibrary.model.MessageLanguage
import java.util.Locale

/**
 * Keys are bare language codes as returned by Locale.language, so region variants such as pt-BR
 * and pt-PT share one entry.
 */
private class LanguageReverseMap : HashMap<String, MessageLanguage>() {
    init {
        put("bg", MessageLanguage.BULGARIAN)
        put("ca", MessageLanguage.CATALAN)
        // The Locale constants give the same two-letter codes as the literals, e.g.
        // Locale.CHINESE.language is "zh".
        put(Locale.CHINESE.language, MessageLanguage.CHINESE)
        put("hr", MessageLanguage.CROATIAN)
        put("cs", MessageLanguage.CZECH)
        put("da", MessageLanguage.DANISH)
        put("nl", MessageLanguage.DUTCH)
        put(Locale.ENGLISH.language, MessageLanguage.ENGLISH)
        put("et", MessageLanguage.ESTONIAN)
        put("fi", MessageLanguage.FINNISH)
        put(Locale.FRENCH.language, MessageLanguage.FRENCH)
        put("gd", MessageLanguage.GAELIC)
        put(Locale.GERMAN.language, MessageLanguage.GERMAN)
        put("el", MessageLanguage.GREEK)
        put("hu", MessageLanguage.HUNGARIAN)
        put("is", MessageLanguage.ICELANDIC)
        put(Locale.ITALIAN.language, MessageLanguage.ITALIAN)
        put(Locale.JAPANESE.language, MessageLanguage.JAPANESE)
        put("lv", MessageLanguage.LATVIAN)
        put("lt", MessageLanguage.LITHUANIAN)
        // Only "nb" is mapped, so a locale reporting "no" or "nn" falls back to English.
        put("nb", MessageLanguage.NORWEGIAN)
        put("pl", MessageLanguage.POLISH)
        put("pt", MessageLanguage.PORTUGUESE)
        put("ro", MessageLanguage.ROMANIAN)
        put("ru", MessageLanguage.RUSSIAN)
        // Every "sr" locale resolves to the Latin variant, whatever script the Locale carries.
        put("sr", MessageLanguage.SERBIAN_LATIN)
        put("sk", MessageLanguage.SLOVAKIAN)
        put("sl", MessageLanguage.SLOVENIAN)
        put("es", MessageLanguage.SPANISH)
        put("sv", MessageLanguage.SWEDISH)
        put("tr", MessageLanguage.TURKISH)
    }
}

/**
 * Built once at file initialization; lookups never modify it.
 */
private val LANGUAGE_REVERSE_MAP = LanguageReverseMap()

// Unknown languages fall back to English.
fun Locale.toMessageLanguage(): MessageLanguage = LANGUAGE_REVERSE_MAP.get(language) ?: MessageLanguage.ENGLISH
