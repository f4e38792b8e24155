@file:JvmName("NoCmpModuleKt")

package se.synenia.media.reader.consentmanagement

internal val NO_CMP_REPORT = ConsentManagementReport("no-cmp", null, null, null, null)

/**
 * Checks identity, so an equal copy with the same values does not count.
 */
fun ConsentManagementReport.isNoCmp() = this === NO_CMP_REPORT
